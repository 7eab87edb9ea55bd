// Stand-in for Hyphenate's conversation (com.hyphenate.chat.EMConversation), part of the in-memory IM
// client (see EMCloud): one user's messages with one other party, oldest first.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    public enum EMConversationType { Chat, GroupChat, ChatRoom, DiscussionGroup, HelpDesk }

    private final String owner;
    private final String id;
    private final EMConversationType type;
    /** Guarded by EMCloud.LOCK; kept in time order. */
    private final List<EMMessage> messages = new ArrayList<>();
    private volatile String extField = "";

    EMConversation(String owner, String id, EMConversationType type) {
        this.owner = owner;
        this.id = id;
        this.type = type;
    }

    /** Adds the message unless one with its id is here; false if it was. Call with EMCloud.LOCK held. */
    boolean add(EMMessage message) {
        if (find(message.getMsgId()) != null) {
            return false;
        }
        int i = messages.size();
        while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) {
            i--;
        }
        messages.add(i, message);
        return true;
    }

    /** Call with EMCloud.LOCK held. */
    EMMessage find(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    boolean isEmpty() {
        synchronized (EMCloud.LOCK) {
            return messages.isEmpty();
        }
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public EMMessage getLastMessage() {
        synchronized (EMCloud.LOCK) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    public int getUnreadMsgCount() {
        synchronized (EMCloud.LOCK) {
            int count = 0;
            for (EMMessage message : messages) {
                if (message.unread) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * The count messages just older than startMsgId, or the latest count when startMsgId is empty;
     * oldest first.
     */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int count) {
        synchronized (EMCloud.LOCK) {
            int end = messages.size();
            if (startMsgId != null && !startMsgId.isEmpty()) {
                // Messages come from this in-memory list, not the SDK's local database; an unknown
                // startMsgId gives end 0, so an empty list.
                end = Math.max(messages.indexOf(find(startMsgId)), 0);
            }
            return new ArrayList<>(messages.subList(Math.max(0, end - count), end));
        }
    }

    public List<EMMessage> getAllMessages() {
        synchronized (EMCloud.LOCK) {
            return new ArrayList<>(messages);
        }
    }

    public EMMessage getMessage(String msgId, boolean markAsRead) {
        synchronized (EMCloud.LOCK) {
            EMMessage message = find(msgId);
            if (message != null && markAsRead) {
                message.unread = false;
            }
            return message;
        }
    }

    public void removeMessage(String msgId) {
        boolean removed;
        synchronized (EMCloud.LOCK) {
            // Removes the message from memory only; the SDK also deletes it from its local
            // database.
            removed = messages.remove(find(msgId));
        }
        if (removed) {
            EMClient.getInstance().chatManager().notifyConversationUpdate(owner);
        }
    }

    public void markAllMessagesAsRead() {
        synchronized (EMCloud.LOCK) {
            for (EMMessage message : messages) {
                message.unread = false;
            }
        }
    }

    public void markMessageAsRead(String msgId) {
        getMessage(msgId, true);
    }

    public String getExtField() {
        return extField;
    }

    public void setExtField(String extField) {
        // Kept in memory only; the SDK also saves the ext field to its local database.
        this.extField = extField;
    }
}
