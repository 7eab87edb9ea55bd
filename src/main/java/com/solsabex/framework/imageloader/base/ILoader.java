package com.solsabex.framework.imageloader.base;

import android.graphics.Bitmap;

/**
 * Loads images from http(s)://, file:// and drawable:// addresses.
 */
public interface ILoader {
    /**
     * @param displayer null to only load; the result then reaches the listener
     * @param defaultRes shown while loading and when loading fails; 0 for none
     */
    void display(String uri, IDisplayer displayer, int defaultRes, ImageLoaderListener listener);

    /** Loads on the calling thread; null on failure. */
    Bitmap loadSync(String uri);
}
