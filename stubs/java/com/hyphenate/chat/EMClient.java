// Stand-in for Hyphenate's IM client (com.hyphenate.chat.EMClient), part of the in-memory IM client
// (see EMCloud). Logging in picks the user whose conversations the chat manager works on. Errors use
// the SDK's codes, never the ones it asks to retry at once (301, 302, 303, 305, 401).
package com.hyphenate.chat;

import android.content.Context;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {

    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private volatile String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    /** A user's first password becomes theirs; a different one later fails with 202. */
    public void login(String userName, String password, EMCallBack callback) {
        // Every outcome is answered on the caller's thread before login returns, whereas the SDK
        // logs in asynchronously and calls back on its own thread.
        if (TextUtils.isEmpty(userName)) {
            callback.onError(101, "Invalid user name");
        } else if (TextUtils.isEmpty(password)) {
            callback.onError(102, "Invalid password");
        } else if (!EMCloud.checkPassword(userName, password)) {
            callback.onError(202, "User authentication failed");
        } else {
            currentUser = userName;
            for (EMConnectionListener listener : connectionListeners) {
                listener.onConnected();
            }
            callback.onSuccess();
        }
    }

    public int logout(boolean unbindToken) {
        currentUser = null;
        return 0;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}
