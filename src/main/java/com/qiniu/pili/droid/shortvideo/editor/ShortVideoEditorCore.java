/*
 * Coordinates preview filtering, timed view overlays and saving for a video editor. During
 * preview, each frame goes through an optional client filter listener and then a FilterChain that
 * is set up on the first frame, and visibility updates for overlay views are posted to their
 * views. While saving, SaveOverlayFilter runs the same steps under a shared GL lock and also draws
 * bitmap snapshots of the overlay views into each frame where they are visible.
 * ReencodeRetrySaveListener clears the saving flag, passes results to the client listener, and
 * retries once after stopping the player when error code 16 arrives with no filter source. The
 * view size comes from onSurfaceChanged, and the output size is set from outside; the save path
 * reads both.
 */
package com.qiniu.pili.droid.shortvideo.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.view.View;

import com.qiniu.pili.droid.shortvideo.PLVideoFilterListener;
import com.qiniu.pili.droid.shortvideo.PLVideoPlayerListener;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.qiniu.pili.droid.shortvideo.filter.chain.FilterChain;
import com.qiniu.pili.droid.shortvideo.gl.render.OverlayRenderer;
import com.qiniu.pili.droid.shortvideo.player.PlaybackController;
import com.qiniu.pili.droid.shortvideo.player.VideoPlayer;
import com.qiniu.pili.droid.shortvideo.transcoder.audio.AudioTranscoder;
import com.qiniu.pili.droid.shortvideo.util.GLLock;
import com.qiniu.pili.droid.shortvideo.util.Logger;
import com.qiniu.pili.droid.shortvideo.util.MediaUtils;
import com.qiniu.pili.droid.shortvideo.util.TimeUtils;

import java.util.List;

public class ShortVideoEditorCore implements MediaPlayer.OnCompletionListener, PLVideoFilterListener {
    /**
     * Pairs an overlay view with the time it appears and how long it stays visible, compared
     * against whatever position the caller passes in.
     */
    class TimedOverlay {
        private long startTime;
        private long visibleDuration;
        private View view;
        public View getView() {
            return view;
        }
        /**
         * Example: with a total of 10000, start 1000 and duration 2000, the overlay is visible
         * from 1000 to 3000 inclusive; with duration 10000 it stays visible from 1000 onward.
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
     * Draws the view at its current size into a new ARGB bitmap after laying it out again at the
     * same bounds; a view with zero width or height makes createBitmap throw.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * When a retry has flagged a re-encode, the player is stopped first so that the save runs
     * without it.
     */
    void saveVideo(PLVideoSaveListener listener) {
        if (needsReencode) {
            mediaOverlayController.stop();
        }

        videoSaver.setDuration(duration);
        // With a filter source, the save uses the stored output size and that source's video
        // bitrate; otherwise the saver's own defaults apply.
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
        // The output size is forwarded only when at least one dimension has been set, so zeros
        // leave the player's default size in place.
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

        // The chain is set up from the first frame's texture size.
        if (!filterChain.isSetup()) {
            filterChain.setup(textureWidth, textureHeight);
        }

        textureId = filterChain.draw(textureId);


        refreshOverlayVisibility();

        return textureId;
    }

    /**
     * Each view change is posted to the view, because views may only be changed on their own
     * thread. The player position is read inside the runnable, so it reflects when the update runs
     * rather than when the frame was drawn.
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

    /**
     * Frame listener for the save pipeline: it repeats the preview filtering and burns the overlay
     * snapshots into the encoded frames.
     */
    static class SaveOverlayFilter implements PLVideoFilterListener {
        FilterChain filterChain;
        ShortVideoEditorCore owner;
        PLVideoFilterListener listener;
        private OverlayRenderer[] overlayRenderers;

        @Override
        public void onSurfaceCreated() {
            if (listener != null) {
                listener.onSurfaceCreated();
            }
        }

        @Override
        public void onSurfaceChanged(int i, int i2) {
            if (listener != null) {
                listener.onSurfaceChanged(i, i2);
            }
        }

        @Override
        public void onSurfaceDestroy() {
            filterChain.release();

            // Nulling the array after release makes the next drawn frame rebuild the renderers
            // from the views' layout at that time.
            if (overlayRenderers != null) {
                for (int i = 0; i < overlayRenderers.length; i++) {
                    overlayRenderers[i].release();
                }
                overlayRenderers = null;
            }

            if (listener != null) {
                listener.onSurfaceDestroy();
            }
        }

        @Override
        public int onDrawFrame(int textureId, int textureWidth, int textureHeight, long timestampMs, float[] transformMatrix) {
            // The whole frame is drawn under the shared GL lock, and glFinish makes sure the GPU
            // work is done before the texture id is returned.
            synchronized (GLLock.LOCK) {

            if (listener != null) {
                int overlaidTextureId = listener.onDrawFrame(textureId, textureWidth, textureHeight, timestampMs, transformMatrix);
                if (overlaidTextureId > 0) {
                    textureId = overlaidTextureId;
                }
            }

            if (!filterChain.isSetup()) {
                filterChain.setup(textureWidth, textureHeight);
            }

            textureId = filterChain.draw(textureId);


            if (!owner.overlays.isEmpty()) {
                // Overlay renderers are built once from the views' current layout
                if (overlayRenderers == null) {
                    // The player's X and Y padding are taken off both sides, so positions are
                    // measured relative to the video area inside the view.
                    int padding = owner.mediaOverlayController.getPaddingX();
                    int margin = owner.mediaOverlayController.getPaddingY();
                    int width = owner.viewWidth - 2 * padding;
                    int height = owner.viewHeight - 2 * margin;
                    overlayRenderers = new OverlayRenderer[owner.overlays.size()];
                    for (int i = 0; i < overlayRenderers.length; i++) {
                        View view = owner.overlays.get(i).getView();
                        float x = view.getX() - padding;
                        float y = view.getY() - margin;

                        OverlayRenderer overlayRenderer = new OverlayRenderer(owner.captureView(view));
                        overlayRenderer.setFlipped(false);
                        overlayRenderer.setAlpha(view.getAlpha());
                        overlayRenderer.setRotation((int) view.getRotation());
                        // getX is the view's unscaled position, and scaling is around the centre,
                        // so the visible left edge moves by (1 - scale) * width / 2. Example: x
                        // 100, width 200, scaleX 0.5 and area width 1080 give (100 + 50) / 1080 ≈
                        // 0.139, and the scale line gives 0.5 * 200 / 1080 ≈ 0.093.
                        overlayRenderer.setPosition((x + (1 - view.getScaleX()) * view.getWidth() / 2) / width, (y + (1 - view.getScaleY()) * view.getHeight() / 2) / height);
                        overlayRenderer.setScale(view.getScaleX() * view.getWidth() / width, view.getScaleY() * view.getHeight() / height);
                        // The output size is used when it has been set; otherwise the size of the
                        // incoming texture is used.
                        overlayRenderer.setFrameSize(owner.outputWidth != 0 ? owner.outputWidth : textureWidth, owner.outputHeight != 0 ? owner.outputHeight : textureHeight);
                        overlayRenderer.setup();

                        overlayRenderers[i] = overlayRenderer;
                    }
                }


                // Renderer i was built from overlay i, so each one checks its own overlay's time
                // window.
                for (int i = 0; i < overlayRenderers.length; i++) {
                    // The frame timestamp is converted to milliseconds before it is compared with
                    // the overlay's window.
                    if (owner.overlays.get(i).isVisibleAt(TimeUtils.toMillis(timestampMs))) {
                        textureId = overlayRenderers[i].draw(textureId);
                    }
                }
            }
            GLES20.glFinish();
            return textureId;
            }
        }
    }

    /**
     * Wraps the client save listener: it clears the saving flag on every outcome except progress
     * updates.
     */
    static class ReencodeRetrySaveListener implements PLVideoSaveListener {
        ShortVideoEditorCore owner;

        @Override
        public void onSaveVideoSuccess(String filePath) {
            owner.saving = false;
            owner.needsReencode = false;
            if (owner.saveListener != null) {
                owner.saveListener.onSaveVideoSuccess(filePath);
            }
        }

        @Override
        public void onSaveVideoFailed(int errorCode) {
            owner.saving = false;
            // A retry happens only for error 16 with no filter source and only if no retry has
            // been made yet. needsReencode marks the second attempt, so a second failure goes to
            // the client.
            if (errorCode == 16 && owner.filterChain.getSource() == null && !owner.needsReencode) {
                Logger.EDITOR.warn("ShortVideoEditorCore", "not support multiple media codec, stop video player and transcode again!");
                owner.needsReencode = true;
                owner.saveVideo(this);
            } else {
                if (owner.saveListener != null) {
                    owner.saveListener.onSaveVideoFailed(errorCode);
                }
                // Reset after the final failure, so the next save does not stop the player first.
                owner.needsReencode = false;
            }
        }

        @Override
        public void onSaveVideoCanceled() {
            Logger.SAVE.info("ShortVideoEditorCore", "save video canceled");
            owner.saving = false;
            // A cancel also clears the retry flag, so a later save starts fresh.
            owner.needsReencode = false;
            if (owner.saveListener != null) {
                owner.saveListener.onSaveVideoCanceled();
            }
        }

        @Override
        public void onProgressUpdate(float percentage) {
            if (owner.saveListener != null) {
                owner.saveListener.onProgressUpdate(percentage);
            }
        }
    }
}
