package com.cyvorio.fs.xutils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Launcher icon badge: the unread count (IM plus pushes) shown on the app icon, sent as the
 * badge broadcast that launchers listen for.
 */
public class DesktopIconUtils {

    public static void setBadgeCount(Context context, int count) {
        // With no launch activity there is no class to name in the broadcast, so no badge is sent.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launchIntent == null ? null : launchIntent.getComponent();
        if (launcher == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // Negative counts go out as 0, the value clearBadgeCount sends.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", launcher.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getClassName());
        context.sendBroadcast(intent);
    }

    public static void clearBadgeCount(Context context) {
        setBadgeCount(context, 0);
    }
}
