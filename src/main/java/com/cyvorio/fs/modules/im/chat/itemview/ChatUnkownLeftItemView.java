/*
 * Row for messages of an unrecognised type, using its own left-side layout. The whole inflated
 * root is the long-press target, and after the shared header binding the row loads an avatar when
 * the header shows.
 */
package com.cyvorio.fs.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.im.chat.ChatOnClickListener;
import com.cyvorio.fs.xutils.Utils;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMUnkownMessage;

/**
 * 未知消息
 */
public class ChatUnkownLeftItemView extends BaseChatItemView<IMUnkownMessage> {

    public ChatUnkownLeftItemView(Context context) {
        super(context);
    }

    public ChatUnkownLeftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatUnkownLeftItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        // The whole row takes the long press (delete) that the base bind attaches.
        this.contentView = rootView;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.im_layout_chat_item_unkown_left;
    }

    @Override
    public void bindMessage(final IMUnkownMessage imMessage, IMUIMessage preIMUIMessage, int position, ChatOnClickListener listener) {
        // Nothing in this class sets fromSelf, so it keeps its default of false and a long press
        // reports the message as not from self.
        super.bindMessage(imMessage, preIMUIMessage, position, listener);

        // The avatar loads only when both the header and the avatar are visible, from the login
        // user's head URL with defaultAvatarRes as the placeholder.
        if (topLayout.getVisibility() == View.VISIBLE) {
            if (avatarView.getVisibility() == View.VISIBLE) {
                ImageFetcher.getInstance().loadImage(Utils.getLoginUser().headUrl, new RoundDisplayer(avatarView), defaultAvatarRes);
            }
        }
    }
}
