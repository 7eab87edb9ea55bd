/*
 * Caches the child views of one poem grid cell, looked up once by id in the constructor so the
 * adapter can bind without repeated lookups. The casts assume the layout's views have these types,
 * and setTag(this) lets code holding only the item view get back its holder.
 */
package com.cyvorio.fs.modules.publish.poem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.ImagePicker.views.CheckView;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseViewHolder;

public class ClockInGridPoemHolder extends BaseViewHolder {

    public TextView mViewName;
    public TextView mViewAuthor;
    public View mViewRlPosition;
    public CheckView mViewPosition;
    public ImageView mViewCover;
    public ImageView mViewPlayIcon;

    public ClockInGridPoemHolder(View itemView) {
        super(itemView);
        mViewName = (TextView) itemView.findViewById(R.id.tv_name);
        mViewAuthor = (TextView) itemView.findViewById(R.id.tv_author);
        // The adapter attaches the row-click listener to this container rather than to
        // mViewPosition itself.
        mViewRlPosition = itemView.findViewById(R.id.rl_position);
        mViewPosition = (CheckView) itemView.findViewById(R.id.tv_position);
        mViewCover = (ImageView) itemView.findViewById(R.id.iv_cover);
        mViewPlayIcon = (ImageView) itemView.findViewById(R.id.iv_play_icon);
        itemView.setTag(this);
    }
}
