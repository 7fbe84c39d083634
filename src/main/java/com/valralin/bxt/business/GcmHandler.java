/*
 * Sends a push-notification id for the stored user to /api/{userId}/notification as a POST with a
 * notificationId parameter. It returns false when no user is stored or when anything in the lookup
 * or request throws, and true otherwise. The response body is ignored.
 */
package com.valralin.bxt.business;

import android.content.Context;

import com.valralin.bxt.model.User;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetUtil;

public class GcmHandler {

    // LOG
    private static final String TAG = LogUtils.makeLogTag(GcmHandler.class);

    private static String getGcmUrl(String userId){
        return "/api/" + userId + "/notification";
    }

    public static boolean sendNotificationId(Context context, String gcmId) {
        try {

            User user = UserHandler.getInstance().getUser(context);
            if (user == null){
                return false;
            }
            NetUtil netUtil = new NetUtil(context);

            String url = getGcmUrl(user.getId()) ;

            netUtil.findOne(
                    url,
                    NetUtil.Type.POST,
                    false,
                    "notificationId",
                    gcmId
            );
            // True only means the request returned without throwing.
            return true;
        } catch (Exception e) {
            LogUtils.LOGD(TAG, "get User fail: " + e.getMessage());
            return false;
        }
    }
}
