package com.valralin.bxt.model;

import com.valralin.bxt.util.LogUtils;

/**
 * The user's profile as the profile screen edits it (ProfileYour has the same fields). birthday is
 * "yyyyMMdd" or "".
 */
public class ProfileUser
{
	private static final String TAG = LogUtils.makeLogTag( ProfileUser.class );

	public ProfileUser()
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
