/*
 * Manages the signed-in account's session. Login calls go through NetUtil and store the returned
 * user, your, price and card-logging data in UserHandler, YourHandler, ReportHandler and
 * AnalyticsUtil, and createUser also stores the analysis status through PrefUtil. Each successful
 * login then installs a per-user HTTP response cache. One shared instance holds the application
 * context. The URL builders that read the current user's id need a stored user, so login or
 * createUser must run first. createUser, login and refeshLogin share the same store-then-initCache
 * sequence. logout undoes it by clearing preferences, cookies, other handlers' instances and
 * caches. The intro-type and ginger flags are thin wrappers around PrefUtil.
 */
package com.valralin.bxt.business;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.valralin.bxt.BXTException;
import com.valralin.bxt.model.AnalysisStatus;
import com.valralin.bxt.model.IntroType;
import com.valralin.bxt.model.User;
import com.valralin.bxt.util.AnalyticsUtil;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetImageUtil;
import com.valralin.bxt.util.NetUtil;
import com.valralin.bxt.util.NetUtil.Type;
import com.valralin.bxt.util.PrefUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHandler {
	/**
	 * Created on the first getInstance call. Later calls return it and ignore the context they
	 * pass.
	 */
	private static LoginHandler instance;
	private static final String TAG = LogUtils.makeLogTag(LoginHandler.class);
	/**
	 * Holds the application context rather than the caller's context, because the instance
	 * outlives any single screen.
	 */
	private Context context;

	public static LoginHandler getInstance(Context context) {
		if (instance == null) {
			instance = new LoginHandler(context);
			return instance;
		} else {
			return instance;
		}
	}

	private LoginHandler(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * For user id 42 this gives "/api/42/init". It reads the stored user, so a user must already
	 * be saved.
	 */
	private static String getInitUrl(Context context) {
		return "/api/" + UserHandler.getInstance().getUser(context).getId()
				+ "/init";
	}

	private static String getInitIntroUrl() {
		return "/api/me/init/start";
	}

	private static String getLoginUrl() {
		return "/api/me";
	}

	private static String getSignoutUrl(Context context) {
		return "/api/" + UserHandler.getInstance().getUser(context).getId()
				+ "/delete";
	}

	/**
	 * A JSON value cached in preferences is returned first, even when refresh is true. Without a
	 * cache, refresh=false gives an empty IntroType and makes no network call. Any exception,
	 * including a network failure, also yields an empty IntroType.
	 */
	public IntroType getIntroType(boolean refresh) {
		try {
			String jsonIntroType = PrefUtil.getIntroType(context);
			if (jsonIntroType != null) {
				return JSONConvertUtil.convertToRequestClass(
						jsonIntroType, null, IntroType.class);
			}

			if (!refresh) {
				return new IntroType();
			}

			NetUtil netUtil = new NetUtil(context);
			String json = netUtil.findOne(getInitIntroUrl(), Type.GET, false);
			// Stored before parsing, so a later call reads the cached JSON even if conversion
			// below throws.
			PrefUtil.setIntroType(context, json);

			return JSONConvertUtil.convertToRequestClass(json,
					null, IntroType.class);
		} catch (Exception e) {
			return new IntroType();
		}

	}

	/**
	 * After removal, the next getIntroType(true) fetches from the server again.
	 */
	public void clearIntroType() {
		try {
			PrefUtil.removeIntroType(context);
		} catch (Exception e) {
			LogUtils.LOGD(TAG, "get signin type fail : " + e.getMessage());
		}
	}

	public boolean getGingerDone() {
		return PrefUtil.getGingerDone(context);
	}

	/**
	 * Clears the user-setting flag and the stored analysis status in the same step that marks
	 * ginger as done.
	 */
	public void setGingerDone() {
		PrefUtil.removeUserSettingDone(context);
		PrefUtil.removeGingerAnalysisStatus(context);
		PrefUtil.setGingerDone(context, true);
	}

	/**
	 * Returns null when no status JSON has been stored. Otherwise it parses the stored JSON.
	 */
	public AnalysisStatus getGingerAnlysisStatus() throws BXTException {
		String analysisStatus = PrefUtil.getGingerAnalysisStatus(context);

		if (analysisStatus == null) {
			return null;
		}

		return JSONConvertUtil.convertToRequestClass(
				analysisStatus, AnalysisStatus.class);
	}

	public void setGingerAnlysisStatus(String analysisStatus) {
		PrefUtil.setGingerAnalysisStatus(context, analysisStatus);
	}

	public boolean isUserSettingDone() {
		return PrefUtil.isUserSettingDone(context);
	}

	public void setUserSettingDone(boolean done) {
		PrefUtil.setUserSettingDone(context, done);
	}

	/**
	 * True only when a user is stored and it has both a betweenId and a storedToken. login and
	 * createGinger check this first.
	 */
	public boolean isBetweenLogin() {
		return (UserHandler.getInstance().getUser(context) != null
				&& UserHandler.getInstance().getUser(context).getBetweenId() != null
				&& UserHandler.getInstance().getUser(context).getStoredToken() != null);
	}

	public boolean relogin(int retry) throws BXTException {
		return login(retry);
	}

	/**
	 * Registers the account by posting the Bundle's token fields, answerJson and startId to
	 * "/api/me". A missing expiresIn reads as 0 through Bundle.getLong and is sent as "0".
	 */
	public AnalysisStatus createUser(Bundle params, String answerJson)
			throws BXTException {
		try {
			NetUtil netUtil = new NetUtil(context);
			String json = netUtil.findOne(getLoginUrl(), Type.POST, false,
					"betweenId", params.getString("betweenId"),
					"accessToken", params.getString("accessToken"),
					"expiresIn", String.valueOf(params.getLong("expiresIn")),
					"refreshToken", params.getString("refreshToken"),
					"relationshipId", params.getString("relationshipId"),
					"answers", answerJson, "startId", params.getString("startId"));

			// The user is stored first because initCache below reads its id back from UserHandler.
			UserHandler.getInstance().setUser(context,
					JSONConvertUtil.convertJsonObjectToStr(json, "user"));
			YourHandler.getInstance().setYour(context,
					JSONConvertUtil.convertJsonObjectToStr(json, "your"));

			ReportHandler.setReportPrice(context, JSONConvertUtil.convertJsonObjectToStr(json, "prices"));
			// cardLogging is true only when "result" has the key and its value is true. A missing
			// "result" object raises JSONException, which ends up as an empty BXTException.
			AnalyticsUtil.getInstance().setCardLogging(context, new JSONObject(json).getJSONObject("result").has("cardLogging") &&new JSONObject(json).getJSONObject("result").getBoolean("cardLogging"));
			// Unlike login, registration also stores the analysis status, so
			// getGingerAnlysisStatus can read it afterwards.
			setGingerAnlysisStatus(JSONConvertUtil.convertJsonObjectToStr(json, "analysisStatus"));

			initCache(UserHandler.getInstance().getUser(context).getId());

			return JSONConvertUtil.convertToRequestClass(json,
					"analysisStatus", AnalysisStatus.class);
		} catch (BXTException e) {
			throw e;
		} catch (JSONException e) {
			// JSON errors are rethrown as a BXTException with an empty message. Other runtime
			// exceptions propagate unchanged.
			throw new BXTException("");
		}
	}

	/**
	 * Throws "ginger_login_false" without any network call unless isBetweenLogin holds. It then
	 * posts the dates and analysisStatusId to the init URL and discards the response.
	 */
	public void createGinger(Bundle params) throws BXTException {
		try {
			if (!isBetweenLogin()) {
				throw new BXTException("ginger_login_false");
			}

			NetUtil netUtil = new NetUtil(context);
			netUtil.findOne(getInitUrl(context), Type.POST, false,
					"userBirthday", params.getString("userBirthday"),
					"yourBirthday", params.getString("yourBirthday"),
					"relationday", params.getString("relationday"),
					"married", params.getString("married"),
					"analysisStatusId", params.getString("analysisStatusId"));

		} catch (BXTException e) {
			throw e;
		}
	}

	/**
	 * Each poll stores the latest status, so getGingerAnlysisStatus reflects the most recent
	 * server answer.
	 */
	public AnalysisStatus getCreateGingerStatus(String analysisStatusId)
			throws BXTException {
		try {
			NetUtil netUtil = new NetUtil(context);
			String json = netUtil.findOne(ReportHandler.getReportUrl(context)
					+ "/analysis_status/" + analysisStatusId, Type.GET, false);

			setGingerAnlysisStatus(JSONConvertUtil.convertJsonObjectToStr(json,
					"analysisStatus"));

			return JSONConvertUtil.convertToRequestClass(json,
					"analysisStatus", AnalysisStatus.class);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "get do analysis status fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns false for a null status or a null status text. Only the exact text "END" returns
	 * true.
	 */
	public static boolean isAnalysisDone(AnalysisStatus analysisStatus)
			throws BXTException {

		return (analysisStatus != null && analysisStatus.getStatus() != null && analysisStatus
				.getStatus().equals("END"));
	}

	/**
	 * Equivalent to login(0).
	 */
	public boolean login() throws BXTException {
		return login(0);
	}

	/**
	 * retry is NetUtil's retry count, passed back to findOne ahead of the key/value pairs.
	 * The call re-authenticates with the stored credentials, then refreshes user, your, prices,
	 * card logging and the cache.
	 */
	public boolean login(int retry) throws BXTException {
		try {
			// Fails fast with "between_login_false" when stored credentials are incomplete.
			if (!isBetweenLogin()) {
				throw new BXTException("between_login_false");
			}
			
			User user = UserHandler.getInstance().getUser(context);
			NetUtil netUtil = new NetUtil(context);
			// Uses the same "/api/me/login" endpoint as refeshLogin, but sends the stored
			// betweenId and token instead of fresh Bundle tokens.
			String json = netUtil.findOne(getLoginUrl() + "/login", Type.POST,
					false, retry, "betweenId", user.getBetweenId(),
					"storedToken", user.getStoredToken());

			UserHandler.getInstance().setUser(context,
					JSONConvertUtil.convertJsonObjectToStr(json, "user"));
			YourHandler.getInstance().setYour(context,
					JSONConvertUtil.convertJsonObjectToStr(json, "your"));

			ReportHandler.setReportPrice(context, JSONConvertUtil.convertJsonObjectToStr(json, "prices"));
			AnalyticsUtil.getInstance().setCardLogging(context, new JSONObject(json).getJSONObject("result").has("cardLogging") &&new JSONObject(json).getJSONObject("result").getBoolean("cardLogging"));
			
			// Unlike createUser, login leaves the stored analysis status as it was.
			initCache(UserHandler.getInstance().getUser(context).getId());

			return true;
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "login fail: " + e.getMessage());
			throw e;
		} catch (JSONException e) {
			throw new BXTException("");
		}
	}

	/**
	 * Signs in with fresh tokens from the Bundle, so it needs no prior isBetweenLogin. It also
	 * refreshes user, your and prices, but not card logging.
	 */
	public boolean refeshLogin(Bundle params) throws BXTException {
		try {
			NetUtil netUtil = new NetUtil(context);
			String json = netUtil.findOne(getLoginUrl() + "/login", Type.POST,
					false, "betweenId", params.getString("betweenId"),
					"accessToken", params.getString("accessToken"), "expiresIn",
					String.valueOf(params.getLong("expiresIn")), "refreshToken",
					params.getString("refreshToken"), "relationshipId",
					params.getString("relationshipId"));

			UserHandler.getInstance().setUser(context,
					JSONConvertUtil.convertJsonObjectToStr(json, "user"));
			YourHandler.getInstance().setYour(context,
					JSONConvertUtil.convertJsonObjectToStr(json, "your"));
			
			ReportHandler.setReportPrice(context, JSONConvertUtil.convertJsonObjectToStr(json, "prices"));
			
			initCache(UserHandler.getInstance().getUser(context).getId());

			return true;
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "relogin fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Only posts the reason to "/api/{id}/delete". Local preferences and caches stay until logout
	 * runs.
	 */
	public void signout(String reason) throws BXTException {
		try {
			NetUtil netUtil = new NetUtil(context);
			netUtil.findOne(getSignoutUrl(context), Type.POST, false, "reason",
					reason);
		} catch (BXTException e) {
			LogUtils.LOGD(TAG, "signout fail: " + e.getMessage());
			throw e;
		}
	}

	/**
	 * Clears local session state. The first exception is logged and stops the remaining steps.
	 */
	public void logout() {
		try {
			// Preferences and cookies go first, so no stored token or session cookie outlives the
			// handlers reset below.
			PrefUtil.removeSharedPreference(context);
			NetUtil.getCookieManager().getCookieStore().removeAll();
			HomeHandler.removeInstance();
			UserHandler.removeInstance();
			YourHandler.removeInstance();
			LockHandler.removeInstance();
			// Closes the installed response cache before the image loader and NetImageUtil are
			// torn down.
			closeCache();
			MemoryCacheUtils.removeFromCache(com.valralin.bxt.BXTConfig.url("https://api.app.example"), ImageLoader.getInstance().getMemoryCache());
			NetImageUtil.destroy();
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "logout exception : ", e);
		}
	}

	/**
	 * Gives each user id its own directory under the app cache dir, so accounts never share cached
	 * responses. The size limit is 1024*1024*10 = 10,485,760 bytes. Install and image-init
	 * failures are ignored independently of each other.
	 */
	public void initCache(String userId) {
		
		File cacheDir = new File(context.getCacheDir(), userId);
		
		try{
			 HttpResponseCache.install(cacheDir, 1024*1024*10);
		}catch(Exception e ){
			
		}
		try{
			NetImageUtil.init(context);
		}catch(Exception e ){
			
		}
	}

	/**
	 * Writes buffered cache data to the filesystem. Does nothing when no cache is installed.
	 */
	public void flushCache() {
		try{
			
			HttpResponseCache cache = HttpResponseCache.getInstalled();
			
			 if(cache != null) {
				 cache.flush();
			 }
			
		}catch(Exception e ){
			
		}
	}
	
	/**
	 * Closing uninstalls the response cache. Its files stay on disk under the user's directory.
	 */
	public void closeCache() {
		try{
			HttpResponseCache cache = HttpResponseCache.getInstalled();
			
			 if(cache != null) {
				 cache.close();
			 }
			
		}catch(Exception e ){
			
		}
	}
}
