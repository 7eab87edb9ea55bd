/*
 * Base IDisplayer for one ImageView, taking size, view and tag from it and setting placeholders on
 * it directly; subclasses supply display.
 */
package com.solsabex.framework.imageloader.base.displayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.IDisplayer;

/**
 * Shows images in an ImageView; subclasses decide how the bitmap is drawn.
 */
public abstract class ImageDisplayer implements IDisplayer {
    protected ImageView imageView;

    public ImageDisplayer(Context context, ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public int getWidth() {
        // 0 before layout, which IDisplayer treats as an unknown size.
        return imageView.getWidth();
    }

    @Override
    public int getHeight() {
        return imageView.getHeight();
    }

    @Override
    public View getView() {
        return imageView;
    }

    @Override
    public boolean isCollected() {
        // Always false, so loading continues for this view until a newer load with the same id
        // replaces it.
        return false;
    }

    @Override
    public int getId() {
        // Loads for the same ImageView share this id, so a later one supersedes an earlier one.
        return imageView.hashCode();
    }

    @Override
    public Object getTag() {
        return imageView.getTag();
    }

    @Override
    public void setPlaceholder(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }
}
