/*
 * Holds what every sender needs: the wrapped message, the observer that receives status and
 * progress, and an upload service looked up from the application context when each sender is
 * constructed.
 */
package com.cyvorio.im.sender;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.im.IMMessageObserver;
import com.cyvorio.im.immessage.IMMessage;

/**
 * 消息发送
 */
public abstract class IMSender<T extends IMMessage> {
    /**
     * 七牛云上传
     */
    protected final UploadService uploadService = (UploadService) BaseApp.getAppContext().getSystemService("com.cyvorio.service.upload_qiniu");
    /**
     * 消息封装体
     */
    protected final T message;
    /**
     * 消息进度、状态等通知
     */
    protected final IMMessageObserver observer;

    public IMSender(T message, IMMessageObserver observer) {
        this.message = message;
        this.observer = observer;
    }
}
