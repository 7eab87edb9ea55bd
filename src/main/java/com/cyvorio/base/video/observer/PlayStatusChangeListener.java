package com.cyvorio.base.video.observer;

/**
 * Status of a video player: 1 buffering, 2 prepared, 3 playing, 5 complete (VideoPlayController).
 */
public interface PlayStatusChangeListener {

    /**
     * Called with one of the status values listed above.
     */
    void onPlayStatusChange(int status);
}
