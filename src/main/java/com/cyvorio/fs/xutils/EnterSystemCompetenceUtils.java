/*
 * Starts the settings screen for this app's notifications, choosing the screen by Android version.
 */
package com.cyvorio.fs.xutils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the system settings page where the user can allow this app's notifications.
 */
public class EnterSystemCompetenceUtils {

    public static void openSettings(Activity activity) {
        Intent intent;
        // From Android 8.0, the notification settings page takes the package as an extra; earlier
        // versions fall back to the app details page, addressed by a package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }
}
