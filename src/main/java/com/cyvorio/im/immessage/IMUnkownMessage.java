/*
 * Fallback wrapper for messages with no recognised type; it shows a placeholder or, when revoked,
 * the withdrawal notice, and its toString carries only the id and type.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.IMProfileFetcher;

public class IMUnkownMessage extends IMUIMessage {

    public IMUnkownMessage(EMMessage message) {
        super(message);
    }

    @Override
    public String getType() {
        return "message_type_unknown";
    }

    @Override
    public String getDisplayText() {
        return isRevoked() ? isFromMe() ? "你撤回了一条消息" : IMProfileFetcher.getInstance().getDisplayName(getFrom()) + "撤回了一条消息" : "[未知类型消息]";
    }

    @Override
    public String toString() {
        return getMsgId() + "," + getType();
    }

}
