/*
 * Plays one video path full-screen with its own controls. onCreateImpl reads the path and
 * orientation from the arguments and pauses the background audio service, which onDestroyImpl
 * resumes. The view binds controls to a VideoIJKPlayController wrapping the IjkVideoView; its
 * status callbacks start and stop a one-second progress loop on uiHandler, which also hides the
 * bottom bar three seconds after the last touch. The play position is stored per path in
 * AppPreferences and restored on the next open. Optional listeners receive control actions, back
 * presses, completion and a completed-or-not result.
 */
package com.cyvorio.fs.modules.im.video;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.video.VideoIJKPlayController;
import com.cyvorio.base.video.VideoPlayController;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.base.video.observer.PlayBufferingListener;
import com.cyvorio.base.video.observer.PlayErrorListener;
import com.cyvorio.base.video.observer.PlayStatusChangeListener;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.services.audio.AudioService;
import com.cyvorio.fs.xutils.ToastUtil;

import java.text.DecimalFormat;

public class VideoPlayerFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Argument keys for the path to play and for whether to open in landscape.
     */
    public static String pathUriKey = "pathUri";
    public static String landscapeKey ="bundle_is_landscape";

    private ImageView backButton;
    private ViewGroup bottomBar;
    private ImageView playButton;
    private ImageView pauseButton;
    private TextView currentTimeView;
    private TextView restTimeView;
    private SeekBar seekBar;
    private IjkVideoView videoView;
    private VideoPlayController playController;

    private AudioService audioService;
    private String videoPath;

    private DecimalFormat timeFormat = new DecimalFormat("00");

    /**
     * Last position read by updateProgress, in milliseconds; it is saved as the resume point when
     * playback stops.
     */
    private int currentPosition;
    private boolean isLandscape;
    /**
     * Set to isLandscape in onCreateImpl, so only a fragment opened in landscape switches the
     * activity back to portrait in onDestroyImpl.
     */
    private boolean restoreOrientation = true;
    private boolean backEnabled = true;
    private boolean immersive = false;
    /**
     * Set when status 5 arrives, so a later status 4 does not overwrite the cleared resume point.
     */
    private boolean completed;
    /**
     * When true, the position is saved under "sp_seek_position_" plus the path and reapplied on
     * the next open; it is read from "bundle_args_auto_record_seek" and defaults to true.
     */
    private boolean autoRecordSeek = true;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setDisableTouch();
        setSlideable(true);
        if (getArguments() != null) {
            videoPath = getArguments().getString(pathUriKey);
            isLandscape = getArguments().getBoolean(landscapeKey);
            restoreOrientation = isLandscape;
            autoRecordSeek = getArguments().getBoolean("bundle_args_auto_record_seek", true);
        }
        if (isLandscape) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Background audio is paused for the player's lifetime and resumed in onDestroyImpl; a
        // missing service is skipped in both places.
        audioService = (AudioService) getActivity().getSystemService("srv_bg_audio");
        if (audioService != null) {
            audioService.pause();
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_new_player, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (immersive) {
            setFullscreen(true, view);
        }
        // With no path the fragment reports a not-completed result and finishes at once, leaving
        // playController null; onResumeImpl, onPauseImpl and finish check for that.
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtil.showShort(getActivity(), "播放路径错误!!!");
            notifyResult(false);
            finish();
        } else {
            backButton = (ImageView) view.findViewById(R.id.video_back);
            backButton.setOnClickListener(controlClickListener);
            bottomBar = (ViewGroup) view.findViewById(R.id.bottom);
            bottomBar.setOnClickListener(controlClickListener);
            playButton = (ImageView) view.findViewById(R.id.play);
            playButton.setOnClickListener(controlClickListener);
            pauseButton = (ImageView) view.findViewById(R.id.pause);
            pauseButton.setOnClickListener(controlClickListener);
            currentTimeView = (TextView) view.findViewById(R.id.time_current);
            restTimeView = (TextView) view.findViewById(R.id.time_rest);
            seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
            seekBar.setOnSeekBarChangeListener(seekListener);
            videoView = (IjkVideoView) view.findViewById(R.id.bvv_video_player_view);
            videoView.setRender(2);
            playController = new VideoIJKPlayController(videoView);
            playController.setPlayStatusChangeListener(statusListener);
            playController.setPlayBufferingListener(bufferingListener);
            playController.setPlayErrorListener(errorListener);
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    showBottomBar();
                    if(controlListener != null){
                        controlListener.onControl(3);
                    }
                    // Removing the pending hide first restarts the 3-second timer on each touch;
                    // returning false lets the touch continue to the video view.
                    uiHandler.removeMessages(2);
                    uiHandler.sendEmptyMessageDelayed(2, 3000);
                    return false;
                }
            });
            playController.setDataSource(videoPath);
            if (autoRecordSeek) {
                int lastSeekPosition = AppPreferences.getIntValue("sp_seek_position_" + videoPath, 0);
                // 0 means no saved position, so the seek is skipped and playback starts from the
                // beginning.
                if (lastSeekPosition != 0) {
                    playController.seekTo(lastSeekPosition);
                }
            }
            // Hides the bottom bar 3 seconds after opening unless a touch resets the timer.
            uiHandler.sendEmptyMessageDelayed(2, 3000);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void finish() {
        if (playController != null) {
            playController.stop();
        }
        if (controlListener != null) {
            controlListener.onControl(4);
        }
        super.finish();
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // playController is only created when the path is non-empty; in the empty-path case the
        // fragment is already finishing and there is nothing to start.
        if (playController != null) {
            playController.start();
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (playController != null) {
            playController.pause();
        }
    }


    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Drops pending progress and hide messages so the handler does not touch views after
        // destruction.
        uiHandler.removeCallbacksAndMessages(null);
        if (restoreOrientation) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (audioService != null) {
            audioService.resume();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !backEnabled) {
            return true;
        }else{
            notifyResult(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the saved position so the next open starts from 0 rather than seeking to the failing
     * spot, then shows an error toast and refreshes the buttons on the UI thread.
     */
    private void onPlayError(int type, int position) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (autoRecordSeek) {
                    AppPreferences.setIntValue("sp_seek_position_" + videoPath, 0);
                }
                ToastUtil.showShort(getActivity(), "播放错误");
                refreshPlayButtons();
            }
        });
    }

    /**
     * Posts to the UI thread and shows exactly one of play or pause, based on whether the video
     * view is playing at that moment.
     */
    private void refreshPlayButtons() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                playButton.setVisibility(videoView.isPlaying() ? View.GONE : View.VISIBLE);
                pauseButton.setVisibility(videoView.isPlaying() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Sends message 1, which reschedules itself every 1000 ms; stopProgressUpdates removes every
     * pending message 1, which ends the loop.
     */
    private void startProgressUpdates() {
        uiHandler.obtainMessage(1).sendToTarget();
    }

    private void stopProgressUpdates() {
        uiHandler.removeMessages(1);
    }

    /**
     * Seek bar max and progress use the player's millisecond values, so a bar position maps
     * straight to a seek target; restTimeView shows the total duration.
     */
    private void updateProgress() {
        if (videoView != null) {
            currentPosition = videoView.getCurrentPosition();
            currentTimeView.setText(formatTime(currentPosition));
            restTimeView.setText(formatTime(videoView.getDuration()));
            seekBar.setMax(videoView.getDuration());
            seekBar.setProgress(currentPosition);
            refreshPlayButtons();
        }
    }

    /**
     * Converts milliseconds to minutes and seconds, each padded to two digits, without splitting
     * minutes into hours. Example: 125500 gives 125 s, which is 2 min 5 s, shown as 02:05; 3725000
     * gives 62:05.
     */
    private String formatTime(int time) {
        time /= 1000;
        int seconds = time % 60;
        int minutes = time / 60;
        StringBuilder builder = new StringBuilder();
        builder.append(timeFormat.format(minutes));
        builder.append(":");
        builder.append(timeFormat.format(seconds));
        return builder.toString();
    }

    private void showBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Message 1 drives the progress loop and message 2 hides the bottom bar; built with the
     * no-argument constructor, the handler uses the looper of the thread that creates the
     * fragment.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateProgress();
                    sendEmptyMessageDelayed(1, 1000);
                    break;
                case 2:
                    bottomBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Play acts only when not already playing, while pause reports action 1 even if already
     * paused. Back pauses and hands over to backListener when one is set, or else reports a
     * not-completed result and finishes.
     */
    private View.OnClickListener controlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.play:
                    if(!playController.isPlaying()){
                        playButton.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.VISIBLE);
                        playController.start();
                        if(controlListener != null){
                            controlListener.onControl(0);
                        }
                    }
                    break;
                case R.id.pause:
                    if(playController.isPlaying()){
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                        playController.pause();
                    }
                    if(controlListener != null){
                        controlListener.onControl(1);
                    }
                    break;
                case R.id.video_back:
                    if (backListener != null) {
                        if(playController.isPlaying()){
                            playButton.setVisibility(View.VISIBLE);
                            pauseButton.setVisibility(View.GONE);
                            playController.pause();
                        }
                        backListener.onBack();
                    } else {
                        notifyResult(false);
                        finish();
                    }
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if(controlListener != null){
                controlListener.onControl(2);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks once when the drag ends, not on every progress change; the progress is in
            // player milliseconds because updateProgress sets the max to the duration.
            if (videoView != null) {
                videoView.seekTo(seekBar.getProgress());
            }
        }
    };

    private PlayBufferingListener bufferingListener = new PlayBufferingListener() {
        @Override
        public void onBufferingUpdate(float cache) {

        }
    };

    /**
     * Buttons are refreshed on every change. States 2 and 3 start the progress loop, and states 0,
     * 1 and 4 stop it. State 4 saves currentPosition as the resume point unless state 5 already
     * marked completion. State 5 clears the saved point, notifies completeListener, then reports a
     * completed result and finishes on the UI thread.
     */
    private PlayStatusChangeListener statusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChanged(int state) {
            refreshPlayButtons();
            switch (state) {
                case 0:
                    stopProgressUpdates();
                    break;
                case 1:
                    onPlayStarted();
                    stopProgressUpdates();
                    break;
                case 2:
                    onPlayPaused();
                    startProgressUpdates();
                    break;
                case 3:
                    onPlayBuffering();
                    startProgressUpdates();
                    break;
                case 4:
                    stopProgressUpdates();
                    // remember where playback stopped so it can resume there next time
                    if (autoRecordSeek && !completed) {
                        AppPreferences.setIntValue("sp_seek_position_" + videoPath, currentPosition);
                    }
                    break;
                case 5:
                    completed = true;
                    stopProgressUpdates();
                    if(autoRecordSeek){
                        AppPreferences.setIntValue("sp_seek_position_"+videoPath,0);
                    }
                    if(completeListener != null){
                        completeListener.onComplete();
                    }
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyResult(true);
                            finish();
                        }
                    });
                    break;
            }
        }
    };

    private void notifyResult(boolean state) {
        if (resultCallBack != null) {
            resultCallBack.onResult(state);
        }
    }

    /**
     * Empty hooks called for states 1, 2 and 3 in that order; a subclass can override them.
     */
    protected void onPlayStarted() {

    }

    protected void onPlayPaused() {

    }

    protected void onPlayBuffering() {

    }

    private PlayErrorListener errorListener = new PlayErrorListener() {
        @Override
        public void onError(int type, int position) {
            onPlayError(type, position);
        }
    };

    /**
     * Below Honeycomb it toggles the window's fullscreen and no-limits flags. From Honeycomb on it
     * sets system UI visibility on the content view, where View.INVISIBLE has the value 4, the
     * same bit as SYSTEM_UI_FLAG_FULLSCREEN, and View.VISIBLE is 0, which clears every flag.
     */
    @TargetApi(11)
    private void setFullscreen(boolean enable, @NonNull View contentView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (enable) {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(params);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().setAttributes(params);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        } else {
            if (enable) {
                contentView.setSystemUiVisibility(View.INVISIBLE);
            } else {
                contentView.setSystemUiVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Receives true after playback completes and false when the player is left early or the path
     * is empty.
     */
    private PlayResultCallBack resultCallBack;

    public interface PlayResultCallBack {
        void onResult(boolean isCompleted);
    }

    /**
     * When set, the back control pauses playback and calls it instead of finishing.
     */
    private BackListener backListener;

    public interface BackListener {
        void onBack();
    }

    private OnPlayCompleteListener completeListener;

    public interface OnPlayCompleteListener{
        void onComplete();
    }

    /**
     * Action codes: 0 on play, 1 on pause, 2 when seek dragging starts, 3 on a touch of the video,
     * and 4 on finish.
     */
    public interface OnVideoControlListener{
        void onControl(int action);
    }

    private OnVideoControlListener controlListener;

}
