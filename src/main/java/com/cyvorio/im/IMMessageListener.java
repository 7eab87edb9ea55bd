/*
 * Base class for IM event callbacks with empty bodies, so a subclass overrides only the events it
 * needs. IMMessageObserver calls these methods from Runnables posted to the UI thread. Message
 * events carry the message, onCommand carries an action string, and onRefresh, onStateChanged,
 * onDataChanged and onDraftChanged carry no data.
 */
package com.cyvorio.im;

import com.cyvorio.im.immessage.IMMessage;
import com.cyvorio.im.immessage.IMUIMessage;

public abstract class IMMessageListener {

    /**
     * 收到新消息后的回调
     */
    public void onMessageReceived(IMUIMessage message) {
    }

    /**
     * 消息开始发送时的回调
     */
    public void onMessageSending(IMMessage message) {
    }

    /**
     * 消息发送过程中的回调
     */
    public void onMessageProgress(IMMessage message, int progress) {
    }

    /**
     * 消息发送成功后的回调
     */
    public void onMessageSent(IMMessage message) {
    }

    /**
     * 消息发送失败后的回调
     *
     * @param message
     * @param error 出错信息
     */
    public void onMessageFailed(IMMessage message, String error) {
    }

    public void onRefresh() {
    }

    /**
     * 收到消息已读回执的回调
     */
    public void onMessageRead(IMMessage message) {

    }

	/**
	 * 消息列表数据加载结束的回调
	 */
	public void onLoadFinished(){
	}

    public void onStateChanged() {
    }

    public void onDataChanged() {
    }

    /**
     * Receives the command action passed to IMMessageObserver.notifyCommand.
     */
    public void onCommand(String action) {
    }

    public void onDraftChanged() {
    }

    /**
     * Called through IMMessageObserver.notifyMessageUpdated with the changed message.
     */
    public void onMessageUpdated(IMUIMessage message) {
    }
}
