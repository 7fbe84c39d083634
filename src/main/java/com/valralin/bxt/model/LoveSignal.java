/*
 * Extends CollectionDetail with a count and a category and passes them as a Parcelable.
 * writeToParcel writes the parent's fields first, and the private constructor reads them first
 * through super(in), so the two orders line up. Its only constructor takes a parcel, and CREATOR
 * calls it.
 */
package com.valralin.bxt.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LoveSignal extends CollectionDetail implements Parcelable
{
	private int count;
		
	private String category;

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		super.writeToParcel( dest, flags );
		dest.writeInt( this.count );
		dest.writeString( this.category );
	}

	private LoveSignal( Parcel in )
	{
		super( in );
		this.count    = in.readInt();
		this.category = in.readString();
	}

	public static final Parcelable.Creator< LoveSignal > CREATOR = new Parcelable.Creator< LoveSignal >() {
		public LoveSignal createFromParcel( Parcel source ) { return new LoveSignal( source ); }

		public LoveSignal[] newArray( int size ) { return new LoveSignal[ size ]; }
	};

	public int getCount()
	{
		return count;
	}

	public String getCategory()
	{
		return category;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
}
