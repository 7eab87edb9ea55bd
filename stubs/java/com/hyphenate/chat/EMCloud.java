// Part of the stand-in for Hyphenate (com.hyphenate.*): the IM cloud, in memory, for every user of this
// process. It keeps each user's conversations (keyed by the other party), delivers a sent message into the
// recipient's conversations under the same id, carries read acks back to the sender, and calls the
// client's listeners on its own background thread. Calls that start such work wait until it is done.
// sendAs and ackReadAs let a test play the other party of a chat; reset empties the cloud between tests.
// This class has no counterpart in the SDK.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class EMCloud {

    static final Object LOCK = new Object();

    /** User name to that user's conversations, keyed by the other party. Guarded by LOCK. */
    private static final Map<String, Map<String, EMConversation>> STORES = new HashMap<>();
    private static final Map<String, String> PASSWORDS = new HashMap<>();

    private static volatile Thread deliveryThread;
    private static final ExecutorService DELIVERY = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "em-cloud-delivery");
        thread.setDaemon(true);
        deliveryThread = thread;
        return thread;
    });

    private EMCloud() {
    }

    /** Hands the cloud a message from another user, delivered as if that user had sent it. */
    public static void sendAs(String from, EMMessage message) {
        message.from = from;
        send(message);
    }

    /** The other party (reader) reads msgId in its conversation conversationId and acks it. */
    public static void ackReadAs(String reader, String conversationId, String msgId) {
        ackRead(reader, conversationId, msgId);
    }

    /** Logs the client out and forgets every user, message and listener. */
    public static void reset() {
        EMClient.getInstance().logout(false);
        EMClient.getInstance().chatManager().clearListeners();
        synchronized (LOCK) {
            STORES.clear();
            PASSWORDS.clear();
        }
    }

    /** A user's first password is theirs from then on. */
    static boolean checkPassword(String user, String password) {
        synchronized (LOCK) {
            String known = PASSWORDS.get(user);
            if (known == null) {
                PASSWORDS.put(user, password);
                return true;
            }
            return known.equals(password);
        }
    }

    /** Call with LOCK held. */
    static Map<String, EMConversation> store(String user) {
        Map<String, EMConversation> store = STORES.get(user);
        if (store == null) {
            store = new LinkedHashMap<>();
            STORES.put(user, store);
        }
        return store;
    }

    /** Call with LOCK held. */
    static EMConversation conversation(String user, String other) {
        Map<String, EMConversation> store = store(user);
        EMConversation conversation = store.get(other);
        if (conversation == null) {
            conversation = new EMConversation(user, other, EMConversation.EMConversationType.Chat);
            store.put(other, conversation);
        }
        return conversation;
    }

    /**
     * Stores the message in the sender's conversation, then on the delivery thread puts the
     * recipient's copy in the recipient's conversation, tells the recipient's listeners if they are
     * logged in here, and answers the message's callback. Command messages are delivered, not stored.
     */
    static void send(final EMMessage message) {
        final String from = message.getFrom();
        final String to = message.getTo();
        final boolean command = message.getType() == EMMessage.Type.CMD;
        final EMChatManager chatManager = EMClient.getInstance().chatManager();
        if (from == null || to == null || to.isEmpty()) {
            message.setStatus(EMMessage.Status.FAIL);
            if (message.callback != null) {
                message.callback.onError(500, "message has no sender or recipient");
            }
            return;
        }
        message.setStatus(EMMessage.Status.INPROGRESS);
        if (!command) {
            synchronized (LOCK) {
                conversation(from, to).add(message);
            }
        }
        runOnDelivery(() -> {
            EMMessage copy = message.copyForRecipient();
            if (!command) {
                synchronized (LOCK) {
                    conversation(to, from).add(copy);
                }
            }
            if (to.equals(EMClient.getInstance().getCurrentUser())) {
                chatManager.notifyReceived(copy, command);
                if (!command) {
                    chatManager.notifyConversationUpdate(to);
                }
            }
            message.setStatus(EMMessage.Status.SUCCESS);
            if (!command) {
                chatManager.notifyConversationUpdate(from);
            }
            if (message.callback != null) {
                message.callback.onSuccess();
            }
        });
    }

    /** Marks the reader's message read and the sender's instance acked; the sender hears onMessageRead. */
    static void ackRead(String reader, String conversationId, String msgId) {
        final EMMessage sent;
        final String sender;
        synchronized (LOCK) {
            EMConversation conversation = store(reader).get(conversationId);
            EMMessage read = conversation == null ? null : conversation.find(msgId);
            // Acks for one's own messages are ignored: the app acks every message of a chat.
            if (read == null || reader.equals(read.getFrom())) {
                return;
            }
            read.unread = false;
            sender = read.getFrom();
            EMConversation senderConversation = store(sender).get(reader);
            sent = senderConversation == null ? null : senderConversation.find(msgId);
            if (sent == null) {
                return;
            }
            sent.acked = true;
        }
        if (sender.equals(EMClient.getInstance().getCurrentUser())) {
            runOnDelivery(() -> EMClient.getInstance().chatManager().notifyRead(sent));
        }
    }

    /** Runs the task on the delivery thread and waits for it (inline when already there). */
    static void runOnDelivery(Runnable task) {
        if (Thread.currentThread() == deliveryThread) {
            task.run();
            return;
        }
        try {
            DELIVERY.submit(task).get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
