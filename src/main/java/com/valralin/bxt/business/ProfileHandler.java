/*
 * Reads and updates the current user's profile through NetUtil. Fetch and modify calls return the
 * server's raw JSON. The caller then extracts the user, your and relation parts with the
 * *FromResult converters, passing the key that names each part. Every URL is built from the stored
 * user's id, so a user must be saved in UserHandler. Conversion and network failures are logged
 * and rethrown as BXTException.
 */
package com.valralin.bxt.business;

import android.content.Context;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.model.ProfileRelation;
import com.valralin.bxt.model.ProfileUser;
import com.valralin.bxt.model.ProfileYour;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetUtil;
import com.valralin.bxt.util.NetUtil.Type;

public class ProfileHandler {
	private static final String TAG = LogUtils.makeLogTag(ProfileHandler.class);

	/**
	 * For user id 42 this gives "/api/42/profile".
	 */
	private static String getProfileUrl(Context context) {
		return "/api/" + UserHandler.getInstance().getUser(context).getId()
				+ "/profile";
	}

	private static String getAdultUrl(Context context) {
		return "/api/" + UserHandler.getInstance().getUser(context).getId()
				+ "/adult";
	}


	/**
	 * Returns the unparsed response so one fetch can feed all three *FromResult converters.
	 */
	public static String getProfile(Context context) throws BXTException {
		try {
			NetUtil netUtil = new NetUtil(context);
			String json = netUtil.findOne(getProfileUrl(context), Type.GET,
					false);

			return json;
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get profile fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * key selects which member of the response is converted into a ProfileUser.
	 */
	public static ProfileUser getProfileUserFromResult(Context context,
			String json, String key) throws BXTException {
		try {
			return JSONConvertUtil.convertToRequestClass(json,
					key, ProfileUser.class);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "convert user profile from result fail: "
					+ e.getMessage());
			throw e;
		}
	}

	public static ProfileYour getProfileYourFromResult(Context context,
			String json, String key) throws BXTException {
		try {
			return JSONConvertUtil.convertToRequestClass(json,
					key, ProfileYour.class);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "convert your profile from result fail: "
					+ e.getMessage());
			throw e;
		}
	}

	public static ProfileRelation getProfileRelationFromResult(Context context,
			String json, String key) throws BXTException {
		try {
			return JSONConvertUtil.convertToRequestClass(
					json, key, ProfileRelation.class);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "convert relation profile from result fail: "
					+ e.getMessage());
			throw e;
		}
	}

	/**
	 * Posts every field in one request, with married sent as "true" or "false". The parameter
	 * order differs from the request order, where the address ids come first.
	 */
	public static String modifyProfile(Context context, String userBirthday, String userAddressId, String yourBirthday, String yourAddressId,  String relationday, boolean married, String weddingday) throws BXTException {
		try {
			NetUtil netUtil = new NetUtil(context);
			String json = netUtil.findOne(getProfileUrl(context), Type.POST, false, "userAddress", userAddressId,"yourAddress", yourAddressId, "userBirthday", userBirthday, "yourBirthday", yourBirthday, "married", String.valueOf(married), "relationday", relationday, "weddingday", weddingday);

			return json;
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "modify profile fail: " + e.getMessage());
			throw e;
		}
	}
	

	/**
	 * Unlike the other URLs, this one is absolute and goes through BXTConfig.url. The query is
	 * appended after "address=" exactly as given.
	 */
	public static String getProfileAddressUrl(Context context, String query){
		
		return com.valralin.bxt.BXTConfig.url("https://api.app.example/api/" + UserHandler.getInstance().getUser(context).getId() + "/address?address="+query);
	}

	/**
	 * Posts the adult flag as "true" or "false" and returns the raw response.
	 */
	public static String setAdult(Context context, boolean adult) throws BXTException {
		try {
			NetUtil netUtil = new NetUtil(context);
			String json = netUtil.findOne(getAdultUrl(context), Type.POST,
					false, "adult", String.valueOf(adult));

			return json;
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get profile fail: " + e.getMessage());
			throw e;
		}
	}
}
