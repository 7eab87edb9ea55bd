/*
 * Sends analytics events to the log service registered as "srv_log". Parameters are flattened into
 * a JSON object string, which is then uploaded at once or queued for batch upload. Debug builds
 * upload every event immediately, whatever the sync flag says. getUserLogParams supplies the
 * user-id parameter that callers can pass in.
 */
package com.cyvorio.fs.xutils;

import com.solsabex.framework.config.FrameworkConfig;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.service.log.BoxLogService;
import com.cyvorio.fs.beans.UserItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxLogUtils {

    /**
     * Sends an event with no parameters for immediate upload.
     */
    public static void logEvent(String eventId) {
        logEventWithParams(eventId, null, true);
    }

    /**
     *
     * @param eventId ID
     * @param params 参数
     * @param sync true：实时上传日志；false，合并上传日志
     */
    public static void logEventWithParams(final String eventId, final HashMap<String, String> params, boolean sync) {
        BoxLogService logService = (BoxLogService) BaseApp.getAppContext().getSystemService("srv_log");

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // Null params produce an empty object, sent as "{}".
            if (params != null) {
                for (Map.Entry<String, String> en : params.entrySet()) {
                    jsonObject.put(en.getKey(), en.getValue());
                }
            }

            // If the service lookup returns null, the event is dropped without any error.
            if (logService != null) {
                if(FrameworkConfig.getInstance().isDebug()){
                    logService.logRealTime(eventId, jsonObject.toString(), null, null);
                }else {
                    if (sync) {
                        logService.logRealTime(eventId, jsonObject.toString(), null, null);
                    } else {
                        logService.logBatch(eventId, jsonObject.toString(), null, null);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a map holding only user_id when a user is logged in, and an empty map otherwise.
     * Callers can always add more entries to the result.
     */
    public static HashMap<String, String> getUserLogParams(){
        UserItem userItem = Utils.getLoginUser();
        HashMap<String, String> params;
        if (userItem != null) {
            params = new HashMap<String, String>(3);
            params.put("user_id", userItem.userId);
        } else {
            params = new HashMap<String, String>(0);
        }

        return params;
    }
}
