/*
 * Contract for a chat row view: initViews finds child views once from the inflated root, and
 * bindMessage then fills them for each message.
 */
package com.cyvorio.fs.modules.im.chat.itemview;

import android.view.View;

import com.cyvorio.fs.modules.im.chat.ChatOnClickListener;
import com.cyvorio.im.immessage.IMUIMessage;

/**
 * 对话item的自定义view
 */
public interface IChatItemView<T extends IMUIMessage> {

    void initViews(View rootView);

    void bindMessage(T message, IMUIMessage preMessage, int position, ChatOnClickListener listener);

}
