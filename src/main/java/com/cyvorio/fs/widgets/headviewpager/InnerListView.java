/*
 * A ListView that registers itself as its own scroll listener in the constructor, with empty
 * callbacks for subclasses to fill in. Calling setOnScrollListener elsewhere replaces that
 * registration.
 */
package com.cyvorio.fs.widgets.headviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that listens to its own scrolling; subclasses override onScroll/onScrollStateChanged.
 */
public class InnerListView extends ListView implements AbsListView.OnScrollListener {

    public InnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
