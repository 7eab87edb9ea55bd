/*
 * Shared binding for text message rows. It makes the text view the long-press target and, after
 * the base bind, loads an avatar whenever the header shows. Subclasses supply the layout through
 * getLayout, set fromSelf first and fill in the text after calling this bindMessage.
 */
package com.cyvorio.fs.modules.im.chat.itemview;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.im.chat.ChatOnClickListener;
import com.cyvorio.fs.xutils.Utils;
import com.cyvorio.im.IMProfileFetcher;
import com.cyvorio.im.immessage.IMTxtMessage;
import com.cyvorio.im.immessage.IMUIMessage;

public abstract class ChatTxtBaseItemView extends BaseChatItemView<IMTxtMessage> {

    protected TextView messageText;

    /**
     * Reached from the base constructor through getLayoutRes, so it must return a constant.
     */
    public abstract @LayoutRes
    int getLayout();

    public ChatTxtBaseItemView(Context context) {
        super(context);
    }

    public ChatTxtBaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatTxtBaseItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutRes() {
        return getLayout();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        messageText = (TextView) rootView.findViewById(R.id.tv_message_content);
    }

    @Override
    public void bindMessage(final IMTxtMessage imTxtMessage, IMUIMessage preIMUIMessage, int position, final ChatOnClickListener listener) {
        // Set before super.bindMessage, which attaches the long press to contentView.
        contentView = messageText;
        super.bindMessage(imTxtMessage, preIMUIMessage, position, listener);
        // Uses the same avatar choice as image rows. When fromSelf is true it loads the login
        // user's head URL with the user-type placeholder; otherwise it loads the sender's avatar
        // with the student icon.
        if (topLayout.getVisibility() == View.VISIBLE) {
            if (avatarView.getVisibility() == View.VISIBLE) {
                if (fromSelf) {
                    ImageFetcher.getInstance().loadImage(Utils.getLoginUser().headUrl, new RoundDisplayer(avatarView), defaultAvatarRes);
                } else {
                    IMProfileFetcher.getInstance().loadAvatar(imTxtMessage.getFrom(), avatarView, R.drawable.user_default_student_icon);
                }
            }
        }
    }

}
