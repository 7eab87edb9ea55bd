/*
 * Wraps a command-type Hyphenate chat message behind the IMMessage interface. The constructor
 * decides once whether the current user sent it, and the getters read straight from the wrapped
 * EMMessage. Subclasses may pass null and then assign message themselves.
 */
package com.cyvorio.im.immessage;

import com.solsabex.framework.utils.BaseApp;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.IMService;

public class IMCMDMessage implements IMMessage {
    /**
     * Set only in the constructor: true for a null message, which marks one being built locally
     * for sending.
     */
    private boolean fromMe;
    protected EMMessage message;

    public IMCMDMessage(EMMessage message) {
        this.message = message;
        if (message == null) {
            fromMe = true;
        } else {
            // The IM service is fetched by the "service_im" name from the application context to
            // learn the signed-in user name.
            IMService imService = (IMService) BaseApp.getAppContext().getSystemService("service_im");
            // Messages whose sender equals the service's current user name are also the user's
            // own.
            if (message.getFrom().equals(imService.getCurrentUserName())) {
                fromMe = true;
            }
        }
    }

    @Override
    public String getMsgId() {
        return message.getMsgId();
    }

    @Override
    public String getFrom() {
        return message.getFrom();
    }

    public boolean isFromMe() {
        return fromMe;
    }

    @Override
    public String getType() {
        return "message_type_cmd";
    }

    @Override
    public EMMessage getMessage() {
        return message;
    }

    @Override
    public String getConversationId() {
        return message.conversationId();
    }

    public String getAction() {
        // Empty string when the message carries no action attribute.
        return message.getStringAttribute("action", "");
    }

    @Override
    public String getDisplayText() {
        // The base command has no text of its own; IMCmdRevokeMessage overrides this.
        return null;
    }
}
