/*
 * Sends a command message through the chat SDK and, on success, applies its local effect before
 * telling the observer which action ran. The status callback is attached to the wrapped SDK
 * message before sendMessage, so the outcome reaches this handler.
 */
package com.cyvorio.im.sender;

import com.solsabex.framework.clientlog.LogUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.cyvorio.im.IMMessageObserver;
import com.cyvorio.im.immessage.IMCMDMessage;
import com.cyvorio.im.immessage.IMCmdRevokeMessage;
import com.cyvorio.im.immessage.IMUIMessage;

/**
 * 发送CMD消息体
 */
public class IMCMDMessageSender extends IMSender<IMCMDMessage> {
    private static final String TAG = IMCMDMessageSender.class.getSimpleName();

    public IMCMDMessageSender(IMCMDMessage message, IMMessageObserver observer) {
        super(message, observer);
    }

    public void send() {
        LogUtil.d(TAG, " sendMessage -->   mMessage.getAction(): " + message.getAction());
        // Only success has an effect; errors are just logged and progress is ignored, so the
        // observer hears nothing when the command fails.
        message.getMessage().setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                //消息通知
                switch (message.getAction()) {
                    case "action_revoke":
                        // For the revoke action the message must be an IMCmdRevokeMessage, or this
                        // cast throws; it names the earlier message being revoked.
                        String msgID = ((IMCmdRevokeMessage) message).getRevokeMessageId();
                        // The revoked message is looked up in the command's own conversation and
                        // handed to IMUIMessage.revoke.
                        IMUIMessage.revoke(
                                EMClient.getInstance().chatManager().getConversation(message.getConversationId())
                                        .getMessage(msgID, true));
                        // The command message itself is then removed from that conversation by its
                        // own id.
                        EMClient.getInstance().chatManager().getConversation(message.getConversationId())
                                .removeMessage(message.getMsgId());
                        break;

                    default:
                        break;
                }
                // Runs for every action, including those with no case above.
                observer.notifyCommand(message.getAction());
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.d(TAG, " onError -->   mMessage.getAction(): " + message.getAction());
                switch (message.getAction()) {
                    case "action_revoke":
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
        EMClient.getInstance().chatManager().sendMessage(message.getMessage());
    }
}
