/*
 * A system notice that a teacher joined a class, built only from received messages. Its text comes
 * from the className and nickname attributes and depends on who sent it.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.IMProfileFetcher;

public class IMSystemAppointTeacherMessage extends IMSystemMessage {

    public IMSystemAppointTeacherMessage(EMMessage message) {
        super(message);
    }

    public String getClassName() {
        return message.getStringAttribute("className", "");
    }

    public String getNickname() {
        return message.getStringAttribute("nickname", "");
    }

    @Override
    public String getDisplayText() {
        if (isRevoked()) {
            return isFromMe() ? "你撤回了一条消息" : IMProfileFetcher.getInstance().getDisplayName(getFrom()) + "撤回了一条消息";
        } else {
            if (isFromMe()) {
                // The user's own notice reads "you joined" followed by the class name.
                return "您加入了" + getClassName();
            } else {
                // The 老师 (teacher) suffix is added only when the nickname lacks it: nickname X
                // gives X老师加入了..., while X老师 is kept as is.
                if (getNickname().endsWith("老师")) {
                    return getNickname() + "加入了" + getClassName();
                } else {
                    return getNickname() + "老师加入了" + getClassName();
                }
            }
        }
    }

    @Override
    public String getSummary() {
        // The summary is the same text as the display text.
        return getDisplayText();
    }

    @Override
    public String toString() {
        return getMsgId() + "," + getType() + "," + getSummary();
    }
}
