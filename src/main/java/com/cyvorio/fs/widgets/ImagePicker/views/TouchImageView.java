/*
 * Zooms by setting the view's own scale and pivot, so the whole view grows around the touch point.
 * Every touch goes to both a scale detector and a gesture detector. Pinches multiply the current
 * scale, double taps toggle it, and both paths clamp the result through zoomTo. The outside
 * listener gets the first say on double taps.
 */
package com.cyvorio.fs.widgets.ImagePicker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image of the preview that zooms: pinch between 1x and 4x, double tap toggles 1x and 2x.
 * Taps also go to the listener given in setOnDoubleTapListener.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private GestureDetector.OnDoubleTapListener doubleTapListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null && doubleTapListener.onDoubleTap(e)) {
                    return true;
                }
                // Any scale above 1 goes back to 1, otherwise the view zooms to 2. After a pinch
                // to 3x, a double tap resets it to 1x.
                zoomTo(getScaleX() > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Without a listener, single taps are not consumed.
                return doubleTapListener != null && doubleTapListener.onSingleTapConfirmed(e);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getScaleX() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        doubleTapListener = listener;
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // Clamps the scale to the range 1 to 4. A scale of 3x times a factor of 1.5 gives 4.5,
        // which is stored as 4.
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        setPivotX(focusX);
        setPivotY(focusY);
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // The event is always claimed, so both detectors keep receiving the rest of the gesture.
        return true;
    }
}
