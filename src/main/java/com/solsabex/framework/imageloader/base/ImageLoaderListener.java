package com.solsabex.framework.imageloader.base;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Follows one image load; onLoadComplete gets a null bitmap when the load failed.
 */
public interface ImageLoaderListener {
    /**
     * view is that of the displayer, if one was given.
     */
    void onProgressUpdate(String uri, View view, int current, int total);

    void onLoadComplete(String uri, Bitmap bitmap, Object data);
}
