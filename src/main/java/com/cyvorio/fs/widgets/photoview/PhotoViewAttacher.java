package com.cyvorio.fs.widgets.photoview;

import android.view.View;

/**
 * Listeners of a PhotoView.
 */
public class PhotoViewAttacher {

    /**
     * Receives the tapped PhotoView and the tap point.
     */
    public interface OnViewTapListener {
        /** x and y are in the view's coordinates. */
        void onViewTap(View view, float x, float y);
    }
}
