/*
 * Fetches the user's collection through NetUtil and parses its three arrays into achievement, love
 * signal and symbol lists. The list request returns one response, and each of the three parse
 * methods reads it by its own key. Detail pages share one private request that puts the kind and
 * the index into the path.
 */
package com.valralin.bxt.business;

import android.content.Context;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.model.Achievement;
import com.valralin.bxt.model.LoveSignal;
import com.valralin.bxt.model.Symbol;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetUtil;

import java.util.List;

/**
 * Static helpers for the collection under /api/{userId}/collection: one list response holding
 * the achievements, love signals and symbols, and an HTML page per entry.
 */
public class CollectionHandler {

	// LOG
	private static final String TAG = LogUtils.makeLogTag(CollectionHandler.class);

	/**
	 * The id is taken from UserHandler on each call.
	 */
	private static String getCollectionUrl(Context context) {
		return "/api/" + UserHandler.getInstance().getUser(context).getId()
				+ "/collection";
	}

	public static String getCollectionList(Context context) throws BXTException {
		try {
			return new NetUtil(context).findOne(getCollectionUrl(context), NetUtil.Type.GET, false);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get collection list fail: " + e.getMessage());
			throw e;
		}
	}

	public static String getAchievementDetail(Context context, String index) throws BXTException {
		// Each detail method only fixes the kind segment (achievement, lovesignal or symbol); for
		// index "3", the achievement path ends in /collection/achievement/3.
		return getCollectionDetail(context, "achievement", index);
	}

	public static String getLoveSignalDetail(Context context, String index) throws BXTException {
		return getCollectionDetail(context, "lovesignal", index);
	}

	public static String getSymbolDetail(Context context, String index) throws BXTException {
		return getCollectionDetail(context, "symbol", index);
	}

	/**
	 * Returns the entry's page as HTML.
	 */
	private static String getCollectionDetail(Context context, String kind, String index) throws BXTException {
		try {
			// The path is /api/{userId}/collection/{kind}/{index}, fetched with GET.
			return new NetUtil(context).findOne(getCollectionUrl(context) + "/" + kind + "/" + index,
					NetUtil.Type.GET, false);
		} catch (BXTException e) {
			// The kind goes into the log text so that a failure shows which detail failed; the
			// exception is rethrown unchanged.
			LogUtils.LOGD(TAG, "get " + kind + " detail fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * The three parse methods all take the same list response, and unlike the network methods they
	 * do not log failures.
	 */
	public static List<Achievement> getAchievementStringToList(String json) throws Exception {
		return JSONConvertUtil.convertResultToList(json, "achievements", Achievement.class);
	}

	public static List<LoveSignal> getLoveSignalStringToList(String json) throws Exception {
		return JSONConvertUtil.convertResultToList(json, "loveSignals", LoveSignal.class);
	}

	/**
	 * The server lists active symbols before ended ones.
	 */
	public static List<Symbol> getSymbolStringToList(String json) throws Exception {
		return JSONConvertUtil.convertResultToList(json, "symbols", Symbol.class);
	}
}
