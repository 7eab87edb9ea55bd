package com.qiniu.pili.droid.shortvideo.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.View;

import com.qiniu.pili.droid.shortvideo.PLVideoFilterListener;
import com.qiniu.pili.droid.shortvideo.PLVideoPlayerListener;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.qiniu.pili.droid.shortvideo.filter.chain.FilterChain;
import com.qiniu.pili.droid.shortvideo.player.PlaybackController;
import com.qiniu.pili.droid.shortvideo.player.VideoPlayer;
import com.qiniu.pili.droid.shortvideo.transcoder.audio.AudioTranscoder;
import com.qiniu.pili.droid.shortvideo.util.MediaUtils;

import java.util.List;

/**
 * Editor core that sends frames through the filter chain, shows timed overlay views during
 * playback and drives saving; it also loops or stops playback when the player completes.
 */
public class ShortVideoEditorCore implements MediaPlayer.OnCompletionListener, PLVideoFilterListener {
    class TimedOverlay {
        private long startTime;
        private long visibleDuration;
        private View view;
        public View getView() {
            return view;
        }
        /**
         * The window is inclusive at both ends, so a 1000 ms overlay starting at 2000 is visible
         * from 2000 through 3000.
         */
        public boolean isVisibleAt(long currentTime) {
            // A duration covering the whole video keeps the overlay shown until the end
            if (visibleDuration >= totalDuration) {
                return currentTime >= startTime;
            } else {
                return currentTime >= startTime && currentTime <= startTime + visibleDuration;
            }
        }
    }

    private PlaybackController playbackController;
    FilterChain filterChain;
    private AudioTranscoder audioTranscoder;
    VideoPlayer mediaOverlayController;
    private VideoSaver videoSaver;


    List<TimedOverlay> overlays;
    volatile boolean saving;
    PLVideoSaveListener saveListener;
    int viewWidth;
    int viewHeight;
    int outputWidth;
    int outputHeight;

    /**
     * Renders the view into a new bitmap sized to the view's current width and height; a zero
     * width or height is passed straight to createBitmap.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Re-encoding needs the preview player stopped first, so that the player and the saver do not
     * run at the same time.
     */
    void saveVideo(PLVideoSaveListener listener) {
        if (needsReencode) {
            mediaOverlayController.stop();
        }

        videoSaver.setDuration(duration);
        // With a source, output size and the source's bitrate are passed on; without one the saver
        // picks its own settings.
        if (filterChain.getSource() != null) {
            int videoBitrate = MediaUtils.getVideoBitrate(filterChain.getSource());
            videoSaver.save(outputWidth, outputHeight, videoBitrate, listener);
        } else {
            videoSaver.save(listener);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playerListener != null) {
            playerListener.onCompletion();
        }
        if (playbackController != null && audioTranscoder != null) {
            if (resumeOnComplete) {
                playbackController.start();
            } else {
                playbackController.pause();
            }
            playbackController.seekTo(audioTranscoder.getRange().getStart());
        }
    }

    private PLVideoPlayerListener playerListener;
    private PLVideoFilterListener filterListener;
    private long totalDuration;

    private boolean resumeOnComplete;

    @Override
    public void onSurfaceCreated() {
        if (filterListener != null) {
            filterListener.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        if (filterListener != null) {
            filterListener.onSurfaceChanged(width, height);
        }
        // Output size is pushed only when one was set; zero on both axes means none was given.
        if (outputWidth != 0 || outputHeight != 0) {
            mediaOverlayController.setOutputSize(outputWidth, outputHeight);
        }
    }

    protected double duration;

    @Override
    public void onSurfaceDestroy() {
        filterChain.release();

        if (filterListener != null) {
            filterListener.onSurfaceDestroy();
        }
    }

    boolean needsReencode;

    @Override
    public int onDrawFrame(int textureId, int textureWidth, int textureHeight, long timestampMs, float[] transformMatrix) {
        if (filterListener != null) {
            int overlaidTextureId = filterListener.onDrawFrame(textureId, textureWidth, textureHeight, timestampMs, transformMatrix);
            if (overlaidTextureId > 0) {
                textureId = overlaidTextureId;
            }
        }

        // The chain is set up lazily on the first frame, because only then are the texture
        // dimensions known.
        if (!filterChain.isSetup()) {
            filterChain.setup(textureWidth, textureHeight);
        }

        textureId = filterChain.draw(textureId);


        refreshOverlayVisibility();

        return textureId;
    }

    /**
     * Each update is posted to the view's own thread, since views may only be changed there and
     * this method runs on the render thread.
     */
    private void refreshOverlayVisibility() {
        for (final TimedOverlay overlay: overlays) {
            overlay.getView().post(new Runnable() {
                @Override
                public void run() {
                    int newVisibility = overlay.isVisibleAt(mediaOverlayController.getCurrentPosition()) ? View.VISIBLE : View.INVISIBLE;
                    overlay.getView().setVisibility(newVisibility);
                }
            });
        }
    }
}
