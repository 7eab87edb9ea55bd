/*
 * A TouchImageView that turns its tap listener into a single-tap callback. Because this adapter's
 * onDoubleTap returns false, TouchImageView still performs its own double-tap zoom.
 */
package com.cyvorio.fs.widgets.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cyvorio.fs.widgets.ImagePicker.views.TouchImageView;

/**
 * A zoomable picture (see TouchImageView) that reports single taps.
 */
public class PhotoView extends TouchImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewTapListener(final PhotoViewAttacher.OnViewTapListener listener) {
        setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The coordinates come straight from the event, so they are relative to this view.
                listener.onViewTap(PhotoView.this, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Returning false lets TouchImageView fall back to toggling between 1x and 2x.
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
    }
}
