/*
 * A clickable overlay that, when asked, becomes visible with one centred hint line. Because it is
 * clickable, it takes the touches meant for the content below.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;

/**
 * Shown over a fragment's content when there is nothing to show or the network failed.
 */
public class EmptyView extends FrameLayout {

    private BaseUIFragment<?> fragment;
    private TextView hintView;

    public EmptyView(Context context) {
        super(context);
        setClickable(true);
    }

    public void setBaseUIFragment(BaseUIFragment<?> fragment) {
        this.fragment = fragment;
    }

    public BaseUIFragment<?> getBaseUIFragment() {
        return fragment;
    }

    public void showEmpty(String message, String clickMessage) {
        // The click message is shown when given; otherwise the plain message is shown.
        showHint(clickMessage != null ? clickMessage : message);
    }

    public void showNoNetwork() {
        // Shows the overlay with no hint text.
        showHint(null);
    }

    private void showHint(String hint) {
        // The hint TextView is made on first use and reused afterwards.
        if (hintView == null) {
            hintView = new TextView(getContext());
            addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        hintView.setText(hint);
        setVisibility(VISIBLE);
    }
}
