/*
 * Contract for fetching the online config in the background, reading the last stored copy, and
 * reaching the observer that reports changes.
 */
package com.cyvorio.fs.services.config;

public interface OnlineConfigService {

    public OnlineConfigServiceObserver getObserver();

    public void refresh();

    public OnlineConfigInfo getConfig();
}
