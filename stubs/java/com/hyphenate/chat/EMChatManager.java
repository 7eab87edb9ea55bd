// Stand-in for Hyphenate's chat manager (com.hyphenate.chat.EMChatManager), part of the in-memory IM
// client (see EMCloud). It works on the logged-in user's conversations; listeners hear from the
// cloud's background thread.
package com.hyphenate.chat;

import com.hyphenate.EMConversationListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<EMConversationListener> conversationListeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void addConversationListener(EMConversationListener listener) {
        if (!conversationListeners.contains(listener)) {
            conversationListeners.add(listener);
        }
    }

    /** Everything is in memory already. */
    public void loadAllConversations() {
    }

    /** The logged-in user's conversations of this type that hold messages. */
    public List<EMConversation> getConversationsByType(EMConversation.EMConversationType type) {
        List<EMConversation> result = new ArrayList<>();
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            return result;
        }
        synchronized (EMCloud.LOCK) {
            for (EMConversation conversation : EMCloud.store(user).values()) {
                if (conversation.getType() == type && !conversation.isEmpty()) {
                    result.add(conversation);
                }
            }
        }
        return result;
    }

    public Map<String, EMConversation> getAllConversations() {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            return Collections.emptyMap();
        }
        synchronized (EMCloud.LOCK) {
            return new HashMap<>(EMCloud.store(user));
        }
    }

    public EMConversation getConversation(String id) {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        synchronized (EMCloud.LOCK) {
            return EMCloud.store(user).get(id);
        }
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null || !createIfNotExists) {
            return getConversation(id);
        }
        synchronized (EMCloud.LOCK) {
            return EMCloud.conversation(user, id);
        }
    }

    public boolean deleteConversation(String id, boolean deleteMessages) {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            return false;
        }
        boolean removed;
        synchronized (EMCloud.LOCK) {
            // deleteMessages is ignored: the conversation goes with its messages either way,
            // whereas the SDK leaves stored messages in place when it is false.
            removed = EMCloud.store(user).remove(id) != null;
        }
        if (removed) {
            notifyConversationUpdate(user);
        }
        return removed;
    }

    /**
     * Messages are kept by reference, so a changed message needs no saving; one not yet stored (made
     * but not sent) joins its conversation, as the SDK's local database would take it.
     */
    public void saveMessage(EMMessage message) {
        String user = EMClient.getInstance().getCurrentUser();
        String id = message.conversationId();
        if (user == null || id == null || message.getType() == EMMessage.Type.CMD) {
            return;
        }
        boolean added;
        synchronized (EMCloud.LOCK) {
            added = EMCloud.conversation(user, id).add(message);
        }
        if (added) {
            notifyConversationUpdate(user);
        }
    }

    public void sendMessage(EMMessage message) {
        // Returns only after delivery and the message callback have run, whereas the SDK's
        // sendMessage returns at once and reports later.
        EMCloud.send(message);
    }

    public void ackMessageRead(String conversationId, String msgId) throws HyphenateException {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            throw new HyphenateException(201, "User is not logged in");
        }
        EMCloud.ackRead(user, conversationId, msgId);
    }

    void clearListeners() {
        messageListeners.clear();
        conversationListeners.clear();
    }

    /** On the delivery thread: a message for the logged-in user. */
    void notifyReceived(EMMessage message, boolean command) {
        List<EMMessage> messages = Collections.singletonList(message);
        for (EMMessageListener listener : messageListeners) {
            try {
                if (command) {
                    listener.onCmdMessageReceived(messages);
                } else {
                    listener.onMessageReceived(messages);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** On the delivery thread: the other party read a message the logged-in user sent. */
    void notifyRead(EMMessage message) {
        for (EMMessageListener listener : messageListeners) {
            try {
                listener.onMessageRead(Collections.singletonList(message));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** Tells the conversation listeners, on the delivery thread, if owner is the logged-in user. */
    void notifyConversationUpdate(String owner) {
        if (!owner.equals(EMClient.getInstance().getCurrentUser())) {
            return;
        }
        EMCloud.runOnDelivery(() -> {
            for (EMConversationListener listener : conversationListeners) {
                try {
                    listener.onCoversationUpdate();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
