/*
 * List adapter for oral-work submissions (OralWorkCommitParentBean items). Every row uses one
 * layout. Each row's holder is an OralWorkDetailCommViewHolder built from this adapter, the row
 * view, the current work id and the creator-action listener. The work id is handed to each holder
 * when it is built, so call setWorkId before rows are created; holders that already exist keep the
 * value they were given.
 */
package com.cyvorio.fs.modules.detail.adapters;

import android.view.View;

import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.detail.beans.OralWorkCommitParentBean;
import com.cyvorio.fs.modules.detail.viewholder.OralWorkDetailCommViewHolder;
import com.cyvorio.fs.modules.messages.adapters.BaseViewHolder;
import com.cyvorio.fs.modules.messages.adapters.MyListBaseAdapter;
import com.cyvorio.fs.modules.messages.interfaces.LifeCircleContext;

import java.util.List;

public class OralWorkParentItemAdapter extends MyListBaseAdapter {

	private long workId;
	private OralWorkDetailCommViewHolder.OnCreaterActionListener listener;

	public OralWorkParentItemAdapter(LifeCircleContext context, List<OralWorkCommitParentBean> datas, OralWorkDetailCommViewHolder.OnCreaterActionListener listener) {

		super(context, datas);

		workId = workId;
		this.listener = listener;
	}

	public void setWorkId(long workId) {

		this.workId = workId;
	}

	@Override
	protected int getItemLayout(int position) {
		return R.layout.adapter_item_oral_work;
	}

	/**
	 * Returns the concrete holder type; the BaseViewHolder override below forwards to it.
	 */
	public OralWorkDetailCommViewHolder createViewHolder2(View view) {

		return new OralWorkDetailCommViewHolder(this, view, workId, listener);
	}

	@Override
	public BaseViewHolder createViewHolder(View convertView) {
		return createViewHolder2(convertView);
	}
}
