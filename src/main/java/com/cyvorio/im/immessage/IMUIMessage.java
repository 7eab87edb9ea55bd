/*
 * Base for chat messages shown in conversations. It wraps an EMMessage and keeps app-level state
 * such as progress and the revoked flag in its attributes. The constructor works out once whether
 * the current user sent the message. Setters that change state save the message back through the
 * SDK chat manager so the change persists locally.
 */
package com.cyvorio.im.immessage;

import com.solsabex.framework.utils.BaseApp;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.IMService;

import java.io.Serializable;

public abstract class IMUIMessage implements IMMessage, Serializable {

    protected EMMessage message;
    /**
     * True when built with a null message, which marks an outgoing one under construction, or when
     * the sender matches the service's current user name.
     */
    protected boolean fromMe;

    public IMUIMessage(EMMessage message) {
        this.message = message;
        // Subclass send constructors pass null and assign message afterwards, so no getter may run
        // before that assignment.
        if (message == null) {
            fromMe = true;
        } else {
            IMService imService = (IMService) BaseApp.getAppContext().getSystemService("service_im");
            if (message.getFrom().equals(imService.getCurrentUserName())) {
                fromMe = true;
            }
        }
    }

    @Override
    public String getType() {
        return "message_type_unknown";
    }

    @Override
    public String getMsgId() {
        return message.getMsgId();
    }

    public long getTime() {
        return message.getMsgTime();
    }

    @Override
    public String getFrom() {
        return message.getFrom();
    }

    public String getTo() {
        return message.getTo();
    }

    public String getProgress() {
        return message.getStringAttribute("progress", "");
    }

    public String getStatusCode() {
        EMMessage.Status status = message.status();
        // Maps the SDK status to a code: CREATE gives 0, SUCCESS 1 and FAIL 2; any other status
        // keeps the default 0.
        String statusCode = "0";
        switch (status) {
            case CREATE:
                statusCode = "0";
                break;
            case SUCCESS:
                statusCode = "1";
                break;
            case FAIL:
                statusCode = "2";
                break;
        }
        return statusCode;
    }

    public void setProgress(int progress) {
        // Progress is stored as a string, so 42 becomes "42", and getProgress reads it back.
        message.setAttribute("progress", "" + progress);
        EMClient.getInstance().chatManager().saveMessage(message);
    }

    public void setStatus(EMMessage.Status status) {
        message.setStatus(status);
        EMClient.getInstance().chatManager().saveMessage(message);
    }

    @Override
    public String getConversationId() {
        return message.conversationId();
    }

    public boolean isAcked() {
        return message.isAcked();
    }

    public boolean isRevoked() {
        // Defaults to false until revoke sets the attribute on the message.
        return message.getBooleanAttribute("is_revoked", false);
    }

    @Override
    public EMMessage getMessage() {
        return message;
    }

    @Override
    public String getDisplayText() {
        return "";
    }

    /**
     * Static, so a raw EMMessage can be marked without wrapping it; afterwards isRevoked is true
     * for any wrapper of that message.
     */
    public static void revoke(EMMessage message) {
        message.setAttribute("is_revoked", true);
        EMClient.getInstance().chatManager().saveMessage(message);
    }

    public boolean isFromMe() {
        return fromMe;
    }
}
