package com.valralin.bxt.business;

import android.content.Context;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.model.Card;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for the home card feed under /api/{userId}/card.
 */
public class CardHandler {

	// LOG
	private static final String TAG = LogUtils.makeLogTag(CardHandler.class);

	/**
	 * Base path of the card endpoints; card logging appends "/{cardId}/logging" to it.
	 */
	public static String getCardUrl(Context context) {
		return "/api/" + UserHandler.getInstance().getUser(context).getId()
				+ "/card";
	}

	/**
	 * first is true for the first load of the home screen and false for the refresh on resume.
	 */
	public static String getCardList(Context context, boolean first) throws BXTException {
		try {
			return new NetUtil(context).findOne(getCardUrl(context), NetUtil.Type.GET, false,
					"first", String.valueOf(first));
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get card list fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * createTimeMillis is the create time of the oldest card shown; older cards come back.
	 */
	public static String getCardMoreList(Context context, String createTimeMillis) throws BXTException {
		try {
			return new NetUtil(context).findOne(getCardUrl(context), NetUtil.Type.GET, false,
					"cursor", createTimeMillis);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get card more list fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns the card page as HTML.
	 */
	public static String getCardDetail(Context context, String cardId) throws BXTException {
		try {
			return new NetUtil(context).findOne(getCardUrl(context) + "/" + cardId, NetUtil.Type.GET, false);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get card detail fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * select is the 1-based reply chosen on a talk card.
	 */
	public static String sendCardTalkReply(Context context, String cardId, Integer select) throws BXTException {
		try {
			return new NetUtil(context).findOne(getCardUrl(context) + "/" + cardId, NetUtil.Type.POST, false,
					"select", String.valueOf(select));
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "send card talk reply fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * The tutorial card set, one card per tutorial step.
	 */
	public static String initCard(Context context) throws BXTException {
		try {
			return new NetUtil(context).findOne(getCardUrl(context) + "/init", NetUtil.Type.GET, false);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "init card fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Puts the "cards" list of a card set response under the key "cards".
	 */
	public static Map<String, Object> getCardSetStringToMap(String json) throws Exception {
		try {
			Map<String, Object> cardSet = new HashMap<>();
			cardSet.put("cards", JSONConvertUtil.convertResultToList(json, "cards", Card.class));
			return cardSet;
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get card set string to map fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Turns the "stats" of a graph card, a list of {"label": .., "score": ..}, into label to score
	 * in list order (the x axis of the graph).
	 */
	public static Map<String, Integer> getCardStatGraphData(List stats) {
		Map<String, Integer> graphData = new LinkedHashMap<>();
		if (stats == null) {
			return graphData;
		}
		for (Object stat : stats) {
			Map<String, Object> item = (Map<String, Object>) stat;
			graphData.put(String.valueOf(item.get("label")), ((Number) item.get("score")).intValue());
		}
		return graphData;
	}
}
