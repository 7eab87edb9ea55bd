/*
 * Wraps one chat-SDK conversation and turns its raw EMMessage objects into IMUIMessage objects
 * through IMMessageUtil. The accessors return an empty value when the wrapped conversation is
 * null. The draft lives as a "draft" key inside the conversation's JSON extension field: getDraft
 * reads that key and setDraft merges it in, so other keys in the field survive. Read state goes
 * through markMessageAsRead, which marks a message locally and sends a read acknowledgement, and
 * markAllMessagesAsRead runs it over the whole conversation.
 */
package com.cyvorio.im;

import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.cyvorio.im.immessage.IMMessage;
import com.cyvorio.im.immessage.IMMessageUtil;
import com.cyvorio.im.immessage.IMUIMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话对象业务包装类
 */
public class IMConversation implements Serializable {

    /**
     * Public and may be null when the second constructor is given null, which is why most methods
     * check it first.
     */
    public EMConversation conversation;

    public IMConversation(String conversationId) {
        // The trailing true asks the SDK to create a one-to-one Chat conversation if none exists
        // yet for this id.
        conversation = EMClient.getInstance().chatManager().getConversation(
                conversationId, EMConversation.EMConversationType.Chat, true);
    }

    public IMConversation(EMConversation conversation) {
        this.conversation = conversation;
    }

    public String getConversationId() {
        if (conversation == null) {
            return "";
        }
        return conversation.conversationId();
    }

    /**
     * Returns null, not an empty message, when there is no conversation or no last message, so
     * callers must check the result.
     */
    public IMUIMessage getLastMessage() {
        if (conversation != null) {
            EMMessage message = conversation.getLastMessage();
            if (message != null) {
                return IMMessageUtil.fromEMMessage(message);
            }
        }
        return null;
    }

    public int getUnreadMsgCount() {
        if (conversation == null) {
            return 0;
        }
        return conversation.getUnreadMsgCount();
    }

    /**
     * 从startMsgId开始，从本地数据库加载count条消息
     */
    public List<IMUIMessage> loadMoreMessages(String startMsgId, int count) {
        // An empty new list stands in for a missing conversation, so callers can iterate without a
        // null check.
        if (conversation == null) {
            return new ArrayList<>();
        }
        return IMMessageUtil.fromEMMessages(conversation.loadMoreMsgFromDB(startMsgId,
                count));
    }

    public String getDraft() {
        if (conversation == null) {
            return "";
        }
        String draftStr = "";
        String extField = conversation.getExtField();
        if (TextUtils.isEmpty(extField)) {
            return draftStr;
        }
        // A malformed extension field is only printed, and the method then returns "", the same as
        // a field without a "draft" key.
        try {
            JSONObject extFieldObj = new JSONObject(extField);
            if (extFieldObj.has("draft")) {
                draftStr = extFieldObj.optString("draft");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return draftStr;
    }

    public void setDraft(String draft) {
        String extField = conversation.getExtField();
        // With an empty extension field, a new object holding only the draft is written and the
        // method returns early.
        if (TextUtils.isEmpty(extField)) {
            JSONObject extFieldObj = new JSONObject();
            try {
                extFieldObj.put("draft", draft);
                extField = extFieldObj.toString();
                conversation.setExtField(extField);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject extFieldObj = new JSONObject(extField);
            // An empty draft removes the key rather than storing "", while other keys are kept.
            // For example, an ext field of {"top":1} becomes {"top":1,"draft":"hi"} after
            // setDraft("hi") and goes back to {"top":1} after setDraft("").
            if (TextUtils.isEmpty(draft) && extFieldObj.has("draft")) {
                extFieldObj.remove("draft");
            } else {
                extFieldObj.put("draft", draft);
            }
            extField = extFieldObj.toString();
            conversation.setExtField(extField);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void removeMessage(IMUIMessage message) {
        if (conversation != null) {
            // Removal is by message id, so the IMUIMessage only needs to carry the right id.
            conversation.removeMessage(message.getMsgId());
        }
    }

    /**
     * 标记整个会话
     * <p/>
     * 1，keepMediaUnread为false，所有消息直接标记已读
     * 2，keepMediaUnread为true，不是语音也不是视频的消息直接标记已读
     *
     * @param keepMediaUnread 是否保持语音和视频消息为未读状态
     */
    public synchronized void markAllMessagesAsRead(boolean keepMediaUnread) {
        if (conversation == null || conversation.getAllMessages() == null) {
            return;
        }

        // Even after the SDK marks everything read locally, each message still passes through
        // markMessageAsRead so that a read acknowledgement is sent for each one.
        if (!keepMediaUnread) {
            conversation.markAllMessagesAsRead();
            List<IMUIMessage> messages = IMMessageUtil.fromEMMessages(conversation.getAllMessages());
            for (int i = 0; i < messages.size(); i++) {
                markMessageAsRead(messages.get(i));
            }
        } else {
            List<IMUIMessage> messages = IMMessageUtil.fromEMMessages(conversation.getAllMessages());
            for (int i = 0; i < messages.size(); i++) {
                String type = messages.get(i).getType();
                // Voice and video messages are neither marked locally nor acknowledged, so they
                // stay unread until they are marked one by one.
                if (!"message_type_voice".equals(type) && !"message_type_video".equals(type)) {
                    markMessageAsRead(messages.get(i));
                }
            }
        }

    }

    /**
     * 标记单条消息为已读
     */
    public void markMessageAsRead(IMMessage message) {
        if (conversation != null) {
            conversation.markMessageAsRead(message.getMsgId());
            try {
                // A failed acknowledgement is printed and swallowed, so the message stays marked
                // read locally even when the ack was not sent.
                EMClient.getInstance().chatManager().ackMessageRead(conversation.conversationId(), message.getMsgId());
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
    }

    public static final class IMConversationExtField {

    }
}
