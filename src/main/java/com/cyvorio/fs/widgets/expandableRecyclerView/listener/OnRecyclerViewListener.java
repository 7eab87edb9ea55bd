package com.cyvorio.fs.widgets.expandableRecyclerView.listener;

import android.view.View;

/**
 * Groups the click and long-click callback interfaces for rows; child callbacks carry group, child
 * and flat positions, while group callbacks carry no child index.
 */
public interface OnRecyclerViewListener {

    interface OnItemClickListener{
        void onChildItemClick(int groupPosition, int childPosition, int flatPosition, View v);
        void onGroupItemClick(int groupPosition, int flatPosition, View v);
    }
    interface OnItemLongClickListener{
        void onChildItemLongClick(int groupPosition, int childPosition, int flatPosition, View v);
        void onGroupItemLongClick(int groupPosition, int flatPosition, View v);
    }

}
