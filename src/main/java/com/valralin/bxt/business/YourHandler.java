/*
 * Keeps a Your object as a lazily created singleton, parsed from a JSON string in preferences on
 * the first getYour call and then cached. setYour only writes preferences and does not touch the
 * cached object. removeInstance drops the cache, so the next instance reads the stored string
 * again.
 */
package com.valralin.bxt.business;

import android.content.Context;

import com.valralin.bxt.model.Your;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.PrefUtil;

import org.json.JSONObject;

import static com.valralin.bxt.util.LogUtils.LOGD;
import static com.valralin.bxt.util.LogUtils.makeLogTag;

public class YourHandler {

    private static final String TAG = makeLogTag(YourHandler.class);

    private static YourHandler inst = null;
    private Your your;

    public static YourHandler getInstance(){
        if(inst == null)
            inst = new YourHandler();

        return inst;
    }

    public static void removeInstance(){
        inst = null;
    }

    public void setYour(Context context, String yourStr){
        // The cached object is left as it is, so getYour keeps returning the earlier parse until
        // the singleton is removed.
        PrefUtil.setYourJsonStr(context, yourStr);
    }

    public Your getYour(Context context){
        try {
            // A parse failure is logged and returns null without caching, so the next call
            // retries.
            if (your == null) {
                your = JSONConvertUtil.convertToRequestClass(new JSONObject
                        (PrefUtil.getYourJsonStr(context)).toString(), Your.class);
            }

            return your;
        }catch (Exception e){
            LOGD(TAG, "get User fail: "+e.getMessage());
            return null;
        }
    }

    public String getUserProfileImage(Context context) {
        // The path uses the signed-in user's id from UserHandler, for example
        // "/api/42/photo/your".
        return "/api/" + UserHandler.getInstance().getUser(context).getId() + "/photo/your";
    }
}
