/*
 * Wraps the Hyphenate chat SDK (EMClient) as an IMService base class. Subclasses supply the app
 * key, push ids and other settings through abstract getters. init must run first: it logs any
 * missing configuration, sets the SDK options and registers a connection listener. login then
 * signs in, and on success attaches the message and conversation listeners and fills the shared
 * conversations list. Incoming SDK events are turned into IMUIMessage objects and passed to the
 * one IMMessageObserver, which sends and local edits also notify. Outgoing messages get
 * notification and push attributes before a sender chosen by their type string sends them.
 */
package com.cyvorio.im;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.BaseApp;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMConversationListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.im.database.IMProfileTable;
import com.cyvorio.im.immessage.IMCMDMessage;
import com.cyvorio.im.immessage.IMCmdRevokeMessage;
import com.cyvorio.im.immessage.IMImageMessage;
import com.cyvorio.im.immessage.IMMessage;
import com.cyvorio.im.immessage.IMMessageUtil;
import com.cyvorio.im.immessage.IMSystemMessage;
import com.cyvorio.im.immessage.IMTxtMessage;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMVideoMessage;
import com.cyvorio.im.immessage.IMVoiceMessage;
import com.cyvorio.im.sender.IMCMDMessageSender;
import com.cyvorio.im.sender.IMImageMessageSender;
import com.cyvorio.im.sender.IMSystemMessageSender;
import com.cyvorio.im.sender.IMTxtMessageSender;
import com.cyvorio.im.sender.IMVideoMessageSender;
import com.cyvorio.im.sender.IMVoiceMessageSender;
import com.cyvorio.im.utils.HMSPushHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All service methods except bindActivity are final, so subclasses change behaviour only through
 * the abstract getters, bindActivity and setIgnoreNotification.
 */
public abstract class IMServiceImpl implements IMService {

    /**
     * The single observer that every listener, sender and local edit below reports to; callers
     * reach it through getMessageObserver.
     */
    private IMMessageObserver messageObserver = new IMMessageObserver();

    /**
     * Holds the name from the most recent login call; logout logs it but does not clear it.
     */
    private String userName;

    //设置是否忽略通知栏，不弹出通知
    private boolean ignoreNotification;

    /**
     * Remaining automatic login retries, spent only in the login error callback.
     */
    private int tryLoginTimes = 10;

    /**
     * Each single list call is synchronized. getConversations hands out this same list, so callers
     * see later reloads and sorts in place. Iterating it from outside still needs a lock on the
     * list itself.
     */
    private List<IMConversation> conversations = Collections.synchronizedList(new ArrayList<IMConversation>());

    /**
     * checkConfig only writes error logs, so init carries on even when the app key or push ids are
     * empty.
     */
    @Override
    public final void init(Application application) {
        //检查配置
        checkConfig();

        EMOptions options = new EMOptions();
        // 默认添加好友时，是不需要验证的，改成需要验证
        options.setAppKey(getAppKey());
        options.setAcceptInvitationAlways(false);
        // Auto login is off, so a session exists only after login is called.
        options.setAutoLogin(false);
        String miPushAppId = getMiPushAppId();
        String miPushAppKey = getMiPushAppKey();
        options.setMipushConfig(miPushAppId, miPushAppKey);
        // The SDK is initialised before the connection listener is registered and before the push
        // helper is set up.
        EMClient.getInstance().init(application, options);
        EMClient.getInstance().setDebugMode(true);

        // The connection listener only logs disconnects and reconnects.
        EMClient.getInstance().addConnectionListener(connectionListener);

        HMSPushHelper.getInstance().init(application);

        LogUtil.d("imService", "init success");
    }

    @Override
    public void bindActivity(Activity activity) {
        // Only hands the activity to the push helper so it can connect. Unlike the other service
        // methods this one is not final.
        HMSPushHelper.getInstance().connect(activity);
    }

    @Override
    public final void login(final String userName, final String password) {
        this.userName = userName;


        LogUtil.d("imService", "login() userName=" + userName);

        // userName is stored before this check, so getCurrentUserName returns the last name passed
        // in even when empty input stops the login.
        if (TextUtils.isEmpty(userName) ||
                TextUtils.isEmpty(password)) {
            return;
        }

        // The SDK reports the outcome through this callback, so login returns before the session
        // exists.
        EMClient.getInstance().login(userName, password, new EMCallBack() {

            @Override
            public void onSuccess() {
                LogUtil.d("imService", "\u767b\u5f55\u804a\u5929\u670d\u52a1\u5668\u6210\u529f\uff01userName=" + userName);

                // The message listener is attached only after a successful login, so incoming
                // messages reach the observer only from then on.
                EMClient.getInstance().chatManager().addMessageListener(messageListener);

                // Conversations are loaded before notifyStateChanged, so observers that read
                // getConversations in response see the new list.
                loadConversations();

                messageObserver.notifyStateChanged();

                // Each conversation update from the SDK rebuilds and re-sorts the whole list, then
                // fires notifyDataChanged.
                EMClient.getInstance().chatManager().addConversationListener(new EMConversationListener() {
                    @Override
                    public void onCoversationUpdate() {
                        loadConversations();
                        messageObserver.notifyDataChanged();
                    }
                });

                LogUtil.d("imService", "\u767b\u5f55\u6210\u529f\u540e\u52a0\u8f7d\u4e86\u6240\u6709\u4f1a\u8bdd\u5217\u8868 \u957f\u5ea6=" + conversations.size());
            }

            @Override
            public void onProgress(int progress, String status) {
                LogUtil.d("imService", "\u767b\u5f55\u804a\u5929\u670d\u52a1\u5668\u4e2d progress=" + progress + ",status=" + status);
            }

            @Override
            public void onError(final int code, final String message) {
                LogUtil.d("imService", "\u767b\u5f55\u804a\u5929\u670d\u52a1\u5668\u5931\u8d25\uff01message=" + message + ",code=" + code + ",mTryLoginTimes="
                        + tryLoginTimes);
                // Only these error codes lead to a retry. Any other code ends the attempt after
                // the log line.
                if (code == 301 || code == 302 || code == 303 || code == 305 || code == 401) {
                    // The counter starts at 10 and the retry runs while it is still zero or above,
                    // so one failing call can be followed by up to 11 retries before giving up.
                    // logout resets it to 10.
                    tryLoginTimes--;
                    if (tryLoginTimes >= 0) {
                        // The retry calls login again directly from the error callback with no
                        // delay, and reuses the captured credentials.
                        login(userName, password);
                    }
                }
            }

        });
    }

    /**
     * Synchronized with sortConversations on this instance, so a reload and a sort never
     * interleave; the list is rebuilt only when the SDK returns a non-null result, otherwise the
     * previous list is kept.
     */
    private synchronized void loadConversations() {
        // All stored conversations are loaded into SDK memory before the query, and only
        // one-to-one Chat conversations are kept. Each is wrapped by id in a new IMConversation,
        // so wrapper objects from the previous load are dropped.
        EMClient.getInstance().chatManager().loadAllConversations();
        List<EMConversation> result = EMClient.getInstance().chatManager().getConversationsByType
                (EMConversation.EMConversationType
                        .Chat);
        if (result != null) {
            conversations.clear();
            for (int i = 0; i < result.size(); i++) {
                IMConversation conversation = new IMConversation(result.get(i).conversationId());
                conversations.add(conversation);
            }
            // The list is sorted, so conversations are always left ordered newest last message
            // first after a reload.
            sortConversations();
        }
    }

    @Override
    public final synchronized void sortConversations() {
        // Orders conversations by the time of their last message, newest first. With last times
        // 100 for obj1 and 200 for obj2, Long.compare(200, 100) is positive, so obj2 sorts ahead.
        Collections.sort(conversations, new Comparator() {
            public int compare(Object obj1, Object obj2) {
                return compareConversations((IMConversation) obj1, (IMConversation) obj2);
            }

            public int compareConversations(IMConversation conv1, IMConversation conv2) {
                return Long.compare(conv2.getLastMessage().getTime(), conv1.getLastMessage().getTime());
            }
        });
    }

    @Override
    public final void sendMessage(IMMessage message) {
        // Exactly one of the two notification attributes is set on each message, chosen by the
        // ignoreNotification flag.
        if (!ignoreNotification) {
            message.getMessage().setAttribute("em_force_notification", true);
        } else {
            message.getMessage().setAttribute("em_ignore_notification", true);
        }
        // The chat type is forced to one-to-one chat for every outgoing message, whatever it was
        // before.
        message.getMessage().setChatType(EMMessage.ChatType.Chat);

        // The push extension carries the current user id and the message's display text. A JSON
        // failure is only printed, and the attribute is still set with whatever keys were added.
        JSONObject pushJson = new JSONObject();
        try {
            pushJson.put("em_push_name", "" + getCurrentUserId());
            pushJson.put("em_push_content", message.getDisplayText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.getMessage().setAttribute("em_apns_ext", pushJson);

        LogUtil.d("imService", "send onStart msgId=" + message.getMessage().getMsgId());
        // getType must match the message's concrete class or the cast fails. An unknown type falls
        // to default and nothing is sent, though the attributes above are already set on the
        // message.
        String type = message.getType();
        switch (type) {
            case "message_type_txt":
                new IMTxtMessageSender((IMTxtMessage) message, messageObserver).send();
                break;
            case "message_type_image":
                new IMImageMessageSender((IMImageMessage) message, messageObserver)
                        .send();
                break;
            case "message_type_voice":
                new IMVoiceMessageSender((IMVoiceMessage) message, messageObserver)
                        .send();
                break;
            case "message_type_video":
                new IMVideoMessageSender((IMVideoMessage) message, messageObserver)
                        .send();
                break;
            case "message_type_system":
                new IMSystemMessageSender((IMSystemMessage) message, messageObserver)
                        .send();
                break;
            case "message_type_cmd":
                new IMCMDMessageSender((IMCMDMessage) message, messageObserver)
                        .send();
                break;
            default:
                break;
        }
    }

    @Override
    public final void markConversationRead(IMConversation conversation, boolean keepMediaUnread) {
        // keepMediaUnread is passed to the conversation unchanged. Observers learn of the change
        // through notifyLoadFinished.
        conversation.markAllMessagesAsRead(keepMediaUnread);
        messageObserver.notifyLoadFinished();
    }

    @Override
    public final int getUnreadTotal() {
        // Unlike the cached list, this reads every conversation the SDK holds, group chats
        // included, and wraps each in a throwaway IMConversation to read its count. For example, a
        // chat with 3 unread and one with id "Admin" with 5 unread give a total of 3.
        int total = 0;
        //获取所有会话，包括陌生人
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        //遍历会话列表
        for (String s : conversations.keySet()) {
            EMConversation emConversation = conversations.get(s);
            //跳过聊天室和系统账号的会话
            IMConversation conversation = new IMConversation(emConversation);
            // Chat rooms and the ids root, cyvorio and admin, compared case-insensitively, are
            // left out of the total.
            if (emConversation.getType() != EMConversation.EMConversationType.ChatRoom
                    && !conversation.getConversationId().equalsIgnoreCase("root")
                    && !conversation.getConversationId().equalsIgnoreCase("cyvorio")
                    && !conversation.getConversationId().equalsIgnoreCase("admin")) {
                total += conversation.getUnreadMsgCount();
            }
        }
        return total;
    }

    @Override
    public final IMMessageObserver getMessageObserver() {
        return messageObserver;
    }

    @Override
    public final void deleteConversation(IMConversation conversation) {
        // The second argument asks the SDK to delete the conversation's messages too. No observer
        // is notified here.
        EMClient.getInstance().chatManager().deleteConversation(conversation.getConversationId(), true);
    }

    @Override
    public final void setConversationDraft(IMConversation conversation, String draft) {
        conversation.setDraft(draft);
        // Only draft observers are told; the conversations list is not reloaded or re-sorted.
        messageObserver.notifyDraftChanged();
    }

    @Override
    public final void deleteMessage(IMConversation imConversation, IMUIMessage message) {
        imConversation.removeMessage(message);
        // Observers get a plain refresh after the message leaves the conversation.
        messageObserver.notifyRefresh();
    }


    @Override
    public final String getCurrentUserName() {
        return userName;
    }

    @Override
    public final void logout(boolean unbindToken) {
        // unbindToken goes straight to the SDK. Resetting the counter gives the next login a full
        // retry budget.
        EMClient.getInstance().logout(unbindToken);
        tryLoginTimes = 10;
        LogUtil.d("imService", "\u767b\u51fa\u804a\u5929\u670d\u52a1\u5668 userName=" + userName);
    }

    /**
     * Registered once in init; both callbacks only write logs.
     */
    EMConnectionListener connectionListener = new EMConnectionListener() {

        @Override
        public void onDisconnected(int error) {
            LogUtil.d("imService", "onDisConnected() reson=" + error);
        }

        @Override
        public void onConnected() {
            LogUtil.d("imService", "onConnected()");
        }
    };

    @Override
    public final List<IMConversation> getConversations() {
        // Returns the live synchronized list, not a copy, so later reloads change what the caller
        // holds.
        return conversations;
    }

    private EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> list) {
            // Each incoming batch is converted once. Senders whose profile is not cached yet get a
            // prefetch before observers are notified.
            final List<IMUIMessage> messages = IMMessageUtil.fromEMMessages(list);
            for (int i = 0; i < messages.size(); i++) {
                IMMessage message = messages.get(i);
                if (!IMProfileFetcher.getInstance().hasProfile(message.getFrom())) {
                    IMProfileFetcher.getInstance().prefetchProfile(message.getFrom());
                }
            }
            String text = messages.get(0).toString();

            LogUtil.d("imService", "onMessageReceived messages.get(0)=" + text);
            // Observers get the whole batch. Then, while a login session exists, the first message
            // is sent to them again through notifyMessageUpdated.
            messageObserver.notifyMessagesReceived(messages);

            if (messages.size() > 0 && EMClient.getInstance().isLoggedInBefore()) {
                LogUtil.d("imService", "onShowPush " + text);

                messageObserver.notifyMessageUpdated(messages.get(0));
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
            for (int i = 0; i < list.size(); i++) {
                EMMessage eMMessage = list.get(i);
                // A missing action attribute reads as an empty string, so such messages skip the
                // revoke branch but still reach notifyCommand.
                String action = eMMessage.getStringAttribute("action", "");
                if ("action_revoke".equals(action)) {
                    IMCmdRevokeMessage cmdRevokeMessage = new IMCmdRevokeMessage(eMMessage);
                    String msgId = cmdRevokeMessage.getRevokeMessageId();

                    EMConversation revokeConversation = EMClient.getInstance().chatManager().getConversation
                            (cmdRevokeMessage.getConversationId());
                    EMMessage revokeTarget = revokeConversation == null ? null
                            : revokeConversation.getMessage(msgId, true);
                    String sender = eMMessage.getFrom();
                    // A revoke applies only when the command comes from the same sender as the
                    // target message, so one user cannot revoke another's message. Then the target
                    // is turned into a revoked message and the id from the command wrapper is
                    // removed from the conversation.
                    if (revokeTarget != null && sender != null && sender.equals(revokeTarget.getFrom())) {
                        IMUIMessage.revoke(revokeTarget);
                        revokeConversation.removeMessage(cmdRevokeMessage .getMsgId());
                    }
                }
                // Every command, revoke or not, is passed on by its action string.
                messageObserver.notifyCommand(action);
            }
        }

        @Override
        public void onMessageRead(List<EMMessage> list) {
            // Read receipts are converted the same way as incoming messages and passed on as a
            // batch.
            final List<IMUIMessage> messages = IMMessageUtil.fromEMMessages(list);
            messageObserver.notifyMessagesRead(messages);
        }

        // Delivery, recall and change events are ignored; revocation here goes through the
        // action_revoke command branch instead.
        @Override
        public void onMessageDelivered(List<EMMessage> messages) {

        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {

        }

        @Override
        public void onMessageChanged(EMMessage message, Object object) {
        }
    };

    /**
     * Read by init for the SDK push options and by checkConfig, which only logs when the value is
     * empty.
     */
    public abstract String getMiPushAppId();

    public abstract String getMiPushAppKey();

    public abstract String getHuaweiPushAppId();

    public abstract boolean isRestInfoUnset();

    public abstract String getImageCompressDir();

    /**
     * Read on every sendMessage, so a change applies only to messages sent afterwards.
     */
    public void setIgnoreNotification(boolean ignoreNotification) {
        this.ignoreNotification = ignoreNotification;
    }

    /**
     * Each check only writes an error log; none of them stops init or throws on its own.
     */
    private void checkConfig() {
        if (TextUtils.isEmpty(getAppKey())) {
            LogUtil.e("imService", "-->\u8bf7\u914d\u7f6e\u73af\u4fe1\u7684appKey");
        }

        if (TextUtils.isEmpty(getMiPushAppId())) {
            LogUtil.e("imService", "-->\u8bf7\u914d\u7f6e\u5c0f\u7c73\u63a8\u9001appid");
        }

        if (TextUtils.isEmpty(getHuaweiPushAppId())) {
            LogUtil.e("imService", "-->\u8bf7\u914d\u7f6e\u534e\u4e3a\u63a8\u9001appid");
        }

        DataBaseManager dataBaseManager = DataBaseManager.getInstance();
        IMProfileTable imProfileTable = DataBaseManager.getInstance().getTable(IMProfileTable.class);
        if (dataBaseManager == null || imProfileTable == null) {
            LogUtil.e("imService", "-->\u8bf7\u786e\u8ba4\u662f\u5426\u6dfb\u52a0IMProfileTable\u5230BoxDataBase");
        }

        // The upload service is looked up as a named system service on the app context; a null
        // result is only logged.
        UploadService qiniuService = (UploadService) BaseApp.getAppContext().getSystemService("com.cyvorio.service.upload_qiniu");
        if (qiniuService == null) {
            LogUtil.e("imService", "-->\u8bf7\u786e\u8ba4\u662f\u5426\u6ce8\u518c\u4e03\u725b\u4e0a\u4f20\u670d\u52a1");
        }
    }
}
