/*
 * Holds the signed-in user as a lazily created singleton, backed by a JSON string in preferences.
 * getUser parses that string once and caches the result. setUser replaces both the cache and the
 * stored string, and keeps the user it replaced as prevUser. removeInstance drops the cache, so
 * the next getInstance call reads preferences again.
 */
package com.valralin.bxt.business;

import android.content.Context;

import com.google.gson.Gson;
import com.valralin.bxt.model.User;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.PrefUtil;

import org.json.JSONObject;

import static com.valralin.bxt.util.LogUtils.LOGE;
import static com.valralin.bxt.util.LogUtils.makeLogTag;

public class UserHandler {
    private static final String TAG = makeLogTag(UserHandler.class);

    private static UserHandler inst = null;
    private User user;
    private User prevUser;

    public static UserHandler getInstance(){
        if(inst == null)
            inst = new UserHandler();

        return inst;
    }

    public static void removeInstance(){
        inst = null;
    }

    /**
     * Before replacing the user it keeps the previous one: read from preferences if none is loaded
     * yet, otherwise the in-memory one. Failures are logged, and neither user nor prevUser changes
     * when a string fails to parse.
     */
    public void setUser(Context context, String userStr){
        try {
            User previous;
            if(user == null && PrefUtil.getUserJsonStr(context) != null) {
                previous = JSONConvertUtil.convertToRequestClass(new JSONObject
                        (PrefUtil.getUserJsonStr(context)).toString(), User.class);
            } else {
                previous = user;
            }
            // The new user is parsed before any field is assigned, so a bad string leaves user,
            // prevUser and preferences unchanged.
            user = JSONConvertUtil.convertToRequestClass(userStr, User.class);
            prevUser = previous;
            PrefUtil.setUserJsonStr(context, userStr);

        }catch (Exception e){
            LOGE(TAG, "set User fail: "+e.getMessage());
        }
    }

    /**
     * Serializes with Gson and goes through the string overload, so memory and preferences hold
     * the same JSON.
     */
    public void setUser(Context context, User user) {
        setUser(context, new Gson().toJson(user));
    }

    public User getUser(Context context){
        try {
            // Parsed only while nothing is cached. A failure is logged and returns null and leaves
            // user null, so the next call tries preferences again.
            if (user == null) {
                user = JSONConvertUtil.convertToRequestClass(new JSONObject
                        (PrefUtil.getUserJsonStr(context)).toString(), User.class);
            }

            return user;
        }catch (Exception e){
            LOGE(TAG, "get User fail: "+e.getMessage());
            return null;
        }
    }

    /**
     * Returns only what the last successful setUser saved, and the context is not used.
     */
    public User getPrevUser(Context context) {
        return prevUser;
    }

    public String getUserProfileImage(Context context) {
       // Builds the path from getUser, for example "/api/42/photo/user" for user id "42".
       return "/api/" + getUser(context).getId() + "/photo/user";
    }
}
