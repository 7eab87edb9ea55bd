/*
 * Adapts an IjkVideoView to the abstract play controller. The constructor registers listener
 * fields on the view, and each player callback becomes either a status code set through the base
 * class or a forwarded buffering or error dispatch. Playback is driven by setVideoPath and then
 * start. Start marks status 3 at once instead of waiting for a player event. Preparation sets 2,
 * completion sets 5, and buffering info events switch between 1 and 3.
 */
package com.cyvorio.base.video;

import com.cyvorio.base.video.ijkplayer.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoIJKPlayController extends VideoPlayController {

    private IjkVideoView videoView;

    public VideoIJKPlayController(IjkVideoView videoView) {
        this.videoView = videoView;
        videoView.setDrawingCacheEnabled(true);
        // The listener fields are initialized before the constructor body runs, so each one is
        // non-null when it is registered here.
        videoView.setOnInfoListener(infoListener);
        videoView.setOnBufferingListener(bufferingUpdateListener);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnErrorListener(errorListener);
    }

    @Override
    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
    }

    @Override
    public void start() {
        videoView.start();
        setStatus(3);
    }

    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // The int percent widens to float to match the base class dispatch signature.
            dispatchBufferingUpdate(percent);
        }
    };

    //准备播放时触发事件的监听
    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            setStatus(2);
        }
    };

    //播放完成触发事件的监听
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            setStatus(5);
        }
    };

    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            dispatchError(what, extra);
            // Returning false tells the player that this listener did not consume the error.
            return false;
        }
    };
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {

        }
    };

    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Only the buffering start and end codes change status, and other info codes fall
            // through. Buffering end always sets 3 whatever the prior status was.
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    setStatus(1);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    setStatus(3);
                    break;
            }
            return false;
        }
    };

}
