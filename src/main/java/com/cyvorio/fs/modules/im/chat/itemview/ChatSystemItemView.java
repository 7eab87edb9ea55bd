/*
 * Row for system notices, sharing the system-message layout with the revoke row; it runs the
 * shared header binding and then shows getDisplayText in the content view.
 */
package com.cyvorio.fs.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.im.chat.ChatOnClickListener;
import com.cyvorio.im.immessage.IMSystemMessage;
import com.cyvorio.im.immessage.IMUIMessage;

/**
 * 系统消息
 */
public class ChatSystemItemView extends BaseChatItemView<IMSystemMessage> {

    private TextView contentText;

    public ChatSystemItemView(Context context) {
        super(context);
    }

    public ChatSystemItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatSystemItemView(Context context, AttributeSet attrs, int defStyle) {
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
    public void bindMessage(final IMSystemMessage systemMessage, IMUIMessage preIMUIMessage, int position, final ChatOnClickListener listener) {
        // Header visibility follows the same ten-minute and sender rules as other rows. When a
        // system notice is the previous row, the next content row reopens its header.
        super.bindMessage(systemMessage, preIMUIMessage, position, listener);
        contentText.setText(systemMessage.getDisplayText());
    }
}
