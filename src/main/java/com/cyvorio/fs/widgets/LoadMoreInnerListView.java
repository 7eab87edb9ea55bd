/*
 * Calls a listener when scrolling comes to rest with the list within one item of its end. onScroll
 * records whether the end is in view, and onScrollStateChanged reads that record when the scroll
 * state turns idle.
 */
package com.cyvorio.fs.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.cyvorio.fs.widgets.headviewpager.InnerListView;

public class LoadMoreInnerListView extends InnerListView {
    private boolean lastItemVisible;

    public LoadMoreInnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // This fires each time scrolling settles near the end, so the listener can be called again
        // without any new items arriving.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && this.lastItemListener != null) {
            if (this.lastItemVisible) {
                this.lastItemListener.onLastItemVisible();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // The flag is only updated while a listener is set, so it stays at its last value
        // otherwise.
        if (this.lastItemListener != null) {
            this.lastItemVisible = false;
            if (totalItemCount > 0
                    && firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                this.lastItemVisible = true;
            }
        }
    }

    public interface OnLastItemVisibleListener {
        public void onLastItemVisible();
    }

    private OnLastItemVisibleListener lastItemListener;

    public final void setOnLastItemVisibleListener(
            OnLastItemVisibleListener listener) {
        this.lastItemListener = listener;
    }

}
