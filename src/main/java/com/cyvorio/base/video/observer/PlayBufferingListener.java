package com.cyvorio.base.video.observer;

/**
 * Buffering progress of a video player, in percent.
 */
public interface PlayBufferingListener {

    /**
     * Percent runs 0 to 100, not 0 to 1 as upload progress does.
     */
    void onBufferingUpdate(float percent);
}
