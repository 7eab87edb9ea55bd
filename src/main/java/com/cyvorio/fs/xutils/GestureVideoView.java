/*
 * Plays a video inside a RelativeLayout that inflates a control layout around an IjkVideoView
 * driven by a VideoIJKPlayController. Touching the video toggles the control bar, which hides
 * itself 3 s after being shown. A Handler also refreshes progress once a second while playing and
 * performs the delayed seek after a swipe. Gestures reported by VideoGestureRelativeLayout set
 * window brightness, music volume or a seek percentage, each measured from values that onDown
 * captures when a touch begins. playState, written by play, pause, resume and the completion
 * status, decides what the play button does next.
 */
package com.cyvorio.fs.xutils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.video.VideoIJKPlayController;
import com.cyvorio.base.video.VideoPlayController;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.base.video.observer.PlayErrorListener;
import com.cyvorio.base.video.observer.PlayStatusChangeListener;
import com.cyvorio.fs.R;
import com.cyvorio.fs.xutils.video.ShowGestureView;
import com.cyvorio.fs.xutils.video.VideoGestureListener;
import com.cyvorio.fs.xutils.video.VideoGestureRelativeLayout;

import java.text.DecimalFormat;

public class GestureVideoView extends RelativeLayout {
    private Context context;
    private IjkVideoView videoView;
    private VideoPlayController playController;
    /**
     * The play button uses this when play(url) has not been called yet, or after playback
     * completes. play replaces it with the last url it was given.
     */
    private String videoUrl = "https://video.example/20181219/7549f3bf3c00c96cd05242497e3f5324";
    private VideoGestureRelativeLayout gestureLayout;//手势操作视图
    private AudioManager audioManager;
    /**
     * maxVolume is the STREAM_MUSIC maximum. oldVolume is the volume captured at each onDown, and
     * the volume gesture offsets from it.
     */
    private int maxVolume = 0, oldVolume = 0;
    /**
     * Both are percentages from 0 to 100 of the duration, while the seek bar works in
     * milliseconds. startSeekProgress is the position at touch-down and seekProgress is the target
     * the swipe picks.
     */
    private int seekProgress = 0, startSeekProgress = 0;
    private boolean seekGesture;
    // 改变的进度
    private Window window;
    private WindowManager.LayoutParams windowParams;
    /**
     * Start value, in the 0 to 1 range, for the brightness gesture. It is refreshed at each
     * onDown.
     */
    private float brightness = 1.0f;
    private OnGestureControlListener gestureControlListener;

    // 播放状态
    private static final int STATE_PLAYING = 3;//正在播放
    private static final int STATE_PAUSED = 4;//暂停播放
    private static final int STATE_PLAYBACK_COMPLETED = 5;// 播放完毕
    /**
     * 0 until the first play, then one of the STATE_ constants. statusListener compares the
     * controller's status codes against the same values.
     */
    private int playState;
    // Handler消息
    private static final int HANDLER_UPDATE_PROGRESS = 1;//更新进度条
    private static final int HANDLER_HIDE_CONTROLS = 2;//隐藏控制条
    private static final int HANDLER_SEEK_TO = 3;//seekTo
    /**
     * Created in init. It serves the progress refresh, the auto-hide and the delayed seek, and
     * stopProgressUpdates clears all three at once.
     */
    private Handler handler;
    // 在布局文件中指定视图资源id
    private int uiLayoutRes;
    private int playPauseId;
    private int seekBarId;
    private int currentPositionId;
    private int durationId;
    private int fullOrSmallId;
    private int showGestureId;
    // 是否显示操作图标
    private boolean controlsVisible;
    /**
     * Pads each number to two digits for the mm:ss labels.
     */
    private DecimalFormat timeFormat = new DecimalFormat("00");

    // 视图
    private View uiRootView;
    private View playOrPauseView;
    private SeekBar seekBar;
    private TextView tvCurrentPosition;
    private TextView tvDuration;
    private ImageView fullOrSmallView;
    private ShowGestureView showGestureView;
    /**
     * Milliseconds from the last updateProgress. The seek gesture label reads duration from here,
     * so it is 0 until the first refresh.
     */
    private int currentPosition, duration;

    // 是否全屏
    private boolean fullScreen;

    /**
     * Creates the bare layout. The child views, player and listeners are built by init.
     */
    public GestureVideoView(Context context) {
        super(context);
    }

    public GestureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // readAttributes must run first, because init inflates uiLayoutRes and looks up the view
        // ids read there.
        readAttributes(attrs);
        init(context);
    }

    private void readAttributes(AttributeSet attrs) {
        // Attributes are read by index, 0 to 6, within the styleable. Each missing one falls back
        // to the id from the built-in layout_gesture_play_view.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.GestureVideoView);
        this.uiLayoutRes = typedArray.getResourceId(0, R.layout.layout_gesture_play_view);
        this.playPauseId = typedArray.getResourceId(1, R.id.btn_play_or_pause);
        this.seekBarId = typedArray.getResourceId(2, R.id.seek_bar);
        this.currentPositionId = typedArray.getResourceId(3, R.id.tv_current_position);
        this.durationId = typedArray.getResourceId(4, R.id.tv_duration);
        this.fullOrSmallId = typedArray.getResourceId(5, R.id.iv_full_or_small);
        this.showGestureId = typedArray.getResourceId(6, R.id.show_gesture_view);
    }

    public void init(Context context) {
        this.context = context;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The context must be an Activity, because the window used for brightness and, later, the
        // screen orientation are both taken from it.
        window = ((Activity) this.context).getWindow();
        windowParams = window.getAttributes();
        // A value of -1 here means the window follows the system brightness. onDown replaces it
        // with the system setting before a gesture uses it.
        brightness = windowParams.screenBrightness;//获得初始亮度

        // uiRootView must be set before the view getters, which return null without it. The player
        // and the gesture layout are then found in the same inflated tree, which is added to this
        // layout last.
        uiRootView = getUiRootView();
        seekBar = getSeekBarView();
        playOrPauseView = getPlayOrPauseView();
        seekBar = getSeekBarView();
        tvCurrentPosition = getTvCurrentPositionView();
        tvDuration = getTvDurationView();
        fullOrSmallView = getFullOrSmallView();
        showGestureView = (ShowGestureView) getShowGestureView();
        seekBar.setOnSeekBarChangeListener(seekListener);

        videoView = uiRootView.findViewById(R.id.ijk_player);
        videoView.setRender(2);

        gestureLayout = uiRootView.findViewById(R.id.gesture_layout);
        gestureLayout.setVideoGestureListener(gestureListener);//向视图设置监听器

        playController = new VideoIJKPlayController(videoView);
        playController.setStatusChangeListener(statusListener);
        playController.setErrorListener(errorListener);
        // Built with no Looper argument, so it is bound to the looper of the thread calling init,
        // and its messages run on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_UPDATE_PROGRESS:
                        updateProgress();
                        // Reposts itself, so progress refreshes once a second until
                        // stopProgressUpdates clears the queue.
                        sendEmptyMessageDelayed(HANDLER_UPDATE_PROGRESS, 1000);
                        break;
                    case HANDLER_HIDE_CONTROLS:
                        showControls(false);
                        break;
                    case HANDLER_SEEK_TO:
                        // Converts the swipe's percentage to milliseconds: 65 of a 200000 ms video
                        // seeks to 130000 ms.
                        videoView.seekTo((int) ((seekProgress / 100f) * videoView.getDuration()));
                        break;
                }
            }
        };

        // Each touch event flips the controls. Returning false leaves the event unconsumed, so the
        // video view still handles it.
        videoView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 图标显示/隐藏
                if(controlsVisible) {
                    showControls(false);
                } else {
                    showControls(true);
                }
                return false;
            }
        });

        playOrPauseView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                togglePlayPause();
            }
        });

        fullOrSmallView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Flips the stored flag and applies it, which also swaps the icon and notifies the
                // listener.
                fullScreen = !fullScreen;
                setFullScreen(fullScreen);
            }
        });

        addView(uiRootView);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (fullScreen) {
            // The icon shows the opposite action: small-screen while full screen and full-screen
            // otherwise. The orientation is requested from the Activity.
            fullOrSmallView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_small_screen));
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//切换成横屏
        } else {
            fullOrSmallView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_full_screen));
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//切换成竖屏
        }

        // The listener is told even when the value did not change.
        if (gestureControlListener != null) {
            gestureControlListener.onFullScreenChanged(this.fullScreen);
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void togglePlayPause() {
        // 0 means nothing has played yet. That state and a completed video both start videoUrl
        // again, while playing and paused toggle between each other.
        switch (playState) {
            case 0:
            case STATE_PLAYBACK_COMPLETED:
                play(videoUrl);
                break;
            case STATE_PLAYING:
                pause();
                break;
            case STATE_PAUSED:
                resume();
                break;
        }
    }

    public void play(String url) {
        // playState is set before the controller starts. Progress updates begin only when the
        // controller reports the playing status.
        playState = STATE_PLAYING;
        playOrPauseView.setSelected(false);
        showControls(true);
        this.videoUrl = url;
        playController.setVideoPath(videoUrl);
        playController.start();
        if(gestureControlListener != null) {
            gestureControlListener.onPlay();
        }
    }

    private void resume() {
        playState = STATE_PLAYING;
        playOrPauseView.setSelected(false);
        videoView.start();
        if(gestureControlListener != null) {
            gestureControlListener.onResume();
        }
    }

    public void pause() {
        // The state becomes paused even when the video is not playing, but the button, player and
        // listener are touched only when it is.
        playState = STATE_PAUSED;
        if(videoView.isPlaying()) {
            videoView.pause();
            playOrPauseView.setSelected(true);
            if(gestureControlListener != null) {
                gestureControlListener.onPause();
            }
        }
    }

    public void release() {
        // Stopping updates here also drops any pending auto-hide or seek. Clearing the listener
        // stops further callbacks to it.
        videoView.pause();
        videoView.release(false);
        stopProgressUpdates();
        gestureControlListener = null;
    }

    // 播放监听
    private PlayStatusChangeListener statusListener = new PlayStatusChangeListener() {
        @Override
        public void onPlayStatusChange(int status) {
            // Status codes other than 3, 4 and 5 are only logged.
            LogUtil.e("GestureVideoView", "onPlaystatusChange...status = " + status);
            switch (status) {
                case STATE_PLAYING:
                    startProgressUpdates();
                    break;
                case STATE_PAUSED:
                    stopProgressUpdates();
                    break;
                case STATE_PLAYBACK_COMPLETED:
                    // Recording completion makes the next button press play videoUrl again.
                    playState = STATE_PLAYBACK_COMPLETED;
                    // View changes are posted through UiThreadHandler so they run on the UI thread
                    // whatever thread delivers the status. Both labels show the full duration.
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playOrPauseView.setSelected(true);
                            tvCurrentPosition.setText(formatTime(videoView.getDuration()));
                            tvDuration.setText(formatTime(videoView.getDuration()));
                        }
                    });

                    // This also removes a pending auto-hide, so the controls keep their current
                    // visibility.
                    stopProgressUpdates();
                    break;
            }
        }
    };

    // 播放错误监听
    private PlayErrorListener errorListener = new PlayErrorListener() {
        @Override
        public void onError(int what, int extra) {
            onPlayError(what, extra);
        }
    };

    private void startProgressUpdates() {
        // The first refresh runs as soon as the queue reaches it, and HANDLER_UPDATE_PROGRESS then
        // reschedules itself.
        handler.obtainMessage(HANDLER_UPDATE_PROGRESS).sendToTarget();
    }

    private void stopProgressUpdates() {
        // A null token removes every pending message and callback, not only the progress
        // refreshes.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * These protected getters let a subclass supply another layout or other views. Each lookup
     * uses uiRootView, so it must be inflated first.
     */
    protected View getUiRootView() {
        return View.inflate(getContext(), uiLayoutRes, null);
    }

    protected View getPlayOrPauseView() {
        return uiRootView != null ? uiRootView.findViewById(this.playPauseId) : null;
    }

    protected SeekBar getSeekBarView() {
        return uiRootView != null ? (SeekBar) uiRootView.findViewById(this.seekBarId) : null;
    }

    protected TextView getTvCurrentPositionView() {
        return uiRootView != null ? (TextView) uiRootView.findViewById(currentPositionId) : null;
    }

    protected TextView getTvDurationView() {
        return uiRootView != null ? (TextView) uiRootView.findViewById(durationId) : null;
    }

    protected ImageView getFullOrSmallView() {
        return uiRootView != null ? (ImageView) uiRootView.findViewById(this.fullOrSmallId) : null;
    }

    protected View getShowGestureView() {
        return uiRootView != null ? uiRootView.findViewById(showGestureId) : null;
    }

    private void updateProgress() {
        if(videoView != null) {
            // Position is clamped to duration: 95000 ms against a 94000 ms duration shows 94000.
            currentPosition = videoView.getCurrentPosition();
            duration = videoView.getDuration();
            if(currentPosition > duration) {
                currentPosition = duration;
            }
            // Positions up to 1000 ms leave the position label and the bar unchanged, while the
            // duration label and the bar maximum are still refreshed.
            if(currentPosition > 1000) {
                LogUtil.e("GestureVideoView", "mCurrentPosition = " + currentPosition);
                tvCurrentPosition.setText(formatTime(currentPosition));
                seekBar.setProgress(currentPosition);
            }

            tvDuration.setText(formatTime(videoView.getDuration()));
            // The maximum is in milliseconds, so bar progress equals a playback position.
            seekBar.setMax(duration);
        }
    }

    /**
     * 125000 ms becomes 125 s, which is 2 minutes and 5 seconds, so "02:05". Minutes are not
     * wrapped into hours, so 3725000 ms gives "62:05".
     */
    private String formatTime(int ms) {
        int seconds = ms / 1000;
        int secs = seconds % 60;
        int minutes = seconds / 60;
        return timeFormat.format(minutes) + ":" + timeFormat.format(secs);
    }

    private void showControls(boolean show) {
        this.controlsVisible = show;
        if(show) {
            playOrPauseView.setVisibility(VISIBLE);
            seekBar.setVisibility(VISIBLE);
            tvCurrentPosition.setVisibility(VISIBLE);
            tvDuration.setVisibility(VISIBLE);
            fullOrSmallView.setVisibility(VISIBLE);

            // Removing the old hide message restarts the 3-second timer on each show.
            handler.removeMessages(HANDLER_HIDE_CONTROLS);
            handler.sendEmptyMessageDelayed(HANDLER_HIDE_CONTROLS, 3000);
        } else {
            playOrPauseView.setVisibility(GONE);
            seekBar.setVisibility(GONE);
            tvCurrentPosition.setVisibility(GONE);
            tvDuration.setVisibility(GONE);
            fullOrSmallView.setVisibility(GONE);
        }
    }

    /**
     * Field initializers run before the constructor body, so this and the other listener fields
     * exist when init registers them.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        @Instrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            VdsAgent.onStopTrackingTouch(this, seekBar);
            if (videoView != null) {
                // Progress is already in milliseconds because the bar's maximum is the duration.
                videoView.seekTo(seekBar.getProgress());
            }
        }
    };

    public void setOnGestureControlListener(OnGestureControlListener l) {
        gestureControlListener = l;
    }

    private VideoGestureListener gestureListener = new VideoGestureListener() {
        @Override
        public void onBrightnessGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            LogUtil.d("GestureVideoView", "view: e1:" + e1.getX() + "," + e1.getY());
            LogUtil.d("GestureVideoView", "view: e2:" + e2.getX() + "," + e2.getY());
            // An upward drag makes e1.y minus e2.y positive. With brightness 0.5, a 300 px drag up
            // in a 1200 px layout gives 0.75, and the result is clamped to 0 to 1.
            float percent = (e1.getY() - e2.getY()) / gestureLayout.getHeight() + brightness;
            if (percent < 0) {
                percent = 0;
            } else
                percent = percent > 1 ? 1 : percent;
            LogUtil.d("GestureVideoView", "onBrightnessGesture: new" + percent);
            // 变更亮度
            windowParams.screenBrightness = percent;
            window.setAttributes(windowParams);
            //显示控制条
            int progress = (int) (percent * 100);
            showGestureView.setProgress(progress);
            // 75 falls in the high band. 40 to 69 uses the middle icon and anything below 40 the
            // low one.
            if (progress >= 70)
                showGestureView.setImageResource(R.drawable.icon_bright_high);
            else if (progress >= 40)
                showGestureView.setImageResource(R.drawable.icon_bright_middle);
            else
                showGestureView.setImageResource(R.drawable.icon_bright_low);
            showGestureView.show(2);
        }

        @Override
        public void onVolumeGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            LogUtil.d("GestureVideoView", "onVolumeGesture: oldVolume " + oldVolume);
            // Pixels per volume step: a 1200 px layout with a maximum of 15 gives 80.
            int volumeValue = gestureLayout.getHeight() / maxVolume;
            // Dragging up makes e2.y smaller, so the volume rises: 240 px up from volume 5 gives 5
            // + 3 = 8.
            int volume = (int) (oldVolume + -(e2.getY() - e1.getY()) / volumeValue); //注意计算volume的公式
            // 防止音量调过头了
            if (volume < 0)
                volume = 0;
            else if (volume > maxVolume)
                volume = maxVolume;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
            LogUtil.d("GestureVideoView", "onVolumeGesture: value" + volumeValue);
            LogUtil.d("GestureVideoView", "onVolumeGesture: newVolume " + volume);
            // Volume 8 of 15 gives 53, which shows the high icon. 1 to 49 shows the low icon and 0
            // the off icon.
            int progress = (int) (volume / Float.valueOf(maxVolume) * 100);
            if (progress >= 50)
                showGestureView.setImageResource(R.drawable.icon_volume_high);
            else if (progress > 0)
                showGestureView.setImageResource(R.drawable.icon_volume_low);
            else
                showGestureView.setImageResource(R.drawable.icon_volume_off);
            showGestureView.setProgress(progress);
            showGestureView.show(1);
        }

        @Override
        public void onSeekingGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Marks this touch as a seek, so onUp schedules the jump.
            seekGesture = true;
            float offsetX = e2.getX() - e1.getX();
            LogUtil.d("GestureVideoView", "onSeekingGesture: offset " + offsetX);
            LogUtil.d("GestureVideoView", "onSeekingGesture: ly_VG.getWidth()" + gestureLayout.getWidth());
            //因为屏幕宽度是有限的，然而视频时长是无限的，所以这里的处理是按照比例展示
            if (offsetX > 0) {
                //快进
                seekProgress = (int) (startSeekProgress + (offsetX / gestureLayout.getWidth()) * 100);
                if (seekProgress > 100)
                    seekProgress = 100;
            } else {
                //快退
                seekProgress = (int) (startSeekProgress + (offsetX / gestureLayout.getWidth()) * 100);
                if (seekProgress < 0)
                    seekProgress = 0;
            }
            // The kept percentage is measured against the video view's width. Starting at 40, a
            // 270 px drag right across a 1080 px view gives 40 + 25 = 65, capped at 100, and drags
            // to the left are floored at 0.
            if (offsetX > 0) {
                //快进
                seekProgress = (int) (startSeekProgress + (offsetX / videoView.getWidth()) * 100);
                if (seekProgress > 100)
                    seekProgress = 100;
            } else {
                //快退
                seekProgress = (int) (startSeekProgress + (offsetX / videoView.getWidth()) * 100);
                if (seekProgress < 0)
                    seekProgress = 0;
            }
            // The label shows target time over total time, both based on the duration kept by
            // updateProgress.
            showGestureView.setSeekProgress(seekProgress, formatTime((int) (seekProgress / 100f * duration)) + "/" + formatTime(duration));
            showGestureView.show(3);
        }

        @Override
        public void onDown(MotionEvent e) {
            //记住原先的音量+亮度+进度值
            seekGesture = false;
            int total = videoView.getDuration();
            // Position as a percentage of duration, computed in long so position × 100 cannot
            // overflow int: 30000 ms of 120000 ms gives 25. With no duration yet, the last seek
            // target is kept.
            startSeekProgress = total > 0 ? (int) (videoView.getCurrentPosition() * 100L / total) : seekProgress;
            oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            brightness = windowParams.screenBrightness;
            // -1 means the window follows the system. The system setting, 0 to 255 with 255 as the
            // default, is scaled to 0 to 1, so 128 gives about 0.5.
            if (brightness == -1) {
                brightness = Settings.System.getInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
            }
        }

        @Override
        public void onUp(MotionEvent e) {
            // 手势结束后延迟跳转进度
            if (seekGesture) {
                // Re-arming the 300 ms delay means only the last gesture end within that window
                // causes a seek.
                handler.removeMessages(HANDLER_SEEK_TO);
                handler.sendEmptyMessageDelayed(HANDLER_SEEK_TO, 300);
            }
        }

        @Override
        public void onSingleTap(MotionEvent e) {
            //do nothing
        }

        @Override
        public void onDoubleTap(MotionEvent e) {
            //do nothing
        }
    };

    public interface OnGestureControlListener {
        void onPlay();
        void onResume();
        void onPause();
        void onFullScreenChanged(boolean fullScreen);
    }

    /**
     * what and extra are not used. The toast is posted through UiThreadHandler so it is shown from
     * the UI thread.
     */
    private void onPlayError(int what, int extra) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShort(context, "播放错误");
            }
        });
    }
}
