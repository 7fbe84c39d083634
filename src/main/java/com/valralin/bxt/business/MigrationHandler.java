/*
 * Uploads a message file for the current user and polls the analysis the server starts for it. All
 * requests use paths built from the stored user's id. Each call is a static one-shot wrapper
 * around NetUtil, and failures are logged and rethrown.
 */
package com.valralin.bxt.business;

import android.content.Context;
import android.net.Uri;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.model.AnalysisStatus;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetUtil;
import com.valralin.bxt.util.NetUtil.Type;

public class MigrationHandler {
	private static final String TAG = LogUtils.makeLogTag(MigrationHandler.class);

	private static String getMessageFileUrl(Context context, String todo) {
		return "/api/" + UserHandler.getInstance().getUser(context).getId()
				+ "/message/" + todo;
	}

	
	/**
	 * Sends the file at uri through NetUtil.sendFile and returns the analysisStatus object parsed
	 * from the response.
	 */
	public static AnalysisStatus sendKakaoFile(Context context, Uri uri)
			throws Exception {

		try {
			NetUtil netUtil = new NetUtil(context);
			String json = netUtil.sendFile(getMessageFileUrl(context, "kakaotalkfile"), uri);

			return JSONConvertUtil.convertToRequestClass(json,
					"analysisStatus", AnalysisStatus.class);
		} catch (Exception e) {
			LogUtils.LOGD(TAG, "send kakao file fail: " + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Polls the same report-scoped analysis_status path that ReportHandler.getAnalysisStatus uses.
	 */
	public static AnalysisStatus getAnalysisStatus(Context context, String reportId) throws BXTException {
		try {
			NetUtil netUtil = new NetUtil(context);
			String json = netUtil.findOne(ReportHandler.getReportUrl(context)
					+ "/analysis_status/" + reportId, Type.GET, false);

			return JSONConvertUtil.convertToRequestClass(json,
					"analysisStatus", AnalysisStatus.class);
			
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get do migration analysis status fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Throws "analysisstatus_null" for a null status and throws the server's error text when the
	 * status is "FAIL". It returns true only for "END", so any other status means polling
	 * continues.
	 */
	public static boolean isAnalysisDoneAndSetLoadingTip(AnalysisStatus analysisStatus)
			throws BXTException {
		if (analysisStatus == null) {
			throw new BXTException(400,
					"analysisstatus_null");
		}

		if (analysisStatus.getStatus().equals("FAIL")) {
			throw new BXTException(400,
					analysisStatus.getError());
		}

		return (analysisStatus.getStatus().equals("END")) ? true : false;
	}
}
