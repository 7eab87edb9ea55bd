package com.solsabex.framework.service.audio.listener;

/**
 * Callback for progress updates; both values arrive as widened ints.
 */
public interface ProgressChangeListener {

    /**
     * 播放进度改变
     *
     * @param position
     * @param duration
     */
    public void onProgressChanged(long position, long duration);
}
