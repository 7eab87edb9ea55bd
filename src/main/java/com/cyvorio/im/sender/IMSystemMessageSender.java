/*
 * Sends a system message straight through the chat SDK with no upload step, mapping the SDK
 * callback onto the message status and observer notifications.
 */
package com.cyvorio.im.sender;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.IMMessageObserver;
import com.cyvorio.im.immessage.IMSystemMessage;

/**
 * 发送系统消息体
 */
public class IMSystemMessageSender extends IMSender<IMSystemMessage> {
    public IMSystemMessageSender(IMSystemMessage message, IMMessageObserver observer) {
        super(message, observer);
    }

    public void send() {
        // The observer is notified of sending before the status is set to CREATE.
        observer.notifyMessageSending(message);
        message.setStatus(EMMessage.Status.CREATE);
        message.getMessage().setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                //消息通知
                message.setStatus(EMMessage.Status.SUCCESS);
                observer.notifyMessageSent(message);
            }

            @Override
            public void onError(int i, String s) {
                message.setStatus(EMMessage.Status.FAIL);
                observer.notifyMessageFailed(message, s);
            }

            @Override
            public void onProgress(int i, String s) {
                // The SDK's own progress value is passed to the message and the observer
                // unchanged.
                message.setProgress(i);
                observer.notifyMessageProgress(message, i);
            }
        });
        // The callback is attached before this call so that every SDK outcome is routed to the
        // handler above.
        EMClient.getInstance().chatManager().sendMessage(message.getMessage());
    }
}
