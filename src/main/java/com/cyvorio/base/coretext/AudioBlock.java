/*
 * A placeholder text block that plays the clip at songUrl from a local file named by the URL's MD5
 * hash in the music directory, and draws animated frames while the clip downloads or plays.
 * DownloadListener forwards download task events, and PlayStatusListener forwards player status
 * changes, into the block's downloading and playing flags. Each flag change restarts
 * frameAnimator, which cycles currentFrame through three bitmaps once a second and resets it to
 * the idle bitmap when cancelled or ended. The static playingUrl is shared by all blocks, and the
 * finish handler uses it to start playback when the matching download completes.
 */
package com.cyvorio.base.coretext;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.framework.audio.MusicDir;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.Task;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.AnimationUtils;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;

public class AudioBlock extends CYPlaceHolderBlock {

    /**
     * Maps a URL to its local path. The listeners compare that path with a task's path to tell
     * whether an event concerns this block.
     */
    DownloadManager downloadManager;

    /**
     * Created lazily on the first checkVolume call.
     */
    private AudioManager audioManager;
    private PlayerBusService playerBus;
    /**
     * Only one animator is kept at a time. Both start methods cancel it before creating another.
     */
    private ValueAnimator frameAnimator;
    /**
     * The bitmap for the current animation frame, set by the animator listeners.
     */
    private Bitmap currentFrame;

    /**
     * 当前播放歌曲的链接
     */
    static String playingUrl = "";

    /**
     * 歌曲链接
     */
    String songUrl;

    /**
     * 歌曲下载进度
     */
    int downloadProgress;

    /**
     * Loaded synchronously once when the class initializes, and shared by all blocks.
     */
    private static final Bitmap[] playBitmaps = {
            ImageFetcher.getInstance().loadImageSync("drawable://" + R.drawable.song_play_1),
            ImageFetcher.getInstance().loadImageSync("drawable://" + R.drawable.song_play_2),
            ImageFetcher.getInstance().loadImageSync("drawable://" + R.drawable.song_play_3)
    };

    private static final Bitmap[] downloadBitmaps = {
            ImageFetcher.getInstance().loadImageSync("drawable://" + R.drawable.song_download_1),
            ImageFetcher.getInstance().loadImageSync("drawable://" + R.drawable.song_download_2),
            ImageFetcher.getInstance().loadImageSync("drawable://" + R.drawable.song_download_3)
    };

    /**
     * The idle image is the last play frame.
     */
    protected Bitmap getIdleBitmap() {
        return playBitmaps[2];
    }

    /**
     * Subclasses can override this. The array length sets the animator's value range, so each
     * index it yields selects one frame.
     */
    protected Bitmap[] getPlayBitmaps() {
        return playBitmaps;
    }

    protected Bitmap[] getDownloadBitmaps() {
        return downloadBitmaps;
    }

    /**
     * 是否正在播放
     */
    boolean playing;

    /**
     * 是否正在下载
     */
    boolean downloading;

    /**
     * Read by the posted start runnables, so an animation follows the flag's value when the
     * runnable runs, not when it was posted.
     */
    protected boolean isPlaying() {
        return playing;
    }

    protected boolean isDownloading() {
        return downloading;
    }

    /**
     * 检查音量
     */
    public boolean checkVolume() {
        if (audioManager == null) {
            audioManager = (AudioManager) getTextEnv().getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        // Only a zero STREAM_MUSIC volume counts as silent. The toast goes through UiThreadHandler
        // so it is shown from the UI thread, and the method returns false.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(getTextEnv().getContext(), "请调大音量播放");
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Warns through checkVolume, then hands the player a Song built from the URL and its local
     * file. Any exception is printed and swallowed.
     */
    final void playCurrentSong() {
        try {
            checkVolume();
            Song song = new Song(false, songUrl, getLocalFile().getAbsolutePath());
            playerBus.play(song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The file name is the MD5 of the URL, so the same URL maps to the same file in the music
     * directory.
     */
    private File getLocalFile() {
        String name = MD5Util.md5(songUrl);
        return new File(MusicDir.getMusicDir(), name);
    }

    /**
     * Updates only for a running task whose path is this block's local file. For example,
     * 2,500,000 of 5,000,000 bytes downloaded gives 50.
     */
    protected void onDownloadProgress(Task task) {
        if (downloadManager.getLocalPath(songUrl).equals(task.getPath()) && task.isRunning()) {
            downloadProgress = (int) (task.getDownloadedSize() * 100.0f / task.getTotalSize());
            downloading = true;
            postInvalidateThis();
        }
    }


    /**
     * Stopping clears the shared playingUrl to an empty string, whichever block set it.
     */
    protected void setPlaying(boolean playing, String url) {
        if (playing) {
            this.playing = true;
            playingUrl = url;
        } else {
            this.playing = false;
            playingUrl = "";
        }
        startPlayAnimation();
        postInvalidateThis();
    }

    /**
     * playingUrl is set only when a download starts and is left unchanged when it stops, so
     * onFinish can still compare it with the finished file.
     */
    protected void setDownloading(boolean downloading, String url, int downloadPercent) {
        this.downloading = downloading;
        if (this.downloading) {
            playingUrl = url;
        }
        startDownloadAnimation();
        postInvalidateThis();
    }

    /**
     * Runs on the UI thread. Cancelling the old animator fires its cancel listener, which resets
     * currentFrame to the idle bitmap before any new animator starts.
     */
    protected void startDownloadAnimation() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (frameAnimator != null) {
                    frameAnimator.cancel();
                }
                if (isDownloading()) {
                    // The integer values run from 0 up toward the frame count over one second.
                    // With three frames, 500 ms yields 1, so each frame shows for about 333 ms.
                    frameAnimator = ValueAnimator.ofInt(0, getDownloadBitmaps().length);
                    frameAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    frameAnimator.setDuration(1000);
                    frameAnimator.setInterpolator(new LinearInterpolator());

                    AnimationUtils.ValueAnimatorListener frameListener = new AnimationUtils.ValueAnimatorListener() {
                        // Starts at -1 so the first update always draws a frame.
                        private int lastFrame = -1;

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            currentFrame = getIdleBitmap();
                            postInvalidateThis();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            currentFrame = getIdleBitmap();
                            postInvalidateThis();
                        }

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer frame = (Integer) animation.getAnimatedValue();
                            // Redraws only when the integer frame changes, not on every animator
                            // tick.
                            if (lastFrame != frame) {
                                currentFrame = getDownloadBitmaps()[frame];
                                postInvalidateThis();
                                lastFrame = frame;
                            }
                        }
                    };

                    frameAnimator.addUpdateListener(frameListener);
                    frameAnimator.addListener(frameListener);
                    frameAnimator.start();
                }
            }
        });
    }

    /**
     * Mirrors startDownloadAnimation, but uses the play frames and the playing flag.
     */
    protected void startPlayAnimation() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (frameAnimator != null) {
                    frameAnimator.cancel();
                }
                if (isPlaying()) {
                    frameAnimator = ValueAnimator.ofInt(0, getPlayBitmaps().length);
                    frameAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    frameAnimator.setDuration(1000);
                    frameAnimator.setInterpolator(new LinearInterpolator());
                    AnimationUtils.ValueAnimatorListener frameListener = new AnimationUtils.ValueAnimatorListener() {
                        private int lastFrame = -1;

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            currentFrame = getIdleBitmap();
                            postInvalidateThis();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            currentFrame = getIdleBitmap();
                            postInvalidateThis();
                        }

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer frame = (Integer) animation.getAnimatedValue();
                            if (frame != lastFrame) {
                                currentFrame = getPlayBitmaps()[frame];
                                postInvalidateThis();
                                lastFrame = frame;
                            }
                        }
                    };

                    frameAnimator.addUpdateListener(frameListener);
                    frameAnimator.addListener(frameListener);
                    frameAnimator.start();
                }
            }
        });
    }

    /**
     * Holds the block in audioBlock, which must be set before any callback arrives because every
     * method dereferences it.
     */
    static class DownloadListener implements Task.TaskListener {
        AudioBlock audioBlock;

        public void onStart(Task task) {
            // Tasks for other files are ignored, so one listener type can serve many blocks.
            if (!this.audioBlock.downloadManager.getLocalPath(this.audioBlock.songUrl).equals(task.getPath())) {
                return;
            }
            this.audioBlock.setDownloading(true, task.getUrl(), 0);
        }

        public void onPrepare(Task task, long current, long sum) {
        }

        public void onProgress(Task task, long current, long sum) {
            this.audioBlock.onDownloadProgress(task);
        }

        /**
         * On success, playback starts only if playingUrl resolves to this file. Because playingUrl
         * is shared, that fails when another block has replaced it since this download began. On
         * failure, a retry toast is posted to the UI thread.
         */
        public void onFinish(Task task, int result) {
            String path = this.audioBlock.downloadManager.getLocalPath(this.audioBlock.songUrl);
            if (!path.equals(task.getPath())) {
                return;
            }
            this.audioBlock.downloading = false;
            // setDownloading(false) cancels the download animator, which restores the idle frame.
            this.audioBlock.setDownloading(false, task.getUrl(), result);
            if (result == Task.RESULT_OK) {
                if (!TextUtils.isEmpty(AudioBlock.playingUrl) && this.audioBlock.downloadManager.getLocalPath(AudioBlock.playingUrl).equals(path)) {
                    this.audioBlock.playCurrentSong();
                }
                this.audioBlock.postInvalidateThis();
            } else {
                UiThreadHandler.post(new Runnable() {
                    public void run() {
                        ToastUtils.showToast(DownloadListener.this.audioBlock.getTextEnv().getContext(), "音频下载失败，请点击重试!");
                    }
                });
            }
        }
    }

    /**
     * Any song other than this block's stops the block. For this block's song, status 4 starts it,
     * statuses -1, 5, 6 and 7 stop it, and other statuses change nothing.
     */
    static class PlayStatusListener implements PlayStatusChangeListener {
        AudioBlock audioBlock;

        public void onPlayStatusChanged(Song song, int playStatus) {
            // A null song or a null songUrl also counts as another song, so the block stops.
            if (song == null || this.audioBlock.songUrl == null || !this.audioBlock.songUrl.equals(song.getUrl())) {
                this.audioBlock.setPlaying(false, "");
                return;
            }
            switch (playStatus) {
                case -1:
                case 5:
                case 6:
                case 7:
                    // Acts only on a real state change, so repeated statuses do not restart the
                    // animator.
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

}
