/*
 * Starts report analyses, polls their status, and lists, fetches, deletes and buys reports for the
 * current user through NetUtil. Every path hangs off getReportUrl, which other handlers also use
 * for analysis polling. An analysis starts with doAnalyze, which returns an AnalysisStatus.
 * Callers then poll getAnalysisStatus and test each result with isAnalysisDone until it returns
 * true or throws. Report prices arrive through LoginHandler's login responses, are stored as JSON
 * in preferences and are read back as a map. Most methods log failures and rethrow them.
 */
package com.valralin.bxt.business;

import android.content.Context;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.model.AnalysisStatus;
import com.valralin.bxt.model.Report;
import com.valralin.bxt.model.ReportRepository;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetUtil;
import com.valralin.bxt.util.NetUtil.Type;
import com.valralin.bxt.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportHandler {
	private static final String TAG = LogUtils.makeLogTag(ReportHandler.class);

	/**
	 * Picks the endpoint by report type. EMOTION optionally takes a cardId. CHANGE and STABILITY
	 * read param[0] and param[1] as period1 and period2, so fewer than two params throws
	 * ArrayIndexOutOfBoundsException, which is not caught here. CONVERSATION_PROBLEM takes no
	 * params, and any other type throws "doanalyze_params_flase".
	 */
	public static AnalysisStatus doAnalyze(Context context, Report.Type todo,
			String... param) throws BXTException {

		try {
			NetUtil netUtil = new NetUtil(context);
			String json;

			if (todo.equals(Report.Type.EMOTION)) {
				// Empty varargs or a null first value send the request without cardId.
				if (param.length == 0 || param[0] == null) {
					json = netUtil.findOne(
							getReportUrl(context) + "/emotion", Type.POST,
							false);
				} else {

					json = netUtil.findOne(
							getReportUrl(context) + "/emotion", Type.POST,
							false, "cardId", param[0]);
				}
			} else if (todo.equals(Report.Type.CHANGE)) {
				json = netUtil.findOne(getReportUrl(context) + "/change",
						Type.POST, false, "period1", param[0], "period2",
						param[1]);
			} else if (todo.equals(Report.Type.STABILITY)) {
				json = netUtil.findOne(getReportUrl(context) + "/stability",
						Type.POST, false, "period1", param[0], "period2",
						param[1]);
			} else if (todo.equals(Report.Type.CONVERSATION_PROBLEM)) {
				json = netUtil.findOne(getReportUrl(context)
						+ "/conversation_problem", Type.POST, false);
			} else {
				throw new BXTException("doanalyze_params_flase");
			}

			return JSONConvertUtil.convertToRequestClass(json,
					"analysisStatus", AnalysisStatus.class);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get do analysis emotion fail: " + e.getMessage());
			throw e;
		}
	}

	public static AnalysisStatus getAnalysisStatus(Context context,
			String analysisStatusId) throws BXTException {
		try {
			NetUtil netUtil = new NetUtil(context);
			String json = netUtil.findOne(getReportUrl(context)
					+ "/analysis_status/" + analysisStatusId, Type.GET, false);

			return JSONConvertUtil.convertToRequestClass(json,
					"analysisStatus", AnalysisStatus.class);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get do analysis status fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Fetches the first page of the list. Any exception is logged and rethrown as is.
	 */
	public static String getReportList(Context context) throws Exception {
		try {
			NetUtil netUtil = new NetUtil(context);
			String resultvo = netUtil.findOne(getReportUrl(context), Type.GET,
					false);

			return resultvo;
		} catch (Exception e) {
			LogUtils.LOGD(TAG, "get report list fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * pageNum is sent as the "cursor" parameter to fetch a later page.
	 */
	public static String getReportList(Context context, String pageNum)
			throws Exception {
		try {
			NetUtil netUtil = new NetUtil(context);
			String resultvo = netUtil.findOne(getReportUrl(context), Type.GET,
					false, "cursor", pageNum);

			return resultvo;
		} catch (Exception e) {
			LogUtils.LOGD(TAG, "get report list fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Converts the "cards" member of a list response into ReportRepository entries.
	 */
	public static List<ReportRepository> getReportStringToList(String json)
			throws BXTException {
		try {
			return JSONConvertUtil.convertResultToList(json, "cards",
					ReportRepository.class);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG,
					"get report string to list fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * The server response is discarded and a new empty list is returned, not the remaining
	 * reports.
	 */
	public static List<ReportRepository> deleteReport(Context context,
			String reportId) throws BXTException {
		List<ReportRepository> resultList;

		try {
			NetUtil netUtil = new NetUtil(context);
			netUtil.findOne(
					getReportUrl(context) + "/" + reportId + "/delete",
					Type.POST, false);

			resultList = new ArrayList<ReportRepository>();

			return resultList;
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get report list fail: " + e.getMessage());
			throw e;
		}
	}

	public static String getReport(Context context, String reportId)
			throws Exception {
		try {
			NetUtil netUtil = new NetUtil(context);
			String resultvo = netUtil.findOne(
					getReportUrl(context) + "/" + reportId, Type.GET, false);

			return resultvo;
		} catch (Exception e) {
			LogUtils.LOGD(TAG, "get report detail fail: " + e.getMessage());
			throw e;
		}
	}

	public static String getReportSurvey(Context context, String reportId)
			throws Exception {
		try {
			NetUtil netUtil = new NetUtil(context);
			String resultvo = netUtil.findOne(
					getReportUrl(context) + "/" + reportId + "/survey",
					Type.GET, false);

			return resultvo;
		} catch (Exception e) {
			LogUtils.LOGD(TAG, "get report survey fail: " + e.getMessage());
			throw e;
		}
	}

	public static String getPollReport(Context context) throws BXTException {
		try {
			NetUtil netUtil = new NetUtil(context);
			String json = netUtil.findOne(getReportUrl(context)
					+ "/emotion/poll", Type.GET, false);

			return json;
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get do analysis attachment style fail: "
					+ e.getMessage());
			throw e;
		}
	}

	/**
	 * For user id 42 this gives "/api/42/report". LoginHandler and MigrationHandler append
	 * "/analysis_status/{id}" to it.
	 */
	public static String getReportUrl(Context context) {
		return "/api/" + UserHandler.getInstance().getUser(context).getId()
				+ "/report";
	}

	/**
	 * Returns true only for "END" and false for any other status, which means keep polling. For
	 * "FAIL", the error "alreadyanalyzedfalse" is combined with a tab and the report id, e.g.
	 * "alreadyanalyzedfalse\t7", so the caller can recover the existing report's id.
	 */
	public static boolean isAnalysisDone(AnalysisStatus analysisStatus)
			throws BXTException {
		if (analysisStatus == null) {
			throw new BXTException(400,
					"analysisstatus_null");
		}

		if (analysisStatus.getStatus().equals("FAIL")) {
			if (analysisStatus.getError().equals("alreadyanalyzedfalse")) {
				throw new BXTException(400,
						analysisStatus.getError() + "\t"
								+ analysisStatus.getReportId());
			}
			throw new BXTException(400,
					analysisStatus.getError());
		}

		return analysisStatus.getStatus().equals("END") ? true : false;
	}

	/**
	 * Stores the prices JSON as received.
	 */
	public static void setReportPrice(Context context, String priceJson) {
		PrefUtil.setReportPriceMap(context, priceJson);
	}

	/**
	 * Returns null when the stored JSON cannot be converted into a map.
	 */
	public static Map<String, Object> getReportPrice(Context context) {
		try {
			return JSONConvertUtil.convertJsonObjectToMap(PrefUtil
					.getReportPriceMap(context));
		} catch (BXTException e) {
			return null;
		}
	}

	/**
	 * The user varargs are forwarded unchanged as findOne's trailing arguments, after the
	 * package-specific report path.
	 */
	public static String buyPackageReport(Context context, String packageId, String...user)
			throws BXTException {
		try {
			NetUtil netUtil = new NetUtil(context);
			String json = netUtil.findOne(getReportUrl(context) + "/"
					+ packageId, Type.POST, false, user);

			return json;
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get do analysis change select period fail: "
					+ e.getMessage());
			throw e;
		}
	}
}
