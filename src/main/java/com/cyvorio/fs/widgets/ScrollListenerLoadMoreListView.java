/*
 * ListView that reports when scrolling stops with the end of the list in view, and estimates its
 * scroll offset in pixels. The constructor makes the view its own scroll listener. onScroll and
 * onScrollStateChanged compute the load-more flag, then pass events to internalScrollListener.
 * That listener forwards them to the caller's listener and records the height and top of the first
 * visible child per position. getMyScrollY turns those records into a distance for
 * OnMyScrollChangeListener.
 */
package com.cyvorio.fs.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solsabex.framework.clientlog.LogUtil;

public class ScrollListenerLoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private ScrollListenerLoadMoreListView.OnLastItemVisibleListener lastItemVisibleListener;
    private OnScrollListener scrollListener;
    /**
     * Updated on each scroll while a last-item listener exists, and checked when scrolling goes
     * idle.
     */
    private boolean lastItemVisible;

    /**
     * Height and top of the first visible child, keyed by adapter position.
     */
    private SparseArray<ItemRecod> itemRecords = new SparseArray<ItemRecod>(0);
    private int firstVisibleItem = 0;
    private OnMyScrollChangeListener myScrollChangeListener;
    private OnScrollListener internalScrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            LogUtil.e("dev_two", "firstVisibleItem"+firstVisibleItem);
            if (scrollListener != null) {
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // Stored for getMyScrollY, which sums the records for the positions before this one.
            ScrollListenerLoadMoreListView.this.firstVisibleItem = firstVisibleItem;

            if (myScrollChangeListener != null) {
                // Only the first visible child is measured, so a position is recorded only while
                // it sits at the top of the list.
                View first = view.getChildAt(0);
                if (first != null) {
                    ItemRecod itemRecod = itemRecords.get(firstVisibleItem);
                    if (itemRecod == null) {
                        itemRecod = new ItemRecod();
                    }
                    itemRecod.height = first.getHeight();
                    itemRecod.top = first.getTop();
                    // append replaces the record for a key already present, so each position keeps
                    // its latest height and top.
                    itemRecords.append(firstVisibleItem, itemRecod);
                    int scrollY = getMyScrollY();
                    myScrollChangeListener.onScrollChanged(ScrollListenerLoadMoreListView.this, scrollY);
                }
            }
        }
    };

    public ScrollListenerLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls the superclass directly because setOnScrollListener is overridden to store the
        // caller's listener instead, so outside listeners cannot displace this one.
        super.setOnScrollListener(this);
    }

    public void setOnMyScrollChangeListener(OnMyScrollChangeListener listener) {
        this.myScrollChangeListener = listener;
    }
    /**
     * Sums the recorded heights of positions before the first visible one, then subtracts its top,
     * which is zero or negative when it is partly scrolled off. Example: positions 0 and 1
     * recorded at 100 px and position 2 at top -30 give 200 + 30 = 230. Positions never recorded
     * add 0.
     */
    private int getMyScrollY(){
        int scrollY = 0;
        for (int i = 0; i < firstVisibleItem; i++) {
            ItemRecod itemRecod = itemRecords.get(i);
            if (itemRecod != null) {
                scrollY+=itemRecod.height;
            }
        }
        ItemRecod itemRecod = itemRecords.get(firstVisibleItem);
        if(itemRecod == null) {
            itemRecod = new ItemRecod();
        }
        scrollY -= itemRecod.top;
        return scrollY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The last-item callback fires only once the scroll settles, not on every scroll frame.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (lastItemVisibleListener != null && lastItemVisible) {
                lastItemVisibleListener.onLastItemVisible();
            }
        }
        if (internalScrollListener != null) {
            internalScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (lastItemVisibleListener != null) {
            // Counts as visible once the visible range reaches the second-to-last index. Example:
            // 20 items, first 15 and 4 visible give 19 >= 19, which is true; an empty list is
            // never flagged.
            lastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        }
        if (internalScrollListener != null) {
            internalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Set the listener that is notified when scrolling stops with the last item visible.
     *
     * @param l The last item visible listener.
     */
    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener l) {
        lastItemVisibleListener = l;
    }

    /**
     * Does not replace the ListView's listener; events still reach the caller's listener through
     * internalScrollListener.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        scrollListener = l;
    }


    /**
     * Same effect as setOnScrollListener.
     */
    public final void setOnMyScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    public interface OnMyScrollChangeListener {
        void onScrollChanged(View who, int distance);
    }
    /**
     * Pixel measurements of one list child taken while it was first visible; getMyScrollY
     * substitutes a zeroed record for an unrecorded position.
     */
    class ItemRecod {
        int height = 0;
        int top = 0;
    }
}
