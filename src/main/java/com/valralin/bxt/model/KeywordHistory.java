/*
 * Holds one month's keywords with a price and an analyze flag, and carries them between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor must handle the
 * same four values in the same order, or every field after the first mismatch reads back wrong.
 */
package com.valralin.bxt.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.bxt.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The keywords of one month ("yyyyMM"). price and needAnalyze are set on the client when the
 * month has no keywords yet.
 */
public class KeywordHistory implements Parcelable
{
	private static final String TAG = LogUtils.makeLogTag( KeywordHistory.class );

	/**
	 * Leaves needAnalyze false, price 0 and keywords null until they are set.
	 */
	public KeywordHistory( String month )
	{
		super();
		this.month = month;
	}

	private String          month;
	private boolean         needAnalyze;
	private int             price;
	private List< Keyword > keywords;

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeString( this.month );
		// The flag travels as an int; on the read side only 1 gives true.
		dest.writeInt( this.needAnalyze ? 1 : 0 );
		dest.writeInt( this.price );
		// Each Keyword goes through its own writeToParcel and is rebuilt with Keyword.CREATOR; a
		// null list reads back as null.
		dest.writeTypedList( this.keywords );
	}

	private KeywordHistory( Parcel in )
	{
		this.month = in.readString();
		this.needAnalyze = in.readInt() == 1;
		this.price = in.readInt();
		this.keywords = in.createTypedArrayList( Keyword.CREATOR );
	}

	public static final Parcelable.Creator< KeywordHistory > CREATOR = new Parcelable.Creator< KeywordHistory >()
	{
		public KeywordHistory createFromParcel( Parcel in ) { return new KeywordHistory( in ); }

		public KeywordHistory[] newArray( int size ) { return new KeywordHistory[ size ]; }
	};

	public String getMonth()
	{
		return month;
	}

	public boolean isNeedAnalyze()
	{
		return needAnalyze;
	}

	public void setNeedAnalyze( boolean needAnalyze )
	{
		this.needAnalyze = needAnalyze;
	}

	public int getPrice()
	{
		return price;
	}

	public void setPrice( int price )
	{
		this.price = price;
	}

	/**
	 * Returns the held list itself, so a caller that changes it changes this object.
	 */
	public List< Keyword > getKeywords()
	{
		return keywords;
	}
}
