/*
 * Carries a notification's text, expiry, energy, read state, sub type, image, link, colour and
 * anniversary value as a Parcelable. Only the read flag has a setter; the other fields are filled
 * by the Parcel constructor, whose read order must match writeToParcel.
 */
package com.valralin.bxt.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valralin.bxt.util.LogUtils;

public class Notification implements Parcelable
{
	private static final String TAG = LogUtils.makeLogTag( Notification.class );

	private String description;
	private long   expiresIn;
	private int    energy;
	private boolean read;
	private String subType;
	private String imageUrl;
	private String link;
	private String color;
	private int    anniversary;

	public Notification ()
	{
		super();
	}

	public String getDescription()
	{
		return description;
	}

	public long getExpiresIn()
	{
		return expiresIn;
	}

	public int getEnergy()
	{
		return energy;
	}

	public boolean isRead()
	{
		return read;
	}

	public void setRead( boolean read )
	{
		this.read = read;
	}

	public String getSubType()
	{
		return subType;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public String getLink()
	{
		return link;
	}

	public String getColor()
	{
		// Falls back to the six-digit string "000000" when no colour is set, so this getter never
		// returns null.
		if( color == null ) return "000000";

		return color;
	}

	public int getAnniversary()
	{
		return anniversary;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeString( this.description );
		dest.writeLong( this.expiresIn );
		dest.writeInt( this.energy );
		// The flag is stored as one byte, 1 for true and 0 for false; the constructor treats any
		// nonzero byte as true.
		dest.writeByte( read ? ( byte ) 1 : ( byte ) 0 );
		dest.writeString( this.subType );
		dest.writeString( this.imageUrl );
		dest.writeString( this.link );
		dest.writeString( this.color );
		dest.writeInt( this.anniversary );
	}

	/**
	 * Protected, so subclasses can also build from a parcel. Fields are read in exactly the order
	 * writeToParcel wrote them, so adding a field means changing both methods the same way.
	 */
	protected Notification( Parcel in )
	{
		this.description = in.readString();
		this.expiresIn = in.readLong();
		this.energy = in.readInt();
		this.read = in.readByte() != 0;
		this.subType = in.readString();
		this.imageUrl = in.readString();
		this.link = in.readString();
		this.color = in.readString();
		this.anniversary = in.readInt();
	}

	public static final Parcelable.Creator< Notification > CREATOR = new Parcelable.Creator< Notification >() {
		public Notification createFromParcel( Parcel source )
		{
			return new Notification( source );
		}

		public Notification[] newArray( int size )
		{
			return new Notification[ size ];
		}
	};

}
