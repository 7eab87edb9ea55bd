/*
 * Wraps message building and delivery behind one shared instance. Callers first hand it an
 * IMService through setService. Each sendText, sendImage, sendVoice or sendVideo call then builds
 * the matching IMMessage subtype and passes it to sendMessage, which forwards it to that service.
 * Until a service has been set, every send is dropped without notice.
 */
package com.cyvorio.fs.modules.im.helper;

import com.cyvorio.im.IMService;
import com.cyvorio.im.immessage.IMImageMessage;
import com.cyvorio.im.immessage.IMMessage;
import com.cyvorio.im.immessage.IMTxtMessage;
import com.cyvorio.im.immessage.IMVideoMessage;
import com.cyvorio.im.immessage.IMVoiceMessage;

/**
 * 消息发送
 */
public class IMsendMessageHelper {

    /**
     * Delivery target; it stays null until setService is called, and sendMessage checks it on
     * every send.
     */
    private IMService mService;

    private static IMsendMessageHelper sInstance = null;

    private IMsendMessageHelper() {
    }

    public static IMsendMessageHelper getInstance() {
        // The instance is created on the first call and the same object is returned on every later
        // call.
        if (sInstance == null) {
            sInstance = new IMsendMessageHelper();
        }
        return sInstance;
    }


    public void setService(IMService service) {
        this.mService = service;
    }



    /**
     *  发送消息
     * */
    public void sendMessage(IMMessage message) {
        // With no service set, the message is discarded with no error and no return value to show
        // it was lost.
        if (mService != null) {
            mService.sendMessage(message);
        }

    }

    /**
     *  发送文本消息
     *  */
    public void sendText(String groupId, String txt) {
        sendMessage(new IMTxtMessage(groupId, txt));
    }

    /**
     *  发送图片消息
     *  */
    public void sendImage(String groupId, String localPath, boolean isOriginal) {
        sendMessage(new IMImageMessage(groupId, localPath, isOriginal));
    }

    /**
     *  发送语音消息
     *  */
    public void sendVoice(String groupId, String audioPath, String voiceLength) {

        sendMessage(new IMVoiceMessage(groupId, audioPath, voiceLength));
    }


    /**
     * 发送视频消息
     */
    public void sendVideo(String groupId, String localPath, String remotePath, String duration, boolean isOriginal) {
        sendMessage(new IMVideoMessage(groupId, localPath, remotePath, duration, isOriginal));
    }


}
