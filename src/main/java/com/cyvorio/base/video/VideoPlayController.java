/*
 * Holds a playback status code and three optional listeners. Subclasses report player events
 * through setStatus and the dispatch methods, and they implement path setting and starting. Each
 * listener slot holds at most one listener, so a later setter call replaces the earlier one. An
 * empty slot turns the matching dispatch into a no-op.
 */
package com.cyvorio.base.video;

import com.cyvorio.base.video.observer.PlayBufferingListener;
import com.cyvorio.base.video.observer.PlayErrorListener;
import com.cyvorio.base.video.observer.PlayStatusChangeListener;

public abstract class VideoPlayController {

    protected int status = 0;//0-准备  1-缓冲  2-准备好  3-播放  5-结束

    /**
     * Every call dispatches, even when the new code equals the current one, so a status listener
     * may receive repeated codes.
     */
    protected void setStatus(int status) {
        this.status = status;
        dispatchStatus(status);
    }

    private PlayStatusChangeListener statusListener;
    private PlayBufferingListener bufferingListener;
    private PlayErrorListener errorListener;

    public void setStatusChangeListener(PlayStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setBufferingListener(PlayBufferingListener listener) {
        bufferingListener = listener;
    }

    public void setErrorListener(PlayErrorListener errorlistener) {
        this.errorListener = errorlistener;
    }

    public void dispatchStatus(int status) {
        if (statusListener != null) {
            statusListener.onPlayStatusChange(status);
        }
    }

    public void dispatchBufferingUpdate(float percent) {
        if (bufferingListener != null) {
            bufferingListener.onBufferingUpdate(percent);
        }
    }

    public void dispatchError(int what, int extra) {
        if (errorListener != null) {
            errorListener.onError(what, extra);
        }
    }

    public abstract void setVideoPath(String path);

    public abstract void start();

}
