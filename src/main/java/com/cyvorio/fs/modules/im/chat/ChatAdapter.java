/*
 * Shows a chat conversation in a RecyclerView with one row type per message kind and side.
 * onCreateDefViewHolder turns a view type number into a chat item view. convert then binds each
 * row's message together with the message just before it, plus the click listener given to the
 * constructor. Both this adapter and its base read the same list, so rows and previous-message
 * lookups stay in step.
 */
package com.cyvorio.fs.modules.im.chat;

import android.view.ViewGroup;

import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.fs.modules.im.ChatMessageItem;
import com.cyvorio.fs.modules.im.chat.itemview.BaseChatItemView;
import com.cyvorio.fs.modules.im.chat.itemview.ChatImageLeftItemView;
import com.cyvorio.fs.modules.im.chat.itemview.ChatImageRightItemView;
import com.cyvorio.fs.modules.im.chat.itemview.ChatRevokeItemView;
import com.cyvorio.fs.modules.im.chat.itemview.ChatSystemItemView;
import com.cyvorio.fs.modules.im.chat.itemview.ChatTxtLeftItemView;
import com.cyvorio.fs.modules.im.chat.itemview.ChatTxtRightItemView;
import com.cyvorio.fs.modules.im.chat.itemview.ChatUnkownLeftItemView;
import com.cyvorio.fs.modules.im.chat.itemview.ChatUnkownRightItemView;
import com.cyvorio.fs.modules.im.chat.itemview.ChatVideoLeftItemView;
import com.cyvorio.fs.modules.im.chat.itemview.ChatVideoRightItemView;
import com.cyvorio.fs.modules.im.chat.itemview.ChatVoiceLeftItemView;
import com.cyvorio.fs.modules.im.chat.itemview.ChatVoiceRightItemView;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseMultiItemQuickAdapter;
import com.cyvorio.fs.widgets.recyclerviewadapter.BaseViewHolder;

import java.util.List;

public class ChatAdapter extends BaseMultiItemQuickAdapter<ChatMessageItem, BaseViewHolder> {
    private static final String TAG = ChatAdapter.class.getSimpleName();
    /**
     * The list passed to the base adapter, kept so convert can fetch the message before the
     * current row.
     */
    private List<ChatMessageItem> mData;
    /**
     * Handed to every bound row so taps, long presses and actions reach the hosting screen.
     */
    private ChatOnClickListener mChatOnClickLongClick;


    public ChatAdapter(List<ChatMessageItem> data, ChatOnClickListener chatLongClick) {
        super(data);

        mData = data;
        mChatOnClickLongClick = chatLongClick;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int viewType) {
        LogUtil.d(TAG, " onCreateDefViewHolder --> viewType" + viewType);
        BaseViewHolder baseViewHolder = null;

        switch (viewType) {
            case -1:
                baseViewHolder = createBaseViewHolder(new ChatUnkownLeftItemView(mContext));
                break;

            case -2:
                baseViewHolder = createBaseViewHolder(new ChatUnkownRightItemView(mContext));
                break;

            case 1:
                baseViewHolder = createBaseViewHolder(new ChatTxtLeftItemView(mContext));
                break;

            case 2:
                baseViewHolder = createBaseViewHolder(new ChatTxtRightItemView(mContext));
                break;

            case 3:
                baseViewHolder = createBaseViewHolder(new ChatImageLeftItemView(mContext));
                break;

            case 4:
                baseViewHolder = createBaseViewHolder(new ChatImageRightItemView(mContext));
                break;

            case 5:
                baseViewHolder = createBaseViewHolder(new ChatVoiceLeftItemView(mContext));
                break;

            case 6:
                baseViewHolder = createBaseViewHolder(new ChatVoiceRightItemView(mContext));
                break;

            case 7:
                baseViewHolder = createBaseViewHolder(new ChatVideoLeftItemView(mContext));
                break;

            case 8:
                baseViewHolder = createBaseViewHolder(new ChatVideoRightItemView(mContext));
                break;

            case 9:
                baseViewHolder = createBaseViewHolder(new ChatSystemItemView(mContext));
                break;

            case 10:
                baseViewHolder = createBaseViewHolder(new ChatSystemItemView(mContext));
                break;

            case 11:
                baseViewHolder = createBaseViewHolder(new ChatRevokeItemView(mContext));
                break;

            default:
                //未知消息
                baseViewHolder = createBaseViewHolder(new ChatUnkownRightItemView(mContext));
                break;

        }

        return baseViewHolder;
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatMessageItem item) {
        LogUtil.d(TAG, " convert --> position" + helper.getLayoutPosition());
        if (helper.getLayoutPosition() == 0) {
            ((BaseChatItemView) helper.itemView).bindMessage(item.getMessage(), null, helper.getLayoutPosition(), mChatOnClickLongClick);
        } else {
            ((BaseChatItemView) helper.itemView).bindMessage(item.getMessage(), mData.get(helper.getLayoutPosition() - 1).getMessage(), helper.getLayoutPosition(), mChatOnClickLongClick);
        }
    }


}
