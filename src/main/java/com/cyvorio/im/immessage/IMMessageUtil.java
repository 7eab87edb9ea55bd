/*
 * Rebuilds typed message wrappers from raw EMMessage objects by reading the message_type attribute
 * that the wrappers write when sending. Anything without a recognised type becomes an
 * IMUnkownMessage, so the factory never returns null for a non-null message.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class IMMessageUtil {

    public static IMUIMessage fromEMMessage(EMMessage message) {
        // Messages without the attribute yield an empty string and reach the default branch.
        String type = message.getStringAttribute("message_type", "");
        switch (type) {
            case "message_type_txt":
                return new IMTxtMessage(message);
            case "message_type_image":
                return new IMImageMessage(message);
            case "message_type_voice":
                return new IMVoiceMessage(message);
            case "message_type_video":
                return new IMVideoMessage(message);
            case "message_type_system":
                // System messages split further on subType: "addClassNotify" yields
                // IMSystemJoinClassMessage, "appointTeacher" yields IMSystemAppointTeacherMessage,
                // and any other subtype becomes an unknown message.
                String subType = message.getStringAttribute("subType", "");
                switch (subType) {
                    case "appointTeacher":
                        return new IMSystemAppointTeacherMessage(message);
                    case "addClassNotify":
                        return new IMSystemJoinClassMessage(message);
                    default:
                        return new IMUnkownMessage(message);
                }
            case "message_type_unknown":
                return new IMUnkownMessage(message);
            // Command messages tagged message_type_cmd are not IMUIMessage subclasses, so they
            // also land here.
            default:
                return new IMUnkownMessage(message);
        }
    }

    public static List<IMUIMessage> fromEMMessages(List<EMMessage> messages) {
        // A null list returns null rather than an empty list; otherwise the output keeps the
        // input's order and size.
        if (messages == null) {
            return null;
        }
        List<IMUIMessage> imMessages = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            imMessages.add(fromEMMessage(messages.get(i)));
        }
        return imMessages;
    }
}
