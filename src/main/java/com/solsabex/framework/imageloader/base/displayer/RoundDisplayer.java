/*
 * Draws each loaded bitmap into its ImageView as a circular RoundedBitmapDrawable, whatever the
 * image's source.
 */
package com.solsabex.framework.imageloader.base.displayer;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.LoadedFrom;

/**
 * Shows the image as a circle (the centre square of the bitmap).
 */
public class RoundDisplayer extends ImageDisplayer {

    public RoundDisplayer(ImageView imageView) {
        super(imageView.getContext(), imageView);
    }

    @Override
    public void display(Bitmap bitmap, LoadedFrom loadedFrom) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
        // The radius becomes half the shorter side, so a 200x100 bitmap shows as a circle 100
        // pixels across.
        drawable.setCircular(true);
        imageView.setImageDrawable(drawable);
    }
}
