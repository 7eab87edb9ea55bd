/*
 * Routes touches through a GestureDetector and forwards each gesture to the listener. A drag's
 * kind is chosen on its first scroll callback and kept in scrollMode until the finger lifts or the
 * gesture is cancelled. At that point onTouchEvent resets it and sends onUp, and onDown also
 * resets it at the start of each gesture. Taps pass through as confirmed single taps and double
 * taps.
 */
package com.cyvorio.fs.xutils.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A layout over a video that turns drags into brightness, volume or seek gestures. The kind is
 * fixed by the first move of each drag.
 */
public class VideoGestureRelativeLayout extends RelativeLayout {

    private static final int NONE = 0, BRIGHTNESS = 1, VOLUME = 2, SEEKING = 3;

    private VideoGestureListener listener;
    private GestureDetector gestureDetector;
    /**
     * NONE between drags; set once per drag by onScroll and cleared on down, up or cancel.
     */
    private int scrollMode = NONE;

    public VideoGestureRelativeLayout(Context context) {
        this(context, null);
    }

    public VideoGestureRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scrollMode = NONE;
                if (listener != null) {
                    listener.onDown(e);
                }
                // Returning true is what lets the detector go on to report scrolls and taps for
                // this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (listener == null || e1 == null) {
                    return false;
                }
                if (scrollMode == NONE) {
                    // A tie counts as horizontal: distances of 5 and -5 pick SEEKING. Only the
                    // first move decides, and later moves keep the mode even if the direction
                    // changes.
                    if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                        scrollMode = SEEKING;
                    } else {
                        // The side comes from where the drag started (e1), not the current point:
                        // in a 1080-pixel-wide view a start at x 400 is brightness, one at 540 or
                        // more is volume.
                        scrollMode = e1.getX() < getWidth() / 2f ? BRIGHTNESS : VOLUME;
                    }
                }
                if (scrollMode == SEEKING) {
                    listener.onSeekingGesture(e1, e2, distanceX, distanceY);
                } else if (scrollMode == BRIGHTNESS) {
                    listener.onBrightnessGesture(e1, e2, distanceX, distanceY);
                } else {
                    listener.onVolumeGesture(e1, e2, distanceX, distanceY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onSingleTap(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleTap(e);
                }
                return true;
            }
        });
    }

    public void setVideoGestureListener(VideoGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Only the end of a drag: after a tap scrollMode is still NONE, so no onUp is sent.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrollMode != NONE) {
            scrollMode = NONE;
            if (listener != null) {
                listener.onUp(event);
            }
        }
        // Falls back to the layout's own handling when the detector did not consume the event.
        return handled || super.onTouchEvent(event);
    }
}
