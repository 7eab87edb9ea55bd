/*
 * Sends a voice message by uploading the local audio file first and then sending the chat SDK
 * message with the remote URL stored in its voice_url attribute. Status moves from CREATE to
 * SUCCESS or FAIL, and the observer is told at each stage. There is no compression step, and
 * upload progress is not reported.
 */
package com.cyvorio.im.sender;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.im.IMMessageObserver;
import com.cyvorio.im.immessage.IMVoiceMessage;

/**
 * 发送语音消息体
 */
public class IMVoiceMessageSender extends IMSender<IMVoiceMessage> {

    public IMVoiceMessageSender(IMVoiceMessage message, IMMessageObserver observer) {
        super(message, observer);
    }

    public void send() {
        message.setStatus(EMMessage.Status.CREATE);
        // The status is set to CREATE before the observer is notified, the reverse of the text and
        // system senders.
        observer.notifyMessageSending(message);
        UploadListener listener = new UploadListener() {

            @Override
            public void onUploadStarted(UploadTask task) {

            }

            // Upload progress is dropped, so the only progress the observer sees is the fixed 99
            // during the SDK send.
            @Override
            public void onUploadProgress(UploadTask task, double progress) {

            }

            @Override
            public void onUploadComplete(UploadTask task, String remotePath) {
                // The SDK send starts only after the upload has returned the remote path, so the
                // message always carries it.
                message.getMessage().setAttribute("voice_url", remotePath);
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
                        // The upload has finished by this point, so SDK progress is always shown
                        // as 99 rather than the real value.
                        message.setProgress(99);
                        observer.notifyMessageProgress(message, 99);
                    }
                });
                EMClient.getInstance().chatManager().sendMessage(message.getMessage());
            }

            @Override
            public void onUploadError(UploadTask task, int err, String msg, String path) {
                // An upload failure ends the send; the SDK message is never sent, and the observer
                // gets a fixed failure text.
                message.setStatus(EMMessage.Status.FAIL);
                observer.notifyMessageFailed(message, "语音上传七牛云失败");
            }

            @Override
            public void onUploadRetry(UploadTask task, int err, String msg, String path) {

            }
        };
        // The type is TYPE_AUDIO, unlike the image (TYPE_IMAGE) and video (TYPE_VIDEO) uploads.
        UploadTask task = new UploadTask(UploadTask.TYPE_AUDIO, message.getVoicePath());
        uploadService.upload(task, listener);
    }
}
