/*
 * Base for system notices: it fixes the kind to message_type_system and builds toString from the
 * id, the kind and a summary each subclass supplies.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMMessage;

public abstract class IMSystemMessage extends IMUIMessage {

    public IMSystemMessage(EMMessage message) {
        super(message);
    }

    @Override
    public String getType() {
        return "message_type_system";
    }

    @Override
    public String toString() {
        return getMsgId() + "," + getType() + "," + getSummary();
    }

    public abstract String getSummary();
}
