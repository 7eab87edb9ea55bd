package com.solsabex.framework.service.audio.listener;

/**
 * Audio播放网络错误回调
 */
public interface HttpErrorListener {

    /**
     * 网络出错回调
     *
     * @param code 错误码
     */
    public void onHttpError(int code);
}
