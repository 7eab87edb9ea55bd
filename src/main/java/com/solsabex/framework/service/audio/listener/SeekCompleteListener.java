package com.solsabex.framework.service.audio.listener;

/**
 * Callbacks for a seek: onSeekComplete carries the final position, onSeekResult only success.
 */
public interface SeekCompleteListener {

    /**
     * 完成 seek 操作的回调
     *
     * @param position 歌曲位置
     */
    public void onSeekComplete(long position);

    /**
     * Seek动作结果回调
     *
     * @param success 是否成功
     */
    public void onSeekResult(boolean success);
}
