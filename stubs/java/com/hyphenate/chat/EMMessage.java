// Stand-in for Hyphenate's message (com.hyphenate.chat.EMMessage), part of the in-memory IM client
// (see EMCloud). A message keeps its id, time, status, attributes and read/ack flags; the client hands
// back the very instance it stored.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMMessage {

    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    private static long lastId;
    private static long lastTime;

    private final String msgId;
    private final long msgTime;
    private final Type type;
    private final Map<String, Object> attributes = Collections.synchronizedMap(new HashMap<String, Object>());
    private final List<EMMessageBody> bodies = new ArrayList<>();
    String from;
    private String to;
    /** True for the copy that reached the recipient: its conversation is then the sender's name. */
    boolean received;
    private ChatType chatType = ChatType.Chat;
    private volatile Status status = Status.CREATE;
    volatile boolean acked;
    volatile boolean unread;
    EMCallBack callback;

    private EMMessage(Type type, String msgId, long msgTime) {
        this.type = type;
        this.msgId = msgId;
        this.msgTime = msgTime;
    }

    private static synchronized EMMessage create(Type type) {
        // Times only grow, so messages sort in the order they were made.
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastId = Math.max(lastTime * 1000, lastId + 1);
        EMMessage message = new EMMessage(type, String.valueOf(lastId), lastTime);
        message.from = EMClient.getInstance().getCurrentUser();
        return message;
    }

    public static EMMessage createSendMessage(Type type) {
        return create(type);
    }

    /** The content is not kept: the app carries its payload in attributes. */
    public static EMMessage createTxtSendMessage(String content, String to) {
        // No text body is added, so getBody gives null for this message, unlike the SDK, whose
        // text message carries a text body holding the content.
        EMMessage message = create(Type.TXT);
        message.to = to;
        return message;
    }

    /** The recipient's copy: same id, time, attributes and bodies; sent, and not yet read. */
    EMMessage copyForRecipient() {
        EMMessage copy = new EMMessage(type, msgId, msgTime);
        synchronized (attributes) {
            copy.attributes.putAll(attributes);
        }
        copy.bodies.addAll(bodies);
        copy.from = from;
        copy.to = to;
        copy.received = true;
        copy.chatType = chatType;
        copy.status = Status.SUCCESS;
        copy.unread = true;
        return copy;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return type;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String conversationId() {
        // Unlike the SDK, which uses the sender only for a received one-to-one chat and the
        // recipient for group and room chats, this uses the sender for any received copy whatever
        // its chat type.
        return received ? from : to;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isAcked() {
        return acked;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    public void addBody(EMMessageBody body) {
        bodies.add(body);
    }

    public EMMessageBody getBody() {
        return bodies.isEmpty() ? null : bodies.get(0);
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, JSONObject value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    @Override
    public String toString() {
        return "EMMessage{id=" + msgId + ", from=" + from + ", to=" + to + ", type=" + type + ", status=" + status + "}";
    }
}
