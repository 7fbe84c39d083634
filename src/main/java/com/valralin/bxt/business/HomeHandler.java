/*
 * A singleton that fetches the home payload for the stored user and applies any "user" and "your"
 * objects from a JSON string to UserHandler and YourHandler. It also sends a notification key to
 * the user's notification endpoint and manages one receiver for HOME_REFRESH_INTENT_FILETER
 * broadcasts. The URL builders call getUser(...).getId() directly, so a stored user must exist.
 * Network failures are logged and rethrown as BXTException.
 */
package com.valralin.bxt.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetUtil;

public class HomeHandler {

    public static final String HOME_REFRESH_INTENT_FILETER = "home_refresh_intent_fileter";

    public interface OnRefreshReceiverListener {
        public void OnRefreshReceiver();
    }

    // LOG
    private static final String TAG = LogUtils.makeLogTag(HomeHandler.class);

    private static HomeHandler inst;

    public static HomeHandler getInstance() {
        if(inst==null) {
            return inst = new HomeHandler();
        }
        return inst;
    }

    public static void removeInstance(){ inst = null; }

    /**
     * Needs a stored user: if getUser returns null, this line throws a NullPointerException.
     */
    private static String getHomeUrl(Context context){
        return "/api/" + UserHandler.getInstance().getUser(context).getId() + "/home";
    }
    private BroadcastReceiver homeRefreshReceiver;

    private static String getNotificationUrl(Context context){
        return "/api/" + UserHandler.getInstance().getUser(context).getId() + "/notification";
    }

    /**
     * GET HOME INFORMATION

     * @return String response of /api/{userId}/home
     */
    public String getHomeInfo(Context context) throws BXTException {

        try {
            NetUtil netUtil = new NetUtil(context);
            return netUtil.findOne(getHomeUrl(context), NetUtil.Type.GET, false);

        } catch (BXTException e) {
            LogUtils.LOGD(TAG, "get home user info fail: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Each key is applied only when present. An exception stops the remaining steps and is only
     * logged, so a failure while setting the user also skips "your".
     */
    public void applyChangeUserAndYour(Context context, String json) {

        String user, your;

        try {

            if ((user = JSONConvertUtil.convertJsonObjectToStr(json, "user")) != null) {
                UserHandler.getInstance().setUser(context, user);
            }

            if ((your = JSONConvertUtil.convertJsonObjectToStr(json, "your")) != null) {
                YourHandler.getInstance().setYour(context, your);
            }

        } catch (Exception e) {
            LogUtils.LOGD(TAG, "apply change user and your fail: " + e.getMessage());
        }
    }

    public void removeNotification(Context context, String notificationKey) throws BXTException {
        try {
            // The key is sent as a "notification" parameter on a GET request, and the response is
            // discarded.
            new NetUtil(context).findOne(getNotificationUrl(context), NetUtil.Type.GET, false, "notification", notificationKey);
        } catch (BXTException e) {
            LogUtils.LOGD(TAG, "get home user info fail: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Returns early when a receiver already exists, so a new listener is ignored until
     * unregisterHomeRefreshReceiver runs. It registers on the given context rather than the
     * application context, so unregistering needs the same context.
     */
    public void setHomeRefreshIntentFilter(Context context,
            final OnRefreshReceiverListener refreshReceiverListener) {
        if (homeRefreshReceiver != null) {
            return;
        }

        homeRefreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                refreshReceiverListener.OnRefreshReceiver();
            }
        };

        context.registerReceiver(homeRefreshReceiver, new IntentFilter(HOME_REFRESH_INTENT_FILETER));
    }

    public void unregisterHomeRefreshReceiver(Context context) {
        if (homeRefreshReceiver == null) {
            return;
        }
        // A failed unregister is swallowed and leaves homeRefreshReceiver set, so
        // setHomeRefreshIntentFilter keeps returning early.
        try {
            context.unregisterReceiver(homeRefreshReceiver);
            homeRefreshReceiver = null;
        } catch (Exception ignored) {
        }
    }
}
