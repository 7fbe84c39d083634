/*
 * Stores and reads the app's persisted settings and cached values in one private SharedPreferences
 * file, mostly as a setter and getter pair per key, with removers for some keys. Every method goes
 * through getSharedPreference, so all keys share that file and removeSharedPreference wipes them
 * together. Writes use commit, which finishes the disk write before returning, except the
 * talk-pool setter, which uses apply. When a key is absent, each getter supplies its own default,
 * and these differ by key: false for most flags, true for the coaching flags and the alarm option,
 * null or an empty string for text, and 0 or 1 for numbers.
 */
package com.valralin.bxt.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {

	private static final String TAG = LogUtils.makeLogTag("PrefUtils");
	/**
	 * The private key names below can be reached only through this class's accessors, while the
	 * public ones can also be used directly by other code.
	 */
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String USER_JSONSTRING = "user_json_str";
	private static final String YOUR_JSONSTRING = "your_json_str";
	private static final String REPORT_PRICE = "report_price";
	private static final String CARD_LOGGING = "card_logging";
	private static final String GINGER_DONE = "ginger_done";
	private static final String GINGER_ANALYSIS_STATUS = "ginger_analysis_status";
	private static final String USER_SETTING_DONE = "user_setting_done";
	private static final String TUTORIAL_CARDLIST = "tutorial_cardlist";
	private static final String TUTORIAL_STEP = "tutorial_step";
	private static final String LAST_LOGINDATE = "last_logindate";
	private static final String HAS_OWNED_PRODUCT = "owned_product";

	public static final String PREF_ALARM_VIBRATE = "pref_alarm_vibrate";
	public static final String PREF_LOCK_PASSWORD = "pref_lock_password";
	public static final String PREF_INTRO_STARTTIME = "pref_intro_starttime";
	public static final String PREF_SHORTAGE_ENERGY = "pref_shortage_energy";
	public static final String PREF_INTRO_TYPE = "pref_intro_type";

	/**
	 * These keys are meant to be passed as whichPool to setGingerTalkPool and getGingerTalkPool.
	 * Those methods accept any string, so passing another name reads or writes some other key in
	 * the same file.
	 */
	public static final String GINGER_TALK_POOL = "ginger_talk_pool";
	public static final String GINGER_CARD_TALK_POOL = "ginger_card_talk_pool";
	public static final String GINGER_TALK_USED_POOL = "ginger_talk_used_pool";
	public static final String GINGER_CARD_TALK_USED_POOL = "ginger_card_talk_used_pool";
	public static final String GINGER_TALK_GREET_POOL = "ginger_talk_greet_pool";
	public static final String GINGER_TALK_GREET_USED_POOL = "ginger_talk_greet_used_pool";
	public static final String GINGER_TALK_INTRO_POOL = "ginger_talk_intro_pool";

	private static final String COACH_WISH = "coach_wish";
	private static final String COACH_CHERISHED = "coach_cherished";
	private static final String COACH_KEYWORDHISTORY = "coach_keywordhistory";
	private static final String COACH_CALENDAR = "coach_calendar";
	private static final String COACH_REPORTREPOSITORY = "coach_reportrepository";
	
	public static final String PREF_REWARD_ENERGY = "pref_reward_energy";

	/**
	 * Every accessor calls this, so all keys live in the one private file named here. Going
	 * through the application context means the result does not depend on which Activity the
	 * caller passes.
	 */
	private static SharedPreferences getSharedPreference(Context context) {
		return context.getApplicationContext().getSharedPreferences("bxt_pref", Context.MODE_PRIVATE);
	}

	public static void removeSharedPreference(Context context) {
		// This removes every key in the file, including the lock password, the tutorial step and
		// the coaching flags. Afterwards each getter falls back to its default; for example,
		// getTutorialStep returns 1 again.
		getSharedPreference(context).edit().clear().commit();
	}

	public static void setUserJsonStr(Context context, String userJsonObjStr) {
		getSharedPreference(context).edit().putString(USER_JSONSTRING, userJsonObjStr).commit();
	}

	public static String getUserJsonStr(Context context) {
		// Returns null when nothing has been stored.
		return getSharedPreference(context).getString(USER_JSONSTRING, null);
	}

	public static void setYourJsonStr(Context context, String yourJsonObjStr) {
		getSharedPreference(context).edit().putString(YOUR_JSONSTRING, yourJsonObjStr).commit();
	}

	public static String getYourJsonStr(Context context) {
		return getSharedPreference(context).getString(YOUR_JSONSTRING, null);
	}

	public static void storeRegistrationId(Context context, String regId) {
		// Under the Android Editor contract, putting null removes the key, so a later
		// getRegistrationId returns its empty-string default.
		getSharedPreference(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	public static String getRegistrationId(Context context) {
		// Unlike the JSON getters above, a missing value comes back as an empty string rather than
		// null, so a null check alone does not detect a missing ID.
		return getSharedPreference(context).getString(PROPERTY_REG_ID, "");
	}

	public static void setReportPriceMap(Context context, String reportPriceMapJson) {
		getSharedPreference(context).edit().putString(REPORT_PRICE, reportPriceMapJson).commit();
	}

	public static String getReportPriceMap(Context context) {
		// This also defaults to an empty string rather than null, so a caller parsing the result
		// as JSON gets empty text when no map was stored.
		return getSharedPreference(context).getString(REPORT_PRICE, "");
	}
	
	public static void setCardLogging(Context context, boolean cardLogging) {
		getSharedPreference(context).edit().putBoolean(CARD_LOGGING, cardLogging).commit();
	}
	
	public static boolean getCardLogging(Context context) {
		return getSharedPreference(context).getBoolean(CARD_LOGGING, false);
	}
	
	public static void setGingerDone(Context context, boolean gingerDone) {
		getSharedPreference(context).edit().putBoolean(GINGER_DONE, gingerDone).commit();
	}
	
	public static boolean getGingerDone(Context context) {
		return getSharedPreference(context).getBoolean(GINGER_DONE, false);
	}
	
	public static void setGingerAnalysisStatus(Context context, String gingerAnalysisStatusStr) {
		getSharedPreference(context).edit().putString(GINGER_ANALYSIS_STATUS, gingerAnalysisStatusStr).commit();
	}
	
	public static void removeGingerAnalysisStatus(Context context) {
		getSharedPreference(context).edit().remove(GINGER_ANALYSIS_STATUS).commit();
	}
	
	public static String getGingerAnalysisStatus(Context context) {
		// Null means no status is stored, either because it was never set or because
		// removeGingerAnalysisStatus cleared it.
		return getSharedPreference(context).getString(GINGER_ANALYSIS_STATUS, null);
	}
	
	public static void setUserSettingDone(Context context, boolean userSettingDone) {
		getSharedPreference(context).edit().putBoolean(USER_SETTING_DONE, userSettingDone).commit();
	}
	
	public static void removeUserSettingDone(Context context) {
		getSharedPreference(context).edit().remove(USER_SETTING_DONE).commit();
	}

	public static boolean isUserSettingDone(Context context) {
		// Returns false both before any set and after removeUserSettingDone, so callers cannot
		// tell those two states apart from an explicit false.
		return getSharedPreference(context).getBoolean(USER_SETTING_DONE, false);
	}
	
	public static void setTutorialCardList(Context context, String tutorialCardListStr) {
		getSharedPreference(context).edit().putString(TUTORIAL_CARDLIST, tutorialCardListStr).commit();
	}

	public static String getTutorialCardList(Context context) {
		return getSharedPreference(context).getString(TUTORIAL_CARDLIST, null);
	}
	
	public static void setTutorialStep(Context context, int tutorialStep) {
		// once the stored step is 0 it is never overwritten
		if(getTutorialStep(context) == 0)	return;
		getSharedPreference(context).edit().putInt(TUTORIAL_STEP, tutorialStep).commit();
	}

	public static int getTutorialStep(Context context) {
		// The default of 1 when unset is why the first setTutorialStep call goes through. With
		// nothing stored, set(3) sees 1 and stores 3. A later set(0) stores 0, and after that
		// set(5) returns early, so the step stays 0.
		return getSharedPreference(context).getInt(TUTORIAL_STEP, 1);
	}
	
	public static void setGingerTalkPool(Context context, String whichPool, String poolStr) {
		// apply updates the in-memory copy at once and writes to disk in the background, unlike
		// the commit used elsewhere. A read in the same process right after still sees the new
		// value.
		getSharedPreference(context).edit().putString(whichPool, poolStr).apply();
	}
	
	public static String getGingerTalkPool(Context context, String whichPool) {
		// Returns null when the given pool key has never been written.
		return getSharedPreference(context).getString(whichPool, null);
	}

	public static void setHasOwnedProduct(Context context, boolean hasOwned) {
		getSharedPreference(context).edit().putBoolean(HAS_OWNED_PRODUCT, hasOwned).commit();
	}

	public static void removeHasOwnedProduct(Context context) {
		getSharedPreference(context).edit().remove(HAS_OWNED_PRODUCT).commit();
	}

	public static boolean hasOwnedProduct(Context context) {
		// Returns false when the key is unset or after removeHasOwnedProduct.
		return getSharedPreference(context).getBoolean(HAS_OWNED_PRODUCT, false);
	}

	public static void setLastLoginDate(Context context, String lastLoginDateStr) {
		getSharedPreference(context).edit().putString(LAST_LOGINDATE, lastLoginDateStr).commit();
	}

	public static String getLastLoginDate(Context context) {
		return getSharedPreference(context).getString(LAST_LOGINDATE, null);
	}

	public static void setCoachedWish(Context context, boolean coachWish) {
		getSharedPreference(context).edit().putBoolean(COACH_WISH, coachWish).commit();
	}

	public static boolean isCoachedWish(Context context) {
		// Unlike most flags here, the coaching flags default to true when absent, so on a fresh
		// install or after a cleared file all five report true.
		return getSharedPreference(context).getBoolean(COACH_WISH, true);
	}
	
	public static void setCoachedCherishedMsg(Context context, boolean coachCherishedMsg) {
		getSharedPreference(context).edit().putBoolean(COACH_CHERISHED, coachCherishedMsg).commit();
	}

	public static boolean isCoachedCherishedMsg(Context context) {
		return getSharedPreference(context).getBoolean(COACH_CHERISHED, true);
	}
	
	public static void setCoachedReportRepository(Context context, boolean coachReportRepository) {
		getSharedPreference(context).edit().putBoolean(COACH_REPORTREPOSITORY, coachReportRepository).commit();
	}

	public static boolean isCoachedReportRepository(Context context) {
		return getSharedPreference(context).getBoolean(COACH_REPORTREPOSITORY, true);
	}
	
	public static void setCoachedKeywordHistory(Context context, boolean coachKeywordhistory) {
		getSharedPreference(context).edit().putBoolean(COACH_KEYWORDHISTORY, coachKeywordhistory).commit();
	}

	public static boolean isCoachedKeywordHistory(Context context) {
		return getSharedPreference(context).getBoolean(COACH_KEYWORDHISTORY, true);
	}
	
	public static void setCoachedCalendar(Context context, boolean coachCalendar) {
		getSharedPreference(context).edit().putBoolean(COACH_CALENDAR, coachCalendar).commit();
	}

	public static boolean isCoachedCalendar(Context context) {
		return getSharedPreference(context).getBoolean(COACH_CALENDAR, true);
	}
	
	public static void setAlarmOption(Context context, boolean boolVal) {
		getSharedPreference(context).edit().putBoolean(PREF_ALARM_VIBRATE, boolVal).commit();
	}

	public static boolean getAlarmOption(Context context) {
		// This flag also defaults to true when unset.
		return getSharedPreference(context).getBoolean(PREF_ALARM_VIBRATE, true);
	}

	public static void setLockPassword(Context context, String hashedPassword) {
		// The string is stored exactly as given; nothing transforms it here.
		getSharedPreference(context).edit().putString(PREF_LOCK_PASSWORD, hashedPassword).commit();
	}

	public static void removeLockPassword(Context context) {
		getSharedPreference(context).edit().remove(PREF_LOCK_PASSWORD).commit();
	}

	public static String getLockPassword(Context context) {
		// Returns null when no password is stored, including after removeLockPassword or
		// removeSharedPreference.
		return getSharedPreference(context).getString(PREF_LOCK_PASSWORD, null);
	}
	
	public static void setIntroStartTime(Context context, long timeValue) {
		getSharedPreference(context).edit().putLong(PREF_INTRO_STARTTIME, timeValue).commit();
	}
	
	public static void removeIntroStartTime(Context context) {
		getSharedPreference(context).edit().remove(PREF_INTRO_STARTTIME).commit();
	}

	public static long getIntroStartTime(Context context) {
		// Returns 0 when unset, which cannot be told apart from an explicitly stored 0.
		return getSharedPreference(context).getLong(PREF_INTRO_STARTTIME, 0);
	}
	
	public static void setIntroType(Context context, String typeValue) {
		getSharedPreference(context).edit().putString(PREF_INTRO_TYPE, typeValue).commit();
	}
	
	public static void removeIntroType(Context context) {
		getSharedPreference(context).edit().remove(PREF_INTRO_TYPE).commit();
	}

	public static String getIntroType(Context context) {
		return getSharedPreference(context).getString(PREF_INTRO_TYPE, null);
	}

	public static void setShortageEnergyString(Context context, boolean energyValue) {
		// Despite the method name, the value is a boolean. StringConvertUtil.getShortageEnergy
		// sets it to true the first time that method sees it false.
		getSharedPreference(context).edit().putBoolean(PREF_SHORTAGE_ENERGY, energyValue).commit();
	}

	public static boolean getShortageEnergyString(Context context) {
		return getSharedPreference(context).getBoolean(PREF_SHORTAGE_ENERGY, false);
	}
	
	public static void setRewardEnergy(Context context, int rewardEnergy) {
		getSharedPreference(context).edit().putInt(PREF_REWARD_ENERGY, rewardEnergy).commit();
	}
	
	public static void removeRewardEnergy(Context context) {
		getSharedPreference(context).edit().remove(PREF_REWARD_ENERGY).commit();
	}
	
	public static int getRewardEnergy(Context context) {
		// Returns 0 when the key is unset or has been removed.
		return getSharedPreference(context).getInt(PREF_REWARD_ENERGY, 0);
	}
}
