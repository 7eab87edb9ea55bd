/*
 * Row shown in place of a revoked message, reusing the system-message layout. After the shared
 * header binding it fills the single text view. For the user's own revoke it sets a fixed
 * sentence; for others it hands the sender and the revoke suffix to IMProfileFetcher.setNameText.
 */
package com.cyvorio.fs.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.im.chat.ChatOnClickListener;
import com.cyvorio.im.IMProfileFetcher;
import com.cyvorio.im.immessage.IMUIMessage;

/**
 * 撤回消息
 */
public class ChatRevokeItemView extends BaseChatItemView<IMUIMessage> {

    private TextView contentText;

    public ChatRevokeItemView(Context context) {
        super(context);
    }

    public ChatRevokeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRevokeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        contentText = (TextView) rootView.findViewById(R.id.tv_message_content);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.im_layout_chat_item_system;
    }

    @Override
    public void bindMessage(final IMUIMessage imMessage, IMUIMessage preIMUIMessage, int position, ChatOnClickListener listener) {
        super.bindMessage(imMessage, preIMUIMessage, position, listener);

        // The text is chosen by isFromMe on the message, not by fromSelf, which this view never
        // sets.
        if (imMessage.isFromMe()) {
            contentText.setText("你撤回了一条消息");
        } else {
            // The arguments are the sender, an empty prefix, the revoke suffix and a fallback
            // string, in the order setNameText takes them here.
            IMProfileFetcher.getInstance().setNameText(imMessage.getFrom(), contentText, "", "撤回了一条消息", "xxx");
        }
    }
}
