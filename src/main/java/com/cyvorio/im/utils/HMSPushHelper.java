package com.cyvorio.im.utils;

import android.app.Activity;
import android.app.Application;

/**
 * Stands in for the helper around Huawei's HMS push SDK, which this build does not have: the
 * service init and the per-activity connect do nothing.
 */
public class HMSPushHelper {

    /**
     * One shared instance. Its calls do nothing, so callers may make them at any time.
     */
    private static final HMSPushHelper INSTANCE = new HMSPushHelper();

    public static HMSPushHelper getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
    }

    public void connect(Activity activity) {
    }
}
