/*
 * Renders a chat row for a message whose type the chat cannot show. It reuses the base row's
 * header, avatar and long-press handling and inflates the left-side unknown-message layout. After
 * the base bind, it loads the sender's avatar only when the base has left both the top layout and
 * the avatar visible.
 */
package com.cyvorio.fs.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.im.chat.ChatOnClickListener;
import com.cyvorio.im.IMProfileFetcher;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMUnkownMessage;

public class ChatUnkownRightItemView extends BaseChatItemView<IMUnkownMessage> {

    public ChatUnkownRightItemView(Context context) {
        super(context);
    }

    public ChatUnkownRightItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatUnkownRightItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.im_layout_chat_item_unkown_left;
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        // The whole row takes the long press (delete) that the base bind attaches.
        this.contentView = contentView;
    }

    @Override
    public void bindMessage(final IMUnkownMessage message, IMUIMessage uiMessage, final int position, final ChatOnClickListener listener) {
        super.bindMessage(message, uiMessage, position, listener);
        // The avatar fetch is skipped whenever the base bind has hidden the header or the avatar,
        // so rows without a visible avatar start no image load.
        if(topLayout.getVisibility()== View.VISIBLE&&avatarView.getVisibility()==View.VISIBLE){
                IMProfileFetcher.getInstance().loadAvatar(message.getFrom(),avatarView, R.drawable.user_default_student_icon);
        }
    }

}
