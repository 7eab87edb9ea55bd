/*
 * Queues short or long toasts onto the main thread through UiThreadHandler, so any thread may call
 * them.
 */
package com.solsabex.framework.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts from any thread (posted to the UI thread).
 */
public class ToastUtils {

    public static void showToast(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    private static void show(Context context, final String message, final int duration) {
        // The application context is used so the queued toast holds no activity; a null context
        // falls back to BaseApp's.
        final Context appContext = context != null ? context.getApplicationContext() : BaseApp.getAppContext();
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, message, duration).show();
            }
        });
    }
}
