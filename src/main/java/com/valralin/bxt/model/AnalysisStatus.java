package com.valralin.bxt.model;

import com.valralin.bxt.util.LogUtils;

/**
 * State of one analysis on the server. The status is "END" when the report is ready, "FAIL" with
 * an error code, anything else while it runs.
 */
public class AnalysisStatus
{
	private static final String TAG = LogUtils.makeLogTag( AnalysisStatus.class );

	public AnalysisStatus()
	{
		super();
	}

	public AnalysisStatus( String id )
	{
		super();
		this.id = id;
	}

	private String id;
	private String status;
	private String error;
	private String reportId;
	private String delayMessage;

	public String getId()
	{
		return id;
	}

	public String getStatus()
	{
		return status;
	}

	public String getError()
	{
		return error;
	}

	public String getReportId()
	{
		return reportId;
	}

	public String getDelayMessage()
	{
		return delayMessage;
	}
}
