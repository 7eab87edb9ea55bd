/*
 * Registers receivers and sends broadcasts through the application context, so callers need no
 * Context of their own, but BaseApp's must be set.
 */
package com.solsabex.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Broadcasts through the app context: local (in-process) ones and ordinary ones.
 */
public class MsgCenter {

    /**
     * LocalBroadcastManager keeps one instance per process, so a receiver registered here must be
     * unregistered through unregisterLocalReceiver, not unregisterReceiver.
     */
    private static LocalBroadcastManager local() {
        return LocalBroadcastManager.getInstance(BaseApp.getAppContext());
    }

    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        local().registerReceiver(receiver, filter);
    }

    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        local().unregisterReceiver(receiver);
    }

    public static void sendLocalBroadcast(Intent intent) {
        local().sendBroadcast(intent);
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Registration on the application context outlives any activity, so each receiver must be
        // unregistered explicitly.
        BaseApp.getAppContext().registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        BaseApp.getAppContext().unregisterReceiver(receiver);
    }
}
