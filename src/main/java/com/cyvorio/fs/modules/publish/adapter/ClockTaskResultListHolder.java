/*
 * Caches the progress bar, title, description, time and bottom-line views of one task-result row.
 * The fields are public so ClockTaskResultListAdapter can set them directly on each bind.
 */
package com.cyvorio.fs.modules.publish.adapter;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.ColorProgressBar;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseViewHolder;

public class ClockTaskResultListHolder extends BaseViewHolder {

    public ColorProgressBar mItemProgressBar;

    public TextView mItemTitle;

    public TextView mItemDesc;

    public TextView mItemTime;

    public View mItemBottomLine;

    public ClockTaskResultListHolder(View itemView) {
        super(itemView);
        // The cast means the pb_task view in the row layout must be a ColorProgressBar.
        mItemProgressBar = (ColorProgressBar) itemView.findViewById(R.id.pb_task);
        mItemTitle = (TextView) itemView.findViewById(R.id.tv_title);
        mItemDesc = (TextView) itemView.findViewById(R.id.tv_desc);
        mItemTime = (TextView) itemView.findViewById(R.id.tv_time);
        mItemBottomLine = itemView.findViewById(R.id.view_bottom_line);
    }
}
