/*
 * Reports connectivity by asking the application context's ConnectivityManager for the active
 * network on every call.
 */
package com.solsabex.framework.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solsabex.framework.utils.BaseApp;

/**
 * Answers whether the device has a connected network.
 */
public class NetworkSensor {

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) BaseApp.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
