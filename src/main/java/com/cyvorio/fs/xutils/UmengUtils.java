/*
 * Sends analytics events with string labels to MobclickAgent using the app context. Events with an
 * empty id or null labels are skipped, and each sent event is logged. The HashMap overload copies
 * the labels into a new map and passes that on, so null labels there lead to the same skip.
 */
package com.cyvorio.fs.xutils;

import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.fs.App;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UmengUtils {
	public static String resultKey = "result";
	public static String successValue = "success";
	public static String failValue = "fail";
	public static String reqTimeKey = "req_time";

	public static void onEvent(String event_id, Map<String,String> labels){
		// Skipped events are neither sent nor logged.
		if(TextUtils.isEmpty(event_id) || labels == null)
			return;
		MobclickAgent.onEvent(App.getAppContext(), event_id, labels);
		LogUtil.d("UMENG_TEST", event_id + ","+labels.toString());
	}

	public static void onEvent(String event_id, HashMap<String,String> labels){
		onEvent(event_id, toMap(labels));
	}

    /**
     * Returns null for null input, which the Map overload then rejects.
     */
    private static Map<String, String> toMap(HashMap<String, String> labels) {
        Map<String, String> map = null;
        if (labels != null) {
            map = new HashMap<String, String>();
            Set<String> keys = labels.keySet();
            for (String key : keys) {
                map.put(key, labels.get(key));
            }
        }
        return map;
    }
}
