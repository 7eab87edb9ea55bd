// Stand-in for Mob's device helper (com.mob.tools.utils.DeviceHelper): the device id is Android's
// Settings.Secure.ANDROID_ID, "" where the system has none (as under Robolectric), since Mob's never answers null.
package com.mob.tools.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceHelper {

    private static DeviceHelper instance;

    private final Context context;

    private DeviceHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DeviceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceHelper(context);
        }
        return instance;
    }

    public String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
