/*
 * Holds a keyword with its id, background and importance values and a list of messages that it
 * hands out one at a time in rotation. It travels as a Parcelable: writeToParcel and the private
 * Parcel constructor keep the same field order, including the rotation position, so a rebuilt copy
 * resumes where the original stopped.
 */
package com.valralin.bxt.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.bxt.util.LogUtils;

import java.util.ArrayList;

public class Keyword implements Parcelable
{
	private static final String TAG = LogUtils.makeLogTag( Keyword.class );

	public Keyword ()
	{
		super();
	}

	private String id;
	private String keyword;
	private int background;
	private int important;
	/**
	 * Position of the last message returned; getMessageIndex moves it forward before it is used.
	 */
	private int messageIndex = 0;
	private ArrayList< Message > messages;

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags)
	{
		dest.writeString( this.id );
		dest.writeString( this.keyword );
		dest.writeInt( this.background );
		dest.writeInt( this.important );
		dest.writeInt( this.messageIndex );
		dest.writeList( this.messages );
	}

	private Keyword( Parcel in )
	{
		this.id = in.readString();
		this.keyword = in.readString();
		this.background = in.readInt();
		this.important = in.readInt();
		this.messageIndex = in.readInt();
		this.messages = in.readArrayList( Message.class.getClassLoader() );
	}

	public static final Parcelable.Creator< Keyword > CREATOR = new Parcelable.Creator<Keyword>()
	{
		public Keyword createFromParcel( Parcel in ) { return new Keyword( in ); }

		public Keyword[] newArray( int size ) { return new Keyword[ size ]; }
	};

	/**
	 * Ignores the stored background field and maps the given type to a fixed colour: types 1 to 5
	 * each have their own constant, and 0, negative or larger values get the default.
	 */
	public int getBackground( int type )
	{
		int color;
		switch ( type )
		{
			case 1 :
				color = 0xff4fc3f7;
				break;

			case 2 :
				color = 0xff4dd1a4;
				break;

			case 3 :
				color = 0xffc6dc0b;
				break;

			case 4 :
				color = 0xfffebc22;
				break;

			case 5 :
				color = 0xfff46448;
				break;

			default :
				color = 0xffb387ff;
				break;
		}

		return color;
	}

	public String getId()
	{
		return id;
	}

	public void setId( String id )
	{
		this.id = id;
	}

	public String getKeyword()
	{
		// Returns a single space instead of null, so callers always get a string.
		if ( keyword == null ) return " ";
		return keyword;
	}

	public void setKeyword( String keyword )
	{
		this.keyword = keyword;
	}

	public void setBackground( int background )
	{
		this.background = background;
	}

	public int getImportant()
	{
		return important;
	}

	public void setImportant( int important )
	{
		this.important = important;
	}

	public boolean isEmptyMessage()
	{
		return ( messages == null || messages.size() == 0 );
	}

	/**
	 * Requires a non-empty list, so check isEmptyMessage first. With three messages and a fresh
	 * index, successive calls return indexes 1, 2, 0, 1.
	 */
	public Message getNextMessage()
	{
		return messages.get( getMessageIndex() );
	}

	private int getMessageIndex()
	{
		++messageIndex;
		if ( messageIndex == messages.size() )
		{
			messageIndex = 0;
		}
		return messageIndex;
	}
}
