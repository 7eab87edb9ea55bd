// Stand-in for Umeng's analytics agent (com.umeng.analytics.MobclickAgent). Events go nowhere.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId, Map<String, String> labels) {
    }
}
