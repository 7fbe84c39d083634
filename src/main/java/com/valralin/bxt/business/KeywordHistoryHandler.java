/*
 * Static calls to the stored user's keyword_history and report endpoints: list the whole history,
 * fetch one month, start an analysis of a month, and poll an analysis by id. The start and poll
 * calls parse the "analysisStatus" object of the response into AnalysisStatus.
 * isAnalysisDoneAndSetLoadingTip turns that object into done, not done, or an error. Request
 * failures are logged and rethrown.
 */
package com.valralin.bxt.business;

import android.content.Context;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.model.AnalysisStatus;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetUtil;

public class KeywordHistoryHandler {

	// LOG
    private static final String TAG = LogUtils.makeLogTag(KeywordHistoryHandler.class);

	private static String getKeywordHistoryUrl(Context context) {
		return "/api/" + UserHandler.getInstance().getUser(context).getId()
				+ "/keyword_history";
	}

    public static String getReportUrl(Context context) {
        return "/api/" + UserHandler.getInstance().getUser(context).getId()
                + "/report";
    }

	public static String getKeywordHistoryList(Context context) throws BXTException {
		try {
			return new NetUtil(context).findOne(getKeywordHistoryUrl(context), NetUtil.Type.GET, false);
        } catch (BXTException e) {
			LogUtils.LOGD(TAG, "get keyword history list fail: " + e.getMessage());
			throw e;
		}
	}

	public static String getKeywordHistory(Context context, String date) throws BXTException {
		try {
			// The date is sent as the "month" parameter on a GET request to the same URL as the
			// full list.
			return new NetUtil(context).findOne(getKeywordHistoryUrl(context), NetUtil.Type.GET, false,
                    "month", date);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get keyword history list with month params fail: " + e.getMessage());
			throw e;
		}
	}

	public static AnalysisStatus doAnalyzeKeywordHistory(Context context, String date) throws BXTException {
		try {
			// The same URL and "month" parameter as getKeywordHistory, but sent as a POST, which
			// returns an analysisStatus object instead of history data.
			String result = new NetUtil(context).findOne(getKeywordHistoryUrl(context), NetUtil.Type.POST, false,
                    "month", date);
			AnalysisStatus analysisStatus = JSONConvertUtil.convertToRequestClass(result,
                    "analysisStatus", AnalysisStatus.class);

			return analysisStatus;
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "do analyze keyword history fail: " + e.getMessage());
			throw e;
		}
	}

    public static AnalysisStatus getAnalysisStatus(Context context, String analysisId) throws BXTException {
        try {
            // The URL takes the form /api/{userId}/report/analysis_status/{analysisId}.
            String result = new NetUtil(context).findOne(getReportUrl(context) + "/analysis_status/" + analysisId, NetUtil.Type.GET, false);
            AnalysisStatus analysisStatus = JSONConvertUtil.convertToRequestClass(result,
                    "analysisStatus", AnalysisStatus.class);

            return analysisStatus;
        } catch (BXTException e) {
            LogUtils.LOGD(TAG, "get do analysis status fail: " + e.getMessage());
            throw e;
        }
    }

    /**
     * null throws BXTException 400 "analysisstatus_null". "FAIL" throws 400 with the status's own
     * error. "END" returns true, and any other status returns false. Status strings are compared
     * exactly, so case matters.
     */
    public static boolean isAnalysisDoneAndSetLoadingTip(AnalysisStatus analysisStatus) throws BXTException {

        if (analysisStatus == null){
            throw new BXTException(400, "analysisstatus_null");
        } else if (analysisStatus.getStatus().equals("FAIL")) {
            throw new BXTException(400, analysisStatus.getError());
        }
        else if (analysisStatus.getStatus().equals("END")) {
            return true;
        }
        return false;
    }

}
