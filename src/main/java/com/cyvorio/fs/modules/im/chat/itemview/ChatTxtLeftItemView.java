/*
 * Left-side text row for messages from others, using the left text layout and showing the message
 * text after the shared binding.
 */
package com.cyvorio.fs.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.im.chat.ChatOnClickListener;
import com.cyvorio.im.immessage.IMTxtMessage;
import com.cyvorio.im.immessage.IMUIMessage;

/**
 * 左侧消息
 */
public class ChatTxtLeftItemView extends ChatTxtBaseItemView {

    public ChatTxtLeftItemView(Context context) {
        super(context);
    }

    public ChatTxtLeftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatTxtLeftItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayout() {
        return R.layout.im_layout_chat_item_text_left;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
    }

    @Override
    public void bindMessage(final IMTxtMessage imTxtMessage, IMUIMessage preIMUIMessage, int position, final ChatOnClickListener listener) {
        // Cleared before the base bind so the avatar comes from the sender's profile and a long
        // press reports fromSelf as false.
        fromSelf = false;
        super.bindMessage(imTxtMessage, preIMUIMessage, position, listener);
        // The text is set after super.bindMessage; the string concatenation turns whatever getText
        // returns into a String.
        messageText.setText("" + imTxtMessage.getText());
    }
}
