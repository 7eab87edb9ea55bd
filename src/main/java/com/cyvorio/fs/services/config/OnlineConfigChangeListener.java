/*
 * Callback run on the UI thread by OnlineConfigServiceObserver after a newly fetched config is
 * stored.
 */
package com.cyvorio.fs.services.config;

public interface OnlineConfigChangeListener {
    void onConfigChanged();
}
