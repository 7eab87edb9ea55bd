/*
 * A clickable overlay that shows a centred ProgressBar while visible, taking the touches meant for
 * the content below.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.solsabex.framework.app.fragment.BaseUIFragment;

/**
 * Shown over a fragment's content while its data loads.
 */
public class LoadingView extends FrameLayout {

    private BaseUIFragment<?> fragment;

    public LoadingView(Context context) {
        super(context);
        setClickable(true);
    }

    public void setBaseUIFragment(BaseUIFragment<?> fragment) {
        this.fragment = fragment;
    }

    public BaseUIFragment<?> getBaseUIFragment() {
        return fragment;
    }

    public void showLoading() {
        showLoading(null);
    }

    /**
     * The text argument is not displayed.
     */
    public void showLoading(String text) {
        // The ProgressBar is added on the first call only. Later calls just make the overlay
        // visible again.
        if (getChildCount() == 0) {
            addView(new ProgressBar(getContext()), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        setVisibility(VISIBLE);
    }
}
