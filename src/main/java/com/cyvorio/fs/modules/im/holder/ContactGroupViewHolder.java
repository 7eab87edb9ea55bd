/*
 * Holds the views of one group row in the contacts list. It looks up the avatar, name, status text
 * and arrow once in the constructor so the adapter can fill them directly. It also tells the
 * expandable list base class which container ids hold group content and which hold child content.
 */
package com.cyvorio.fs.modules.im.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.expandableRecyclerView.holder.BaseViewHolder;

/**
 * 群组
 */
public class ContactGroupViewHolder extends BaseViewHolder {
	public ImageView headView;
	public TextView  nameView;
	public TextView  restStatusView;
	public ImageView arrowView;
	public ContactGroupViewHolder(Context context, View itemView, int viewType) {
		super(context, itemView, viewType);
        // All four ids must exist in the row layout; findViewById returns null for a missing id,
        // and that null would be stored in the public field.
        this.headView = (ImageView) itemView.findViewById(R.id.iv_head);
		this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
		this.restStatusView = (TextView) itemView.findViewById(R.id.tv_rest_status);
		this.arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
	}

	@Override
	public int getGroupContainerId() {
		return R.id.group;
	}

	@Override
	public int getChildContainerId() {
		return R.id.child;
	}
}
