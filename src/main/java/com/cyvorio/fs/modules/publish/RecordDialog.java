/*
 * Runs a dialog that records a voice clip, plays it back (a fresh recording or an audio URL passed
 * in the arguments), uploads it and reports the uploaded URL to a RecordListener. A Status field
 * (IDLE, RECORDING, RECORDED, PLAYING) drives what the shared control icon does on each click.
 * Playback goes through PlayerBusService: play-status codes come back as Handler messages on the
 * main looper, and a self-repeating message 10 keeps asking for progress. An upload is started
 * from the complete button; its success callback stores the URL and calls finish(), and the result
 * reaches the listener from onDestroyImpl.
 */
package com.cyvorio.fs.modules.publish;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.service.audio.listener.ProgressChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.fs.R;
import com.cyvorio.fs.widgets.FrameDialog;
import com.cyvorio.fs.xutils.AudioRecordUtil;
import com.cyvorio.fs.xutils.Utils;
import com.nineoldandroids.animation.ObjectAnimator;

import java.text.DecimalFormat;

public class RecordDialog extends FrameDialog implements View.OnClickListener {

    /**
     * Root container: clicking it dismisses the dialog, and the recording overlay is added to it
     * and removed from it.
     */
    private FrameLayout rootLayout;

    /**
     * Panel slid up from below once, on the first onResumeImpl.
     */
    private View contentView;
    /**
     * Complete, delete and again actions; their visibility is switched between the recording,
     * remote-audio and reset states.
     */
    private View completeLayout;
    private View deleteLayout;
    private View againLayout;
    private TextView progressText;
    private ImageView controlIcon;
    private TextView tipsText;

    /**
     * Together with animationStarted, this makes the slide-in run only once even though
     * onResumeImpl runs on every resume.
     */
    private ObjectAnimator slideAnimator;
    private boolean animationStarted;

    private Status status = Status.IDLE;

    /**
     * Receives onRecordFinished from onDestroyImpl after a successful upload, and onRecordCleared
     * from every resetRecord.
     */
    private RecordListener recordListener;

    // 当前录音的时长(单位：毫秒)
    private long recordLength = -1;

    /**
     * A new instance is created for each recording in startRecording; it stays null until the
     * first recording starts.
     */
    private AudioRecordUtil recordUtil;
    /**
     * Assigned in createContentView; onCreateImpl and the playback methods dereference it.
     */
    private PlayerBusService playerBus;
    // 是否正在播放录音
    private boolean isPlaying = false;

    private RelativeLayout recordingView;
    private LottieAnimationView leftVoxAnimation;
    private LottieAnimationView rightVoxAnimation;

    private UploadService uploadService;

    /**
     * Either the remote URL from the "audioUrl" argument or the local file path from onRecordStop;
     * resetRecord sets it to null, and startPlayback does nothing while it is empty.
     */
    private String audioPath;
    /**
     * Becomes QINIUED once an upload succeeds, so submitRecording does not upload the same clip
     * again.
     */
    private UploadStatus uploadStatus = UploadStatus.ORIGIN;
    private String uploadedUrl;

    // 是否为传入的已有音频
    private boolean hasRemoteAudio;
    // 传入的音频长度
    private long remoteAudioLength;

    /**
     * Updates only while status is PLAYING and posts to the UI thread; the total shown is the
     * passed-in length for remote audio and the measured recordLength otherwise.
     */
    private ProgressChangeListener progressListener = new ProgressChangeListener() {
        @Override
        public void onProgressChanged(final long position, final long duration) {
            if (status == Status.PLAYING) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (hasRemoteAudio) {
                            updateProgress(position, remoteAudioLength);
                        } else {
                            updateProgress(position, recordLength);
                        }
                    }
                });
            }
        }
    };

    /**
     * Forwards the raw player status code as Message.what, so that handleMessage reacts to it on
     * the main thread.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onPlayStatusChanged(Song song, int what) {
            Message message = new Message();
            message.what = what;
            handler.sendMessage(message);
        }
    };

    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void onUploadComplete(UploadTask uploadTask, String url) {
            LogUtil.d("recorder", "url = " + url);
            // The success callback touches views directly without posting to the UI thread, unlike
            // onUploadError.
            getLoadingView().setVisibility(View.GONE);
            uploadedUrl = url;
            uploadStatus = UploadStatus.QINIUED;
            finish();
        }

        @Override
        public void onUploadProgress(UploadTask uploadTask, double progress) {
        }

        @Override
        public void onUploadRetry(UploadTask uploadTask, int errorCode, String errorMsg, String errorResult) {
        }

        @Override
        public void onUploadStarted(UploadTask uploadTask) {
        }

        @Override
        public void onUploadError(UploadTask uploadTask, int requestCode, final String errorMsg, final String errorResult) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showContent();
                    ToastUtils.showToast(BaseApp.getAppContext(), "上传失败，请稍候重试");
                    Log.v("recorder", "str1 = " + errorMsg);
                    Log.v("recorder", "str2 = " + errorResult);
                }
            });
        }
    };

    /**
     * Codes -1 and 6 only return the UI to RECORDED. Code 7 also shows the full length as
     * "length/length" and stops the player. Code 10 is the progress-refresh loop.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                case 6:
                    status = Status.RECORDED;
                    controlIcon.setImageResource(R.drawable.comment_icon_play);
                    tipsText.setText("点击播放录音");
                    break;
                case 7:
                    status = Status.RECORDED;
                    controlIcon.setImageResource(R.drawable.comment_icon_play);
                    tipsText.setText("点击播放录音");
                    if (hasRemoteAudio) {
                        progressText.setText(Utils.formatDuration(remoteAudioLength) + "/" + Utils.formatDuration(remoteAudioLength));
                    } else {
                        progressText.setText(Utils.formatDuration(recordLength) + "/" + Utils.formatDuration(recordLength));
                    }
                    try {
                        playerBus.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Dropping every pending message also ends the message-10 loop started by
                    // scheduleRefresh.
                    handler.removeCallbacksAndMessages(null);
                    break;
                case 10:
                    // 刷新播放进度
                    requestProgressUpdate();
                    // Reposts itself every 100 ms: startPlayback sends 10 at once, and the bus is
                    // then asked for progress about ten times a second until the messages are
                    // removed.
                    Message message = handler.obtainMessage(10);
                    handler.sendMessageDelayed(message, 100);
                    LogUtil.d("recorder", "MSG_REFRESH...");
                    break;
            }
        }
    };

    private AudioRecordUtil.OnAudioStatusUpdateListener audioStatusListener = new AudioRecordUtil.OnAudioStatusUpdateListener() {
        @Override
        public void onAmplitudeUpdate(double db, long duration) {
            LogUtil.e("recorder", "db = " + db);
            // A non-positive duration is treated as a failed recording and only shows a toast.
            if (duration > 0) {
                updateRecordTime((long) (int) duration);
            } else {
                ToastUtils.showToast(getActivity(), "录音失败");
            }
        }

        @Override
        public void onRecordStop(String audioPath) {
            RecordDialog.this.audioPath = audioPath;
            deleteLayout.setVisibility(View.GONE);
            completeLayout.setVisibility(View.VISIBLE);
            againLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRecordStart() {
        }
    };

    /**
     * Caps recording at 5 * 60 * 1000 = 300000 ms. At or above the cap it stops the recorder
     * itself and switches to RECORDED without going through stopRecording.
     */
    private void updateRecordTime(long duration) {
        if (duration >= 5 * 60 * 1000) {
            // 录音时间大于5分钟时自动停止录音
            status = Status.RECORDED;
            controlIcon.setImageResource(R.drawable.comment_icon_play);
            if (recordUtil != null) {
                recordLength = recordUtil.stop();
            }
            againLayout.setVisibility(View.VISIBLE);
            tipsText.setText("点击播放录音");
            removeRecordingView();
            // Overwrites the value returned by stop(), so the stored length is exactly 300000 ms
            // when the cap is hit.
            recordLength = 5 * 60 * 1000;
            String timeStr = Utils.formatDuration(5 * 60 * 1000);
            progressText.setText(timeStr);
        } else {
            String timeStr = Utils.formatDuration(duration);
            progressText.setText(timeStr);
        }
    }

    /**
     * Out-of-range positions are ignored. For example, position 5000 with duration 3000 leaves the
     * text unchanged, and while recordLength is still -1 no position passes.
     */
    private void updateProgress(long position, long duration) {
        if (position >= 0 && position <= duration) {
            String timeStr = Utils.formatDuration(position) + "/" + Utils.formatDuration(duration);
            progressText.setText(timeStr);
        }
    }

    /**
     * Asks the bus to push progress; the values arrive through progressListener.
     */
    private void requestProgressUpdate() {
        try {
            playerBus.subscribeProgress(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DecimalFormat timeFormat;

    /**
     * A non-empty "audioUrl" argument puts the dialog straight into RECORDED with remote audio:
     * complete is hidden, again is invisible and only delete is offered. A missing "audioLength"
     * reads as 0.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            audioPath = bundle.getString("audioUrl");
            remoteAudioLength = bundle.getLong("audioLength");
            if (!TextUtils.isEmpty(audioPath)) {
                status = Status.RECORDED;
                hasRemoteAudio = true;

                // The view fields used here and playerBus on the next lines are only assigned in
                // createContentView, so that method must already have run.
                completeLayout.setVisibility(View.GONE);
                againLayout.setVisibility(View.INVISIBLE);
                deleteLayout.setVisibility(View.VISIBLE);
            }
        }

        // These listeners are registered for the dialog's lifetime and removed again in
        // onDestroyImpl.
        playerBus.getObserver().addProgressListener(progressListener);
        playerBus.getObserver().addPlayStatusListener(playStatusListener);
        timeFormat = new DecimalFormat("00");
    }

    /**
     * Inflates the layout, binds the views, looks up the player and upload services by name, and
     * routes every clickable view to onClick.
     */
    @Override
    public View createContentView(Bundle bundle) {
        View rootView = View.inflate(getDialogContext(), R.layout.layout_home_school_record, null);

        rootLayout = (FrameLayout) rootView.findViewById(R.id.fl_root);

        contentView = rootView.findViewById(R.id.rl_content);
        completeLayout = rootView.findViewById(R.id.ll_record_complete);
        deleteLayout = rootView.findViewById(R.id.ll_record_delete);
        progressText = (TextView) rootView.findViewById(R.id.recorder_progress_time);
        controlIcon = (ImageView) rootView.findViewById(R.id.iv_record_control);
        tipsText = (TextView) rootView.findViewById(R.id.tv_record_control_tips);
        againLayout = rootView.findViewById(R.id.ll_record_again);

        playerBus = (PlayerBusService) getSystemService("player_bus");
        uploadService = (UploadService) getSystemService("com.cyvorio.service.upload_qiniu");

        rootLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        controlIcon.setOnClickListener(this);

        if (hasRemoteAudio) {
            progressText.setText(Utils.formatDuration(0) + " / " + Utils.formatDuration(remoteAudioLength));
            tipsText.setText("开始播放");
        }

        againLayout.setOnClickListener(this);
        completeLayout.setOnClickListener(this);

        return rootView;
    }

    /**
     * Builds the overlay shown during recording. Its stop icon goes to the same onClick branch as
     * the main control icon, so in RECORDING it calls stopRecording.
     */
    private View createRecordingView() {
        recordingView = (RelativeLayout) View.inflate(getDialogContext(), R.layout.layout_recording, null);

        ImageView stopIcon = (ImageView) recordingView.findViewById(R.id.iv_recording_stop);
        stopIcon.setOnClickListener(this);

        leftVoxAnimation = (LottieAnimationView) recordingView.findViewById(R.id.lav_keyboard_vox_recording_left);
        leftVoxAnimation.setAnimation("recording/recording.json");
        leftVoxAnimation.playAnimation();

        rightVoxAnimation = (LottieAnimationView) recordingView.findViewById(R.id.lav_keyboard_vox_recording_right);
        rightVoxAnimation.setAnimation("recording/recording.json");
        rightVoxAnimation.playAnimation();

        return recordingView;
    }

    /**
     * Assumes createRecordingView has already run, because the animation views are only assigned
     * there.
     */
    private void removeRecordingView() {
        leftVoxAnimation.cancelAnimation();
        rightVoxAnimation.cancelAnimation();
        rootLayout.removeView(recordingView);
    }

    /**
     * No view animation is supplied; the entrance motion comes from slideAnimator in onResumeImpl
     * instead.
     */
    @Override
    protected Animation getAnimationIn() {
        return null;
    }

    @Override
    protected Animation getAnimationOut() {
        return null;
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (!animationStarted) {
            // The start offset is the panel's height at the time of the call. For a height of 600
            // px, the panel moves from 600 px below its place to 0 over 300 ms.
            slideAnimator = ObjectAnimator.ofFloat(contentView, "translationY",
                    contentView.getHeight(), 0);
            slideAnimator.setDuration(300);
            slideAnimator.start();
            animationStarted = true;
        }
    }

    @Override
    public void onStopImpl() {
        super.onStopImpl();
        // Ends playback when the dialog stops, so audio does not keep playing in the background.
        if (isPlaying) {
            stopPlayback();
        }
    }

    /**
     * Tears down in order: dismiss, stop any recorder, stop playback, unregister player listeners,
     * deliver the result, then clear the handler.
     */
    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        finish();

        if (recordUtil != null) {
            recordUtil.stop();
        }
        if (isPlaying) {
            try {
                playerBus.stop();
                isPlaying = false;
            } catch (Exception e) {
            }
        }
        playerBus.getObserver().removePlayStatusListener(playStatusListener);
        playerBus.getObserver().removeProgressListener(progressListener);
        // This is the only place where the result is delivered. A successful upload calls
        // finish(), and the callback fires once the dialog is destroyed.
        if (!TextUtils.isEmpty(uploadedUrl) && recordListener != null) {
            recordListener.onRecordFinished(uploadedUrl, Utils.formatDuration(recordLength), recordLength);
        }
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Remote audio and local files are passed to Song in different argument positions. isPlaying
     * is set only if play() did not throw, but the refresh loop starts either way.
     */
    private void startPlayback() {
        if (!TextUtils.isEmpty(audioPath)) {
            status = Status.PLAYING;
            controlIcon.setImageResource(R.drawable.comment_icon_pause);
            try {
                if (hasRemoteAudio) {
                    playerBus.play(new Song(true, audioPath, ""));
                } else {
                    playerBus.play(new Song(false, "", audioPath));
                }
                isPlaying = true;
            } catch (Exception e) {
            }
            scheduleRefresh(false);
            tipsText.setText("点击停止播放");
        }
    }

    /**
     * Always returns to RECORDED; the player is stopped only when isPlaying says it was started.
     */
    private void stopPlayback() {
        status = Status.RECORDED;
        controlIcon.setImageResource(R.drawable.comment_icon_play);
        try {
            if (isPlaying) {
                playerBus.stop();
                isPlaying = false;
            }
        } catch (Exception e) {
        }
        tipsText.setText("点击播放录音");
    }

    /**
     * Without microphone access it only shows a toast and the status stays IDLE.
     */
    private void startRecording() {
        if (!Utils.isMicrophoneAvailable(BaseApp.getAppContext())) {
            ToastUtils.showToast(BaseApp.getAppContext(), "请开启录音权限");
        } else {
            recordUtil = new AudioRecordUtil();
            recordUtil.setOnAudioStatusUpdateListener(audioStatusListener);
            status = Status.RECORDING;
            controlIcon.setImageResource(R.drawable.comment_icon_pause);
            progressText.setVisibility(View.VISIBLE);
            recordUtil.start();
            tipsText.setText("点击结束录音");
            rootLayout.addView(createRecordingView());
        }
    }

    /**
     * Status is set to RECORDED first, so the resetRecord call below sees RECORDED and does not
     * re-enter this method.
     */
    private void stopRecording() {
        status = Status.RECORDED;
        controlIcon.setImageResource(R.drawable.comment_icon_play);
        if (recordUtil != null) {
            recordLength = recordUtil.stop();
        }
        // Recordings of 1500 ms or less are discarded. For example, 1200 ms resets the dialog with
        // a "too short" toast, while 2000 ms keeps it and shows its length.
        if (recordLength > 1500) {
            againLayout.setVisibility(View.VISIBLE);
            tipsText.setText("点击播放录音");
            updateRecordTime((long) (int) recordLength);
        } else {
            resetRecord();
            ToastUtils.showToast(getActivity(), "录音时间太短，请重新录制");
        }
        // Detaches the listener that startRecording attached to this recorder.
        recordUtil.setOnAudioStatusUpdateListener(null);
        removeRecordingView();
    }

    /**
     * If an upload has already succeeded, it calls loadData(1, 1) instead of uploading again;
     * otherwise it uploads audioPath as an audio task, and uploadListener handles the outcome.
     */
    private void submitRecording() {
        getLoadingView().showLoading();
        if (uploadStatus == UploadStatus.QINIUED && !TextUtils.isEmpty(uploadedUrl)) {
            loadData(1, 1);
        } else {
            UploadTask uploadTask = new UploadTask(UploadTask.TYPE_AUDIO, audioPath);
            uploadService.upload(uploadTask, uploadListener);
        }
    }

    /**
     * Stops any active recording or playback first, then clears the remote-audio state and all
     * action buttons and tells the listener the clip was cleared.
     */
    private void resetRecord() {
        if (status == Status.RECORDING) {
            stopRecording();
        }
        if (status == Status.PLAYING) {
            stopPlayback();
        }
        status = Status.IDLE;
        hasRemoteAudio = false;
        audioPath = null;
        remoteAudioLength = 0;
        controlIcon.setImageResource(R.drawable.comment_icon_play);
        tipsText.setText("点击开始录音");
        progressText.setText("00\"00");
        deleteLayout.setVisibility(View.GONE);
        againLayout.setVisibility(View.GONE);
        completeLayout.setVisibility(View.GONE);
        if (recordListener != null) {
            recordListener.onRecordCleared();
        }
    }

    /**
     * Removing any pending message 10 first keeps only one refresh loop running. With isDelay the
     * first tick comes after 1000 ms, otherwise at once.
     */
    private void scheduleRefresh(boolean isDelay) {
        if (handler != null) {
            handler.removeMessages(10);
            if (isDelay) {
                handler.sendEmptyMessageDelayed(10, 1000);
            } else {
                handler.sendEmptyMessage(10);
            }
        }
    }

    /**
     * The control icon and the overlay's stop icon share one status-driven toggle: start
     * recording, stop recording, play, or stop playback.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_root:
                finish();
                break;
            case R.id.iv_record_control:
            case R.id.iv_recording_stop:
                switch (status) {
                    case IDLE:
                        startRecording();
                        break;
                    case RECORDING:
                        stopRecording();
                        break;
                    case RECORDED:
                        startPlayback();
                        break;
                    case PLAYING:
                        stopPlayback();
                        break;
                }
                break;
            case R.id.ll_record_complete:
                // Submitting needs a finished clip (RECORDED or PLAYING) with a positive measured
                // recordLength.
                if (status != Status.IDLE && status != Status.RECORDING) {
                    if (recordLength > 0) {
                        submitRecording();
                    }
                }
                break;
            case R.id.ll_record_again:
                resetRecord();
                break;
            case R.id.ll_record_delete:
                // Delete is ignored while idle or recording, unlike "again", which resets in any
                // state.
                if (status != Status.IDLE && status != Status.RECORDING) {
                    resetRecord();
                }
                break;
        }
    }

    private enum Status {
        IDLE, RECORDING, RECORDED, PLAYING, PAUSE
    }

    /**
     * ORIGIN until uploadListener reports success, then QINIUED.
     */
    private enum UploadStatus {
        ORIGIN, QINIUED
    }

    /**
     * 设置录音监听
     */
    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * onRecordFinished is called only from onDestroyImpl and only with a non-empty uploaded URL.
     * onRecordCleared is called on every reset, including when a too-short recording is discarded.
     */
    public interface RecordListener {
        /**
         * 录音完毕
         *
         * @param recordUrl 音频地址
         * @param formattedDuration 时长格式化字符串
         * @param duration  音频时长(毫秒)
         */
        void onRecordFinished(String recordUrl, String formattedDuration, long duration);

        void onRecordCleared();
    }

}
