/*
 * A command message announcing that an earlier message was withdrawn, naming it by message id. One
 * constructor builds an outgoing command for sending; the other wraps a received one.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.IMProfileFetcher;

public class IMCmdRevokeMessage extends IMCMDMessage {

    public IMCmdRevokeMessage(String to,String revokeMessageId) {
        // Passing null makes the base mark the message as the user's own before the real command
        // message is created below.
        super(null);
        message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody body = new EMCmdMessageBody("customAction");
        message.addBody(body);
        message.setTo(to);
        // getType() here is the base class value, so receivers see message_type_cmd.
        message.setAttribute("message_type", getType());
        message.setAttribute("action", "action_revoke");
        message.setAttribute("revoke_message_id", revokeMessageId);
    }

    public IMCmdRevokeMessage(EMMessage message){
        super(message);
    }

    public String getRevokeMessageId() {
        return message.getStringAttribute("revoke_message_id", "");
    }

    @Override
    public String toString() {
        return getMsgId() + "," + getType() + ",revokeMessageId=" + getRevokeMessageId();
    }

    @Override
    public String getDisplayText() {
        // The user's own revocations read "you withdrew a message"; others get the sender's
        // display name from IMProfileFetcher in front.
        return isFromMe() ? "你撤回了一条消息" : IMProfileFetcher.getInstance().getDisplayName(message.getFrom()) + "撤回了一条消息";
    }
}
