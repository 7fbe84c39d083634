package com.valralin.bxt.model;

import com.valralin.bxt.util.LogUtils;

/**
 * The partner's profile as the profile screen edits it: the same fields as the user's.
 */
public class ProfileYour extends ProfileUser
{
	private static final String TAG = LogUtils.makeLogTag( ProfileYour.class );

	public ProfileYour()
	{
		super();
	}
}
