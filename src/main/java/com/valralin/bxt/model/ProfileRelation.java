/*
 * Holds a relationship start day, a married flag and a wedding day, with setters for all three.
 * The day getters return an empty string instead of null, so callers can read them without null
 * checks; the stored fields themselves can still be null.
 */
package com.valralin.bxt.model;

import com.valralin.bxt.util.LogUtils;

public class ProfileRelation
{
	private static final String TAG = LogUtils.makeLogTag( ProfileRelation.class );

	public ProfileRelation()
	{
		super();
	}

	private String  relationday;
	private boolean married;
	private String  weddingday;

	public String getRelationday()
	{
		if ( relationday == null ) return "";
		return relationday;
	}

	public void setRelationday( String relationday )
	{
		this.relationday = relationday;
	}

	public boolean isMarried()
	{
		return married;
	}

	public void setMarried( boolean married )
	{
		this.married = married;
	}

	public String getWeddingday()
	{
		if ( weddingday == null ) return "";
		return weddingday;
	}

	public void setWeddingday( String weddingday )
	{
		this.weddingday = weddingday;
	}
}
