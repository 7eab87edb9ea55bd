/*
 * Contract for a row view that displays one conversation at a given list position.
 */
package com.cyvorio.fs.modules.im;

import com.cyvorio.im.IMConversation;

/**
 * 会话项
 */
interface IIMConversationItemView {
    void bindConversation(IMConversation conversation, int position);
}
