/*
 * Common contract for wrapped chat messages: id, kind string, sender, conversation, display text
 * and the underlying EMMessage.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMMessage;

public interface IMMessage {

    abstract String getMsgId();

    public abstract String getType();

    public abstract EMMessage getMessage();

    public abstract String getConversationId();

    public String getDisplayText();

    public abstract String getFrom();

}
