/*
 * Holds process-wide framework settings in one lazily created instance. Callers get it through
 * getInstance or initWithContext, change it with chained setters that return the same object, and
 * read from it the cache directory, debug flag, timeout and the network and image-loading helpers.
 * The HTTP executor and image loader are built on first request when none has been supplied.
 */
package com.solsabex.framework.config;

import android.content.Context;

import com.solsabex.framework.imageloader.ULImageLoader;
import com.solsabex.framework.imageloader.base.ILoader;
import com.solsabex.framework.network.HttpExecutor;
import com.solsabex.framework.network.executor.UrlConnectionHttpExecutor;

import java.io.File;

public class FrameworkConfig {
    private static FrameworkConfig instance = null;
    private String appName;
    private File cacheDir;
    private boolean debug = false;
    private int timeout = 30;
    private HttpExecutor httpExecutor = null;
    private ILoader imageLoader = null;

    private FrameworkConfig() {
    }

    /**
     * Creates the instance on first call without locking, so first use from two threads at once
     * could build two objects.
     */
    public static FrameworkConfig getInstance() {
        if (instance == null) {
            instance = new FrameworkConfig();
        }

        return instance;
    }

    public static FrameworkConfig initWithContext(Context context) {
        FrameworkConfig config = getInstance();
        config.setupContext(context);
        return config;
    }

    private void setupContext(Context context) {
    }

    public String getAppName() {
        return appName;
    }

    public FrameworkConfig setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
        return this;
    }

    public FrameworkConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * A custom executor must be set before the first call here; otherwise the default one is
     * created and kept until it is replaced.
     */
    public HttpExecutor getHttpExecutor() {
        if (httpExecutor == null) {
            httpExecutor = new UrlConnectionHttpExecutor();
        }

        return httpExecutor;
    }

    public FrameworkConfig setHttpExecutor(HttpExecutor httpExecutor) {
        this.httpExecutor = httpExecutor;
        return this;
    }

    public ILoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ULImageLoader();
        }

        return imageLoader;
    }
}
