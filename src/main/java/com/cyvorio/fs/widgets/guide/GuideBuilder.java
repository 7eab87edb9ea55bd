/*
 * Dismisses a guide overlay. It holds the mask view and removes it from its parent either on a
 * click, when dismissOnClick is set, or on a touch inside the highlight. After removal it notifies
 * the listener with the tag and then clears its references, so a dismissed builder no longer holds
 * a mask.
 */
package com.cyvorio.fs.widgets.guide;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class GuideBuilder implements View.OnClickListener, View.OnTouchListener {

    boolean dismissOnClick;
    GuideMaskView maskView;
    private List<GuideComponent> components;
    private OnVisibleChangeListener visibleChangeListener;
    private boolean visible;
    private String tag;

    public void dismiss() {
        if (null != maskView) {
            visible = false;
            final ViewGroup parent = (ViewGroup) maskView.getParent();
            if (null != parent) {
                parent.removeView(maskView);
                // The listener is called before reset, which nulls it; if the mask has no parent,
                // only the visible flag changes.
                if (null != visibleChangeListener) {
                    visibleChangeListener.onVisibleChanged(tag);
                }
                reset();
            }
        }
    }

    private void reset() {
        components = null;
        visibleChangeListener = null;
        maskView.removeAllViews();
        maskView = null;
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this,v);
        if (dismissOnClick) {
            dismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (null != maskView && maskView.isInsideHighlight(event.getRawX(), event.getRawY())) {
            dismiss();
        }
        // Returning false leaves the touch unconsumed, so click handling still runs and onClick
        // can also fire.
        return false;
    }

    public interface OnVisibleChangeListener {
        void onVisibleChanged(String tag);
    }
}
