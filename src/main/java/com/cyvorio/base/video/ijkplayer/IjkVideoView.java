package com.cyvorio.base.video.ijkplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stands in for the ijk player's video view (an outside SDK not in this build): a VideoView on the
 * platform MediaPlayer that hands the player's events to the ijk listener types.
 */
public class IjkVideoView extends VideoView {

    /** Handed to the listeners in place of the ijk player; they do not use it. */
    private final IMediaPlayer player = new IMediaPlayer() {
    };

    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnBufferingUpdateListener bufferingListener;

    public IjkVideoView(Context context) {
        super(context);
        init();
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Buffering is only reachable on the MediaPlayer, which VideoView gives out once prepared.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The hook reads bufferingListener at each update, so setOnBufferingListener works
                // before or after prepare.
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        if (bufferingListener != null) {
                            bufferingListener.onBufferingUpdate(player, percent);
                        }
                    }
                });
                // Called once the buffering hook is in place. The listener gets the field player,
                // not mp.
                if (preparedListener != null) {
                    preparedListener.onPrepared(player);
                }
            }
        });
    }

    /**
     * The ijk view picks a surface or texture render here; this view has one surface.
     */
    public void setRender(int render) {
    }

    /**
     * Both values of clearTargetState stop playback the same way.
     */
    public void release(boolean clearTargetState) {
        stopPlayback();
    }

    /**
     * Only stored. init() has taken VideoView's own prepared listener, and a MediaPlayer listener
     * passed to super's setter would replace it and lose both hooks.
     */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnBufferingListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener listener) {
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The listener must not be null. A null one throws at completion, not here.
                listener.onCompletion(player);
            }
        });
    }

    public void setOnErrorListener(final IMediaPlayer.OnErrorListener listener) {
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The listener's return value goes back to VideoView unchanged, as does the same
                // one for info below.
                return listener.onError(player, what, extra);
            }
        });
    }

    public void setOnInfoListener(final IMediaPlayer.OnInfoListener listener) {
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(player, what, extra);
            }
        });
    }
}
