package com.valralin.bxt.model;

import com.valralin.bxt.util.LogUtils;

/**
 * The partner's profile as the profile screen edits it. birthday is "yyyyMMdd" or "".
 */
public class ProfileYour
{
	private static final String TAG = LogUtils.makeLogTag( ProfileYour.class );

	public ProfileYour()
	{
		super();
	}

	private String   nickname;
	private User.Sex sex;
	private String   birthday;
	private String   address;

	public String getNickname()
	{
		return nickname;
	}

	public User.Sex getSex()
	{
		return sex;
	}

	public String getBirthday()
	{
		if ( birthday == null ) return "";
		return birthday;
	}

	public void setBirthday( String birthday )
	{
		this.birthday = birthday;
	}

	public String getAddress()
	{
		if ( address == null ) return "";
		return address;
	}

	public void setAddress( String address )
	{
		this.address = address;
	}
}
