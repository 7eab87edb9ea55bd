package com.cyvorio.fs.widgets.refreshview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A view that refreshes its content when pulled down, built on the support library's SwipeRefreshLayout.
 */
public class PullToRefreshView extends SwipeRefreshLayout {

    /**
     * Told when the user pulls the view down to refresh; setRefreshing(false) ends the refresh.
     */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public PullToRefreshView(Context context) {
        super(context);
    }

    /**
     * Inflation from XML uses this constructor. The one-argument form is for creating the view in
     * code.
     */
    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
