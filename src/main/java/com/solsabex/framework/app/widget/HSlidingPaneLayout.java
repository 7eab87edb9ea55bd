/*
 * Lets the user drag the first child rightward from the left edge through a ViewDragHelper that
 * captures it only on an edge drag. On release the child settles off the right side or back at 0,
 * and computeScroll drives that animation. When the helper goes idle, the child's position decides
 * whether the listener hears closed or opened. While not slideable, touches never reach the
 * helper.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds one page that the user can swipe to the right to close. When the page has slid out,
 * the listener gets onPanelClosed; when it springs back, onPanelOpened.
 */
public class HSlidingPaneLayout extends FrameLayout {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelOpened(View panel);

        void onPanelClosed(View panel);
    }

    /**
     * Fed touches by both onInterceptTouchEvent and onTouchEvent; a drag needs both.
     */
    private final ViewDragHelper dragHelper;
    private PanelSlideListener panelSlideListener;
    private boolean slideable = true;

    public HSlidingPaneLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.panelSlideListener = listener;
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return slideable && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slideable) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Claims the whole gesture so later moves reach the helper.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame moves the settling child one step, and asking again keeps the animation going
        // until it ends.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Touching the child never captures it; only onEdgeDragStarted does, so drags must
            // start at the left edge.
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            if (getChildCount() > 0) {
                dragHelper.captureChildView(getChildAt(0), pointerId);
            }
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the child between open (0) and fully off the right side (the width).
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (panelSlideListener != null && getWidth() > 0) {
                // Offset runs from 0 when open to 1 when closed: left 270 in a 1080-wide layout
                // gives 0.25.
                panelSlideListener.onPanelSlide(changedView, (float) left / getWidth());
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Closes on a rightward fling over ten times the minimum velocity or past a third of
            // the width: in a 900-wide layout, left 301 closes and left 300 springs back.
            boolean close = xvel > dragHelper.getMinVelocity() * 10 || releasedChild.getLeft() > getWidth() / 3;
            dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state != ViewDragHelper.STATE_IDLE || getChildCount() == 0 || panelSlideListener == null) {
                return;
            }
            View panel = getChildAt(0);
            // A close settles at left equal to the width, so that reads as closed and any other
            // idle place as opened.
            if (panel.getLeft() >= getWidth()) {
                panelSlideListener.onPanelClosed(panel);
            } else {
                panelSlideListener.onPanelOpened(panel);
            }
        }
    }
}
