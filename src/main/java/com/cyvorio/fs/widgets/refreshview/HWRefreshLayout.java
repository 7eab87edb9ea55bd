package com.cyvorio.fs.widgets.refreshview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The refresh layout of the clock-in detail pages: a PullToRefreshView around their list.
 */
public class HWRefreshLayout extends PullToRefreshView {

    public HWRefreshLayout(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this two-argument constructor.
     */
    public HWRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
