/*
 * Holds one chat message and carries it between Android components as a Parcelable; writeToParcel
 * and the private Parcel constructor must keep the same field order: type, text, subText,
 * messageTime.
 */
package com.valralin.bxt.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.bxt.util.LogUtils;

/**
 * One chat message. RECV is the partner's, SEND the user's own; a message without a type is a
 * day header (see SelectableMessage). messageTime is "yyyyMMddHHmmss".
 */
public class Message implements Parcelable
{
	private static final String TAG = LogUtils.makeLogTag( Message.class );

	public enum Type
	{
		RECV, SEND
	}

	public Message()
	{
		super();
	}

	/**
	 * Sets only the time; type, text and subText stay null.
	 */
	public Message( String messageTime )
	{
		super();
		this.messageTime = messageTime;
	}

	private Type   type;
	private String text;
	private String subText;
	private String messageTime;

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		// The enum travels by its name, with null kept as null; Type.valueOf on the read side
		// throws for any name other than RECV or SEND.
		dest.writeString( this.type == null ? null : this.type.name() );
		dest.writeString( this.text );
		dest.writeString( this.subText );
		dest.writeString( this.messageTime );
	}

	private Message( Parcel in )
	{
		String type = in.readString();
		this.type = type == null ? null : Type.valueOf( type );
		this.text = in.readString();
		this.subText = in.readString();
		this.messageTime = in.readString();
	}

	public static final Parcelable.Creator< Message > CREATOR = new Parcelable.Creator< Message >()
	{
		public Message createFromParcel( Parcel in ) { return new Message( in ); }

		public Message[] newArray( int size ) { return new Message[ size ]; }
	};

	public Type getType()
	{
		return type;
	}

	public String getText()
	{
		return text;
	}

	public String getSubText()
	{
		return subText;
	}

	public String getMessageTime()
	{
		return messageTime;
	}
}
