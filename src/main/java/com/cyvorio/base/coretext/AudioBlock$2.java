package com.cyvorio.base.coretext;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;

/**
 * Maps player status codes onto this block's playing state.
 */
class AudioBlock$2 implements PlayStatusChangeListener {
    AudioBlock audioBlock;

    public void onPlayStatusChanged(Song song, int playStatus) {
        // Any other song, or a null one, stops this block's playing state.
        if (song == null || this.audioBlock.songUrl == null || !this.audioBlock.songUrl.equals(song.getUrl())) {
            this.audioBlock.setPlaying(false, "");
            return;
        }
        switch (playStatus) {
            // These codes end playback, and 4 starts it. State changes only on a real transition.
            case -1:
            case 5:
            case 6:
            case 7:
                if (this.audioBlock.playing) {
                    this.audioBlock.setPlaying(false, song.getUrl());
                    return;
                }
                return;
            case 4:
                if (!this.audioBlock.playing) {
                    this.audioBlock.setPlaying(true, song.getUrl());
                    return;
                }
                return;
            default:
                return;
        }
    }
}
