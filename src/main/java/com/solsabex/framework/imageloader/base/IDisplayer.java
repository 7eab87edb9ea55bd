package com.solsabex.framework.imageloader.base;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A target that shows a loaded image: its size (0 when unknown), its view, and the calls that show
 * the placeholder and the result.
 */
public interface IDisplayer {
    /**
     * Width in pixels; 0 until the view has a size, so the loader cannot scale to it yet.
     */
    int getWidth();

    int getHeight();

    View getView();

    /** True when the target is gone and loading for it can stop. */
    boolean isCollected();

    /** Identifies the target, so a newer load for the same target replaces an older one. */
    int getId();

    Object getTag();

    /**
     * Receives the defaultRes drawable, both while loading and when loading fails.
     */
    void setPlaceholder(Drawable drawable);

    void display(Bitmap bitmap, LoadedFrom loadedFrom);
}
