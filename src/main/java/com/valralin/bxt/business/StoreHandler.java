/*
 * Wraps the store endpoint of the signed-in user: it fetches the store list, parses it into Store
 * objects, and posts a purchase. The user's id comes from UserHandler and goes into a single URL
 * shared by the GET list and the POST purchase. The network calls return the raw response string
 * and log, then rethrow, any BXTException. Parsing is kept separate, so a caller fetches first and
 * then passes the string to convertStoreList.
 */
package com.valralin.bxt.business;

import android.content.Context;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.model.Store;
import com.valralin.bxt.model.User;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetUtil;

import java.util.List;

import static com.valralin.bxt.util.LogUtils.LOGD;

public class StoreHandler {

    private static final String TAG = LogUtils.makeLogTag(StoreHandler.class);

    public static String getStoreList(Context context) throws BXTException{

        try {
            NetUtil net = new NetUtil(context);

            String requestUrl = getStoreUrl(context);

            String result = net.findOne(requestUrl, NetUtil.Type.GET, false);

            return result;

        }catch (BXTException e){

            LOGD(TAG, "get store list fail: "+e.getMessage());
            throw e;
        }
    }

    public static List<Store> convertStoreList(Context context, String storeListJson){
        try {
            // Reads the array under the "items" key of the response JSON.
            List<Store> storeList = JSONConvertUtil.convertResultToList(storeListJson, "items", Store.class);

            return storeList;
        } catch (Exception e) {
            // Any failure, not only BXTException, is swallowed here, so callers must treat a null
            // return as a failed parse.
            LOGD(TAG, "convert sale list fail: " + e.getMessage());
        }
        return null;
    }
    
    public static String buyStoreItem(Context context, String signedData, String signature) throws BXTException {
        try {
            NetUtil net = new NetUtil(context);

            String requestUrl = getStoreUrl(context);

            // The body is a flat array of alternating name and value entries, so this sends two
            // fields: signedData and signature.
            String result = net.findOne(requestUrl, NetUtil.Type.POST, false,
                    new String[]{"signedData", signedData,
                            "signature", signature
                    });

            return result;

        }catch (BXTException e){

            LOGD(TAG, "get store list fail: "+e.getMessage());
            throw e;
        }

    }

    /**
     * For example, a user with id "42" gives "/api/42/store/playstore".
     */
    private static String getStoreUrl(Context context){
        User user = UserHandler.getInstance().getUser(context);
        return "/api/" + user.getId() + "/store/playstore";
    }
}
