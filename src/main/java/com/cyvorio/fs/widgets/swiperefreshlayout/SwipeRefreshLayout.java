package com.cyvorio.fs.widgets.swiperefreshlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pull-down refresh layout: the support library's SwipeRefreshLayout (its OnRefreshListener,
 * setRefreshing and setEnabled), under the name the layouts use.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    /**
     * This class shares its simple name with the support class, so the import decides which one a
     * file gets.
     */
    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
