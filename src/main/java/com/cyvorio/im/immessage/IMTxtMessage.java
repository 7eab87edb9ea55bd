/*
 * A plain text chat message whose text lives in the text attribute rather than in the message
 * body.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.IMProfileFetcher;

public class IMTxtMessage extends IMUIMessage {

    public IMTxtMessage(EMMessage message) {
        super(message);
    }

    public IMTxtMessage(String to, String text) {
        super(null);
        // The body is the fixed "0" shared by all these carriers, so the real text must be read
        // through getText or the attribute.
        message = EMMessage.createTxtSendMessage("0", to);
        message.setAttribute("message_type", getType());
        message.setAttribute("text", text);
    }

    public String getText() {
        return message.getStringAttribute("text", "");
    }

    @Override
    public String getType() {
        return "message_type_txt";
    }

    @Override
    public String getDisplayText() {
        // Shows the withdrawal notice when revoked, otherwise the text attribute, which is empty
        // if absent.
        return isRevoked() ? isFromMe() ? "你撤回了一条消息" : IMProfileFetcher.getInstance().getDisplayName(getFrom()) + "撤回了一条消息" : message.getStringAttribute("text", "");
    }

    @Override
    public String toString() {
        return getMsgId() + "," + getType() + "," + getText();
    }
}
