package com.solsabex.framework.utils;

import android.app.Application;
import android.content.Context;

import com.solsabex.framework.service.IServiceManager;

/**
 * Application base: holds the app context for static access and resolves service names through the
 * app's service manager before Android's own services.
 */
public class BaseApp extends Application {

    private static Context appContext;

    private IServiceManager serviceManager;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here as well as in onCreate, so getAppContext is already non-null for code that runs
        // between attach and onCreate.
        appContext = this;
    }

    @Override
    public void onCreate() {
        appContext = this;
        super.onCreate();
    }

    /**
     * Called by the app subclass once its service manager exists.
     */
    protected void setServiceManager(IServiceManager serviceManager) {
        this.serviceManager = serviceManager;
    }

    public IServiceManager getServiceManager() {
        return serviceManager;
    }

    @Override
    public Object getSystemService(String name) {
        // The app's service manager answers first. If there is no manager yet, or it has no
        // service of that name, the platform's service is returned.
        if (serviceManager != null) {
            Object service = serviceManager.getService(name);
            if (service != null) {
                return service;
            }
        }
        return super.getSystemService(name);
    }
}
