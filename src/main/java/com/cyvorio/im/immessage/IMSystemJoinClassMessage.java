/*
 * A system notice that someone joined a class. The four-argument constructor builds the outgoing
 * notice with subType addClassNotify, which IMMessageUtil uses to pick this class again when the
 * message is read back; the other constructor wraps a received one.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.IMProfileFetcher;

public class IMSystemJoinClassMessage extends IMSystemMessage {

    public IMSystemJoinClassMessage(String to, String classId, String className, String nickname) {
        super(null);
        message = EMMessage.createTxtSendMessage("0", to);
        // getType() yields message_type_system from IMSystemMessage.
        message.setAttribute("message_type", getType());
        message.setAttribute("classId", classId);
        message.setAttribute("className", className);
        message.setAttribute("nickname", nickname);
        message.setAttribute("subType", "addClassNotify");
    }

    public IMSystemJoinClassMessage(EMMessage message) {
        super(message);
    }

    public String getClassName() {
        return message.getStringAttribute("className", "");
    }

    @Override
    public String getDisplayText() {
        if (isRevoked()) {
            return isFromMe() ? "你撤回了一条消息" : IMProfileFetcher.getInstance().getDisplayName(getFrom()) + "撤回了一条消息";
        } else {
            if (isFromMe()) {
                // The sender sees the class name and that they can now message the teacher.
                return "您已加入了" + getClassName() + ",现在可以给老师发消息了";
            } else {
                // Other users see the sender's display name, looked up through IMProfileFetcher.
                return IMProfileFetcher.getInstance().getDisplayName(getFrom()) + "加入了班级，现在可以开始发消息了";
            }
        }
    }

    @Override
    public String getSummary() {
        return getDisplayText();
    }

    @Override
    public String toString() {
        return getMsgId() + "," + getType() + "," + getSummary();
    }
}
