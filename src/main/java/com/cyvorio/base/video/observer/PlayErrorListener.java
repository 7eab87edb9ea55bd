package com.cyvorio.base.video.observer;

/**
 * A video player error, with the player's what/extra codes.
 */
public interface PlayErrorListener {

    /**
     * what and extra come as the player gave them, unmapped.
     */
    void onError(int what, int extra);
}
