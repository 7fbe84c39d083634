/*
 * Holds an integer type, 0 unless changed, and a start id, and passes both between Android
 * components as a Parcelable.
 */
package com.valralin.bxt.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IntroType implements Parcelable
{
    int type;
    String startId;

    public IntroType ()
    {
        super();
        type = 0;
    }

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt( type );
		dest.writeString( startId );
	}

	/**
	 * Reads type, then startId, the order writeToParcel writes them; startId has no setter and is
	 * filled only here.
	 */
	private IntroType( Parcel in )
	{
		type = in.readInt();
		startId = in.readString();
	}

	public static final Parcelable.Creator<IntroType> CREATOR = new Parcelable.Creator<IntroType>() {
		public IntroType createFromParcel( Parcel in ) { return new IntroType( in ); }

		public IntroType[] newArray( int size ) { return new IntroType[ size ]; }
	};

	public int getType()
	{
		return type;
	}

	public void setType( int type )
	{
		this.type = type;
	}

	public String getStartId()
	{
		return startId;
	}
}
