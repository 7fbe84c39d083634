/*
 * Static wrappers that build paths from the current user's id, issue requests through NetUtil and
 * return the raw response string; separate methods parse those strings into model lists. Each
 * network method logs a failure and rethrows the BXTException unchanged, so callers still see its
 * code. Listing requests page with a cursor parameter: a create time for cherished entries, and
 * the previous response's cursor for chat messages.
 */
package com.valralin.bxt.business;

import android.content.Context;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.model.CherishedMessage;
import com.valralin.bxt.model.Message;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetUtil;

import java.util.List;

/**
 * Static helpers for the cherished messages under /api/{userId}/cherished_message and for the
 * chat messages they are picked from (/api/{userId}/message).
 */
public class CherishedMessageHandler {

	// LOG
	private static final String TAG = LogUtils.makeLogTag(CherishedMessageHandler.class);

	/**
	 * The user id is read from UserHandler on every call rather than kept, so paths follow
	 * whichever user is current.
	 */
	private static String getCherishedMessageUrl(Context context) {
		return "/api/" + UserHandler.getInstance().getUser(context).getId()
				+ "/cherished_message";
	}

	private static String getMessageUrl(Context context) {
		return "/api/" + UserHandler.getInstance().getUser(context).getId()
				+ "/message";
	}

	/**
	 * Sends no cursor parameter; the overload below adds one to page further back.
	 */
	public static String getCherishedMessageList(Context context) throws BXTException {
		try {
			return new NetUtil(context).findOne(getCherishedMessageUrl(context), NetUtil.Type.GET, false);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get cherished message list fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * createTimeMillis is the create time of the last entry shown; older entries come back.
	 */
	public static String getCherishedMessageList(Context context, String createTimeMillis) throws BXTException {
		try {
			return new NetUtil(context).findOne(getCherishedMessageUrl(context), NetUtil.Type.GET, false,
					"cursor", createTimeMillis);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get cherished message list with cursor fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * messages is the JSON array of the chosen messages, shareType "true" or "false".
	 */
	public static String addCherishedMessage(Context context, String messages, String shareType) throws BXTException {
		try {
			// Both values go as request parameters, with messages as the JSON text built by the
			// caller.
			return new NetUtil(context).findOne(getCherishedMessageUrl(context), NetUtil.Type.POST, false,
					"messages", messages, "share", shareType);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "add cherished message fail: " + e.getMessage());
			throw e;
		}
	}

	public static String deleteCherishedMessage(Context context, String cherishedId) throws BXTException {
		try {
			// Deletion is a POST to a /delete sub-path, the same pattern CalendarHandler uses for
			// dates.
			return new NetUtil(context).findOne(getCherishedMessageUrl(context) + "/" + cherishedId + "/delete",
					NetUtil.Type.POST, false);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "delete cherished message fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * index picks the message of the entry that is shown.
	 */
	public static String modifyCherishedMessage(Context context, String cherishedId, String index) throws BXTException {
		try {
			return new NetUtil(context).findOne(getCherishedMessageUrl(context) + "/" + cherishedId,
					NetUtil.Type.POST, false, "index", index);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "modify cherished message fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * A null cursor asks for the latest page of the chat; the response's nextCursor pages back.
	 */
	public static String getSelectableMessageList(Context context, String cursor) throws BXTException {
		try {
			// The cursor parameter is left out rather than sent with a null value.
			if (cursor == null) {
				return new NetUtil(context).findOne(getMessageUrl(context), NetUtil.Type.GET, false);
			}
			return new NetUtil(context).findOne(getMessageUrl(context), NetUtil.Type.GET, false,
					"cursor", cursor);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get selectable message list fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Reads the "cherishedMessages" array of a list response; a BXTException from the parser is
	 * logged and rethrown, and other exceptions pass straight through.
	 */
	public static List<CherishedMessage> getCherishedMessageStringToList(String json) throws Exception {
		try {
			return JSONConvertUtil.convertResultToList(json, "cherishedMessages", CherishedMessage.class);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get cherished message string to list fail: " + e.getMessage());
			throw e;
		}
	}

	public static List<Message> getSelectableMessageStringToList(String json) throws Exception {
		try {
			// Chat messages sit under "messages", the same key CalendarHandler reads for a day's
			// messages.
			return JSONConvertUtil.convertResultToList(json, "messages", Message.class);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get selectable message string to list fail: " + e.getMessage());
			throw e;
		}
	}
}
