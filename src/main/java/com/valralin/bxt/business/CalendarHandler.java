package com.valralin.bxt.business;

import android.content.Context;

import com.valralin.bxt.BXTConfig;
import com.valralin.bxt.BXTException;
import com.valralin.bxt.model.CalendarMessage;
import com.valralin.bxt.model.DailyDate;
import com.valralin.bxt.model.DailyDateMonth;
import com.valralin.bxt.model.DailyDateTag;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetUtil;

import java.util.List;

/**
 * Static helpers for the calendar under /api/{userId}/calendar. Dates are "yyyyMMdd", months
 * "yyyyMM". The network methods return the raw response; the convert methods parse it.
 */
public class CalendarHandler {

	// LOG
	private static final String TAG = LogUtils.makeLogTag(CalendarHandler.class);

	private static String getCalendarUrl(Context context) {
		return "/api/" + UserHandler.getInstance().getUser(context).getId()
				+ "/calendar";
	}

	/**
	 * The month's dates with its header image and the first month that has dates.
	 */
	public static String getDailyDateMonth(Context context, String month) throws BXTException {
		try {
			return new NetUtil(context).findOne(getCalendarUrl(context), NetUtil.Type.GET, false,
					"month", month);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get daily date month fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * The dates of the month that already exist, for the date picker to disable.
	 */
	public static String getDateList(Context context, String month) throws BXTException {
		try {
			return new NetUtil(context).findOne(getCalendarUrl(context) + "/dates", NetUtil.Type.GET, false,
					"month", month);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get date list fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * The dates carrying the tag, in the same form as a month.
	 */
	public static String findDailyDate(Context context, String tag) throws BXTException {
		try {
			return new NetUtil(context).findOne(getCalendarUrl(context) + "/search", NetUtil.Type.GET, false,
					"tag", tag);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "find daily date fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Fails with "alreadyfalse" when the date exists.
	 */
	public static String addDailyDate(Context context, String analysisDate) throws BXTException {
		try {
			return new NetUtil(context).findOne(getCalendarUrl(context), NetUtil.Type.POST, false,
					"analysisDate", analysisDate);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "add daily date fail: " + e.getMessage());
			throw e;
		}
	}

	public static String removeDailyDate(Context context, String analysisDate) throws BXTException {
		try {
			return new NetUtil(context).findOne(getCalendarUrl(context) + "/" + analysisDate + "/delete",
					NetUtil.Type.POST, false);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "remove daily date fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Moves the date analysisDate to newAnalysisDate.
	 */
	public static String setAnalysisDate(Context context, String analysisDate, String newAnalysisDate) throws BXTException {
		try {
			return new NetUtil(context).findOne(getCalendarUrl(context) + "/" + analysisDate,
					NetUtil.Type.POST, false, "analysisDate", newAnalysisDate);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "set analysis date fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns the date with its new subject and the stored tag; fails with "tagfalse".
	 */
	public static String addDailyDateTag(Context context, String analysisDate, String tag) throws BXTException {
		try {
			return new NetUtil(context).findOne(getCalendarUrl(context) + "/" + analysisDate + "/tag",
					NetUtil.Type.POST, false, "tag", tag);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "add daily date tag fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * index is the tag's position on the date.
	 */
	public static String removeDailyDateTag(Context context, String analysisDate, String tag, String index) throws BXTException {
		try {
			return new NetUtil(context).findOne(getCalendarUrl(context) + "/" + analysisDate + "/tag/delete",
					NetUtil.Type.POST, false, "tag", tag, "index", index);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "remove daily date tag fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * The day's chat messages, each marked when it is already linked to the date.
	 */
	public static String getMessage(Context context, String analysisDate) throws BXTException {
		try {
			return new NetUtil(context).findOne(getCalendarUrl(context) + "/" + analysisDate + "/message",
					NetUtil.Type.GET, false);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get calendar message fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * messages is the JSON of the checked messages, one array per run of consecutive ones.
	 */
	public static String setMessage(Context context, String analysisDate, String messages) throws BXTException {
		try {
			return new NetUtil(context).findOne(getCalendarUrl(context) + "/" + analysisDate + "/message",
					NetUtil.Type.POST, false, "messages", messages);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "set calendar message fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Absolute URL of the date's page, loaded in a web view that shares the API session cookie.
	 */
	public static String getCalendarDetailUrl(Context context, String analysisDate) {
		return BXTConfig.url("https://api.app.example") + getCalendarUrl(context) + "/" + analysisDate;
	}

	/**
	 * Fails with a message starting with "alreadyfalse" once the tutorial has been done.
	 */
	public static String getTutorial(Context context) throws BXTException {
		try {
			return new NetUtil(context).findOne(getCalendarUrl(context) + "/tutorial", NetUtil.Type.GET, false);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get calendar tutorial fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Adds the tutorial date and returns it.
	 */
	public static String setTutorial(Context context) throws BXTException {
		try {
			return new NetUtil(context).findOne(getCalendarUrl(context) + "/tutorial", NetUtil.Type.POST, false);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "set calendar tutorial fail: " + e.getMessage());
			throw e;
		}
	}

	public static DailyDateMonth convertDailyDateMonth(String json) throws Exception {
		return JSONConvertUtil.convertToRequestClass(json, null, DailyDateMonth.class);
	}

	public static DailyDate convertDailyDate(String json) throws Exception {
		return JSONConvertUtil.convertToRequestClass(json, "dailyDate", DailyDate.class);
	}

	public static DailyDateTag convertDailyDateTag(String json) throws Exception {
		return JSONConvertUtil.convertToRequestClass(json, "dailyDateTag", DailyDateTag.class);
	}

	public static List<CalendarMessage> convertCalendarMessageSet(String json) throws Exception {
		return JSONConvertUtil.convertResultToList(json, "messages", CalendarMessage.class);
	}
}
