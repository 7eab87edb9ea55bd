// Stand-in for Getui's push client (com.igexin.sdk.PushManager): a client id is made once and kept
// for the app's life; no pushes come from outside.
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private final String clientId = UUID.randomUUID().toString().replace("-", "");

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here, and the context is ignored; Getui's client gives null until its
     * registration completes.
     */
    public String getClientid(Context context) {
        return clientId;
    }
}
