/*
 * Reads the toolbox data of the signed-in user from the server and interprets it. getToolbox
 * fetches the raw JSON, and getToolboxHtml fetches a named file under the same base path. The JSON
 * is then either parsed into Tool objects from its "items" array or checked for its result.enable
 * flag. Each method logs its failure and rethrows it unchanged, so the caller decides how to
 * recover.
 */
package com.valralin.bxt.business;

import android.content.Context;

import com.valralin.bxt.BXTException;
import com.valralin.bxt.model.Tool;
import com.valralin.bxt.model.User;
import com.valralin.bxt.util.JSONConvertUtil;
import com.valralin.bxt.util.LogUtils;
import com.valralin.bxt.util.NetUtil;

import java.util.List;

import org.json.JSONObject;

import static com.valralin.bxt.util.LogUtils.LOGD;

public class ToolboxHandler {

    private static final String TAG = LogUtils.makeLogTag(ToolboxHandler.class);

    /**
     * Unlike the other handlers, this catches and rethrows any Exception, not only BXTException.
     */
    public static String getToolbox(Context context) throws Exception{

        try {
            NetUtil net = new NetUtil(context);

            String requestUrl = getToolboxUrl(context);

            String result = net.findOne(requestUrl, NetUtil.Type.GET, false);

            return result;

        }catch (Exception e){
            LOGD(TAG, "get toolbox fail: "+e.getMessage());
            throw e;
        }

    }

    public static String getToolboxHtml(Context context, String fileName) throws Exception {
        try {
            NetUtil net = new NetUtil(context);

            // For example, user "42" and file "a.html" request "/api/42/toolbox/a.html".
            String requestUrl = getToolboxUrl(context) + "/" + fileName;

            String result = net.findOne(requestUrl, NetUtil.Type.GET, false);

            return result;

        }catch (Exception e){
            LOGD(TAG, "get toolbox fail: "+e.getMessage());
            throw e;
        }
    }

    /**
     * Only BXTException is logged here, and any other exception from the conversion passes up
     * without a log line.
     */
    public static List<Tool> convertToolboxStringToList(String toolboxStr) throws BXTException{
        try {
            List<Tool> toolList = JSONConvertUtil.convertResultToList(toolboxStr,"items", Tool.class);

            return toolList;
        } catch (BXTException e) {
            LOGD(TAG, "convert toolbox to list fail: " + e.getMessage());
            throw e;
        }
    }

    public static boolean isEnableToolbox(String toolboxStr) throws Exception {
        try {
            JSONObject jsonObject = new JSONObject(toolboxStr);
            // Throws if the top-level "result" object or its "enable" key is missing or of the
            // wrong type, and the exception reaches the caller after logging.
            JSONObject jo = jsonObject.getJSONObject("result");
            return jo.getBoolean("enable");

        } catch (Exception e) {
            LOGD(TAG, "convert toolbox enable fail: " + e.getMessage());
            throw e;
        }
    }

    /**
     * The path is built from the current user's id on every call, so it follows whichever user
     * UserHandler holds at that moment.
     */
    private static String getToolboxUrl(Context context){
        User user = UserHandler.getInstance().getUser(context);
        return "/api/" + user.getId() + "/toolbox";
    }
}
