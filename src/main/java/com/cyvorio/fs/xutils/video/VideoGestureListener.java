package com.cyvorio.fs.xutils.video;

import android.view.MotionEvent;

/**
 * Gestures over a video, as VideoGestureRelativeLayout sorts them: a vertical drag on the left half
 * is brightness, on the right half volume, a horizontal drag is seeking.
 */
public interface VideoGestureListener {

    /**
     * The distances are as from GestureDetector.onScroll: previous minus current position since
     * the last scroll event, so an upward drag gives a positive distanceY.
     */
    void onBrightnessGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    void onVolumeGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    void onSeekingGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

    /**
     * Called on every touch down, before the kind of gesture is known.
     */
    void onDown(MotionEvent e);

    /** The end of a drag (not of a tap). */
    void onUp(MotionEvent e);

    void onSingleTap(MotionEvent e);

    void onDoubleTap(MotionEvent e);
}
