/*
 * checkVersion runs requestVersion on a new background thread. That thread fetches the
 * check-update data, strips the dots from the version string and compares the number with the
 * installed version code. The outcome is cached in onlineVersion and in the pref_version_info
 * preference, then sent to the caller's listener and to the observer's listeners on that thread.
 */
package com.cyvorio.fs.services.upgrade;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.fs.beans.OnlineVersion;
import com.cyvorio.fs.xutils.OnlineServices;

public class UpdateServiceImpl implements UpdateService {
    private OnlineVersion onlineVersion;
    private UpdateServiceObserver observer;
    final String prefKey = "pref_version_info";
    private boolean checking = false;

    public UpdateServiceImpl() {
        observer = new UpdateServiceObserver();
    }

    @Override
    public OnlineVersion getOnlineVersion() {
        return onlineVersion;
    }

    @Override
    public void checkVersion(final boolean passive, final CheckVersionListener listener) {
        // A call made while a check is running returns at once and never calls its listener.
        if (checking) {
            return;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                checking = true;
                try {
                    // Exceptions are swallowed, so a failed request can end with no callback at
                    // all.
                    requestVersion(passive, listener);
                } catch (Exception e) {
                }
                checking = false;
            }
        };
        thread.start();
    }

    @Override
    public UpdateServiceObserver getObserver() {
        return observer;
    }

    private void requestVersion(boolean passive, CheckVersionListener listener) {
        // send request now
        String url = OnlineServices.getUrlWithParams("/common/version/check-update", new KeyValuePair[0]);
        DataAcquirer<OnlineVersion> acquirer = new DataAcquirer<OnlineVersion>();
        OnlineVersion version = acquirer.get(url, new OnlineVersion());

        // Code 2 marks an unusable result. Unlike the other code 2 paths, this one leaves the
        // cached version and preference as they were.
        if (!version.isAvailable()) {
            notifyCheckResult(passive, 2, listener);
            return;
        }

        if (version.version == null) {
            AppPreferences.setStringValue(prefKey, "");
            onlineVersion = null;
            // 无法获取有效的在线版本
            notifyCheckResult(passive, 2, listener);
            return;
        }

        int versionCode = -1;
        try {
            // Example: 1.2.3 becomes 123. Text that is not a number leaves versionCode at -1.
            versionCode = Integer.valueOf(version.version.replace(".", ""));
        } catch (Exception e) {
        }

        if (versionCode < 0) {
            AppPreferences.setStringValue(prefKey, "");
            onlineVersion = null;
            notifyCheckResult(passive, 2, listener);
        } else if (VersionUtils.getVersionCode(BaseApp.getAppContext()) < versionCode) {
            AppPreferences.setStringValue(prefKey, version.toString());
            onlineVersion = version;
            notifyVersionFound(passive, version, listener);
        } else {
            AppPreferences.setStringValue(prefKey, "");
            onlineVersion = null;
            notifyCheckResult(passive, 1, listener);
        }
    }

    private void notifyVersionFound(boolean passive, OnlineVersion info, CheckVersionListener listener) {
        // The per-call listener is told first, then the observer, so a listener registered in both
        // hears the event twice.
        if (listener != null) {
            listener.onVersionFound(passive, info);
        }
        getObserver().notifyVersionFound(passive, info);
    }

    private void notifyCheckResult(boolean passive, int result, CheckVersionListener listener) {
        if (listener != null) {
            listener.onCheckResult(passive, result);
        }
        getObserver().notifyCheckResult(passive, result);
    }
}
