package com.solsabex.framework.service.audio.listener;

import com.solsabex.framework.audio.bean.Song;

/**
 * Callback for changes in play state.
 */
public interface PlayStatusChangeListener {

    /**
     * 播放状态变更(歌曲|状态)
     *
     * @param song 歌曲
     * @param status 播放状态
     */
    public void onPlayStatusChanged(Song song, int status);
}
