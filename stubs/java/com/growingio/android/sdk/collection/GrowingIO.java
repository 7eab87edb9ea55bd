// Stand-in for GrowingIO's analytics entry point (com.growingio.android.sdk.collection.GrowingIO).
// Nothing is collected or sent.
package com.growingio.android.sdk.collection;

import android.app.Activity;

public class GrowingIO {

    private static final GrowingIO INSTANCE = new GrowingIO();

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    /**
     * Each setter ignores its arguments; GrowingIO would keep them.
     */
    public GrowingIO setUserId(String userId) {
        return this;
    }

    public GrowingIO clearUserId() {
        return this;
    }

    public GrowingIO setPageName(Activity activity, String pageName) {
        return this;
    }

    public GrowingIO setGeoLocation(double latitude, double longitude) {
        return this;
    }
}
