/*
 * Adapts a list of MessageBean rows into three row kinds, chosen by each bean's type field: 0 is
 * the pending count, 1 the notice body and 2 the footer. getItemType reads that type,
 * getLayoutResId maps it to a layout and createViewHolder builds the matching holder over the
 * inflated view. The showHeader flag and the item click listener are stored at construction and
 * passed only to body holders.
 */
package com.cyvorio.fs.modules.messages.adapters;

import android.view.View;

import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.messages.beans.MessageBean;
import com.cyvorio.fs.modules.messages.interfaces.LifeCircleContext;
import com.cyvorio.fs.modules.messages.interfaces.MessageOnItemViewClickListener;
import com.cyvorio.fs.modules.messages.viewholders.MessageBodyVH;
import com.cyvorio.fs.modules.messages.viewholders.MessageFooterVH;
import com.cyvorio.fs.modules.messages.viewholders.MessagePenddingVH;

import java.util.List;

public class MessageAdapter extends MyMutiCommBaseAdapter<MessageBean> {

    private boolean showHeader = false;

    private MessageOnItemViewClickListener itemClickListener;


    public MessageAdapter(LifeCircleContext context, boolean showHeader, List<MessageBean> data,
                          MessageOnItemViewClickListener itemClickListener) {
        super(context, data);
        this.showHeader = showHeader;
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected int getItemType(int position) {
        // The row kind comes straight from the bean; the pending and footer beans set type 0 and 2
        // in their constructors, so the list contents decide each layout.
        return getData().get(position).type;
    }

    @Override
    protected int getLayoutTypeCount() {
        // Three view kinds, matching the type values 0 to 2 handled below.
        return 3;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        // Starts from the body layout, so any type outside 0 to 2 falls back to it.
        int layoutId = R.layout.adapter_message_body;

        if (viewType == 0) {
            layoutId = R.layout.adapter_message_pendding;
        } else if (viewType == 1) {
            layoutId = R.layout.adapter_message_body;
        } else if (viewType == 2) {
            layoutId = R.layout.adapter_message_footer;
        }
        return layoutId;
    }

    @Override
    public BaseViewHolder createViewHolder(int itemType, View convertView) {
        BaseViewHolder baseViewHolder = null;

        // An unknown type returns null here, unlike getLayoutResId, which falls back to the body
        // layout.
        if (itemType == 0) {
            baseViewHolder = new MessagePenddingVH(this, convertView);
        } else if (itemType == 1) {
            baseViewHolder = new MessageBodyVH(this, showHeader, convertView, itemClickListener);
        } else if (itemType == 2) {
            baseViewHolder = new MessageFooterVH(this, convertView);
        }
        return baseViewHolder;
    }
}
