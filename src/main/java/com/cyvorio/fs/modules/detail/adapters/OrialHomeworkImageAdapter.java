/*
 * Recycler adapter that renders every item in the oral homework image layout. Each row is bound by
 * an OrialHomeworkImageViewHolder built from this adapter and the inflated view. The base class
 * calls newViewHolder, which forwards to the typed createViewHolder.
 */
package com.cyvorio.fs.modules.detail.adapters;

import android.view.View;

import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.detail.viewholder.OrialHomeworkImageViewHolder;
import com.cyvorio.fs.modules.messages.adapters.BaseViewHolder;
import com.cyvorio.fs.modules.messages.adapters.MyRecyclerBaseAdapter;
import com.cyvorio.fs.modules.messages.interfaces.LifeCircleContext;

import java.util.List;

public class OrialHomeworkImageAdapter extends MyRecyclerBaseAdapter {
    public OrialHomeworkImageAdapter(LifeCircleContext context, List datas) {
        super(context, datas);
    }

    @Override
    protected int getItemLayout(int position) {
        return R.layout.adapter_item_oria_image;
    }

    public OrialHomeworkImageViewHolder createViewHolder(View view) {
        return new OrialHomeworkImageViewHolder(this, view);
    }

    @Override
    public BaseViewHolder newViewHolder(View convertView) {
        return createViewHolder(convertView);
    }
}
