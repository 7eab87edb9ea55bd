package com.cyvorio.fs.widgets.dynamicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A grid that does not scroll: all the adapter's views, in rows of equal columns, as tall as
 * they need, so it can sit inside a scrolling page or a list row.
 */
public class DynamicGridView extends LinearLayout {
    private OnItemClickListener onItemClickListener;

    public DynamicGridView(Context context) {
        this(context, null);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Rebuilds the grid from the adapter with the given number of columns. */
    public void setAdapter(BaseAdapter adapter, int numColumns) {
        // The old rows go first, so repeated calls replace the grid rather than add to it.
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every numColumns items start a new row; numColumns must be above zero. For example,
            // 7 items in 3 columns give rows of 3, 3 and 1.
            if (i % numColumns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                // The weight sum is numColumns, so cells in a short last row keep the width of
                // cells in a full row instead of stretching.
                row.setWeightSum(numColumns);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // Nothing is recycled: each rebuild makes every item view anew.
            final View item = adapter.getView(i, null, row);
            final int position = i;
            final long id = adapter.getItemId(i);
            // Replaces any click listener the adapter set on the item view.
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(DynamicGridView.this, item, position, id);
                    }
                }
            });
            // Width 0 with weight 1 gives each cell an equal share of the row.
            row.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View parent, View view, int position, long id);
    }
}
