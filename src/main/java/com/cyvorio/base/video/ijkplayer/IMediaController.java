package com.cyvorio.base.video.ijkplayer;

import android.view.View;
import android.widget.MediaController;

/**
 * Playback controller contract. Commands go to the MediaPlayerControl given through
 * setMediaPlayer.
 */
public interface IMediaController {
    /**
     * Show controller.
     */
    void show();

    /**
     * Show controller with specified timeout.
     *
     * @param timeout The timeout.
     */
    void showWithTimeout(int timeout);

    /**
     * Sets the view that the controller is anchored to.
     */
    void setAnchorView(View view);

    /**
     * Set the mediaPlayer,for sending control commands.
     */
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    /**
     * Set controller enable or not.
     *
     * @param enabled True if enable.
     */
    void setEnabled(boolean enabled);

    boolean isShowing();

    void hide();
}
