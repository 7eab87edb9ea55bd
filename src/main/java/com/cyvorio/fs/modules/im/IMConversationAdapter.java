/*
 * Adapts a list of IMConversation objects to RecyclerView rows. It creates a ConversationItemView
 * for each row, and convert casts that view to IIMConversationItemView so the row binds its own
 * conversation and position.
 */
package com.cyvorio.fs.modules.im;

import android.view.ViewGroup;

import com.cyvorio.fs.widgets.recyclerviewadapter.BaseQuickAdapter;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseViewHolder;
import com.cyvorio.im.IMConversation;

import java.util.List;

public class IMConversationAdapter extends BaseQuickAdapter<IMConversation, BaseViewHolder> {

    public IMConversationAdapter(List<IMConversation> data) {
        super(data);
    }

    /**
     * 创建item
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;

        // The switch has only a default branch, so every viewType gets the same
        // ConversationItemView.
        switch (viewType) {
            default:
                baseViewHolder = createBaseViewHolder(new ConversationItemView(mContext));
                break;
        }

        return baseViewHolder;
    }

    /**
     * 绑定数据
     */
    @Override
    protected void convert(BaseViewHolder helper, IMConversation item) {
        ((IIMConversationItemView) helper.itemView).bindConversation(item, helper.getAdapterPosition());
    }
}
