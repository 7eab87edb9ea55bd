/*
 * Runs a slide-up dialog that records an MP3 with AudioMp3RecordUtil, plays either that file or a
 * remote audio passed in the arguments through the player bus service, and uploads the local file
 * through the upload service. One Status field drives the control button's click state machine.
 * Recorder callbacks, player progress callbacks and player status callbacks all update the same
 * views, either through UiThreadHandler or through the main-looper handler. A successful upload
 * stores the url, and onDestroyImpl later reports it with the duration to the RecordListener. A
 * reset reports through onReset.
 */
package com.cyvorio.fs.modules.publish;

import android.os.Bundle;
import android.os.Environment;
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
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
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
import com.cyvorio.fs.xutils.AudioMp3RecordUtil;
import com.cyvorio.fs.xutils.DirContext;
import com.cyvorio.fs.xutils.Utils;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 自定义录音弹窗，目前有录音，播放录音，上传录音到服务器功能
 */
public class RecordMp3Dialog extends FrameDialog implements View.OnClickListener {

    /**
     * Clicking the control button moves IDLE to RECORDING to RECORDED, then toggles between
     * PLAYING and PAUSE. Player status messages put PLAYING back to RECORDED, and resetRecord
     * returns to IDLE from any state.
     */
    private enum Status {
        IDLE,  // 初始
        RECORDING,  // 正在录音
        RECORDED,    // 录音结束
        PLAYING,   // 正在播放录音
        PAUSE // 暂停播放录音
    }

    /**
     * Becomes QINIUED only in onUploadComplete, and uploadRecording then skips a second upload.
     */
    private enum UploadStatus {
        ORIGIN, // 初始
        QINIUED // 录音上传七牛成功
    }

    /**
     * Starts as RECORDED instead of IDLE when onCreateImpl receives a non-empty audioUrl.
     */
    private Status status = Status.IDLE;
    private FrameLayout rootLayout;
    private View contentView;

    private View completeLayout;
    private View deleteLayout;

    private TextView progressTimeView;//录音进度（已录多少秒）
    private ImageView controlIcon;
    private TextView controlTipsView;
    private View againLayout;

    private RelativeLayout recordingView;
    private RecordCountDownView countDownView; // 倒计时动画的控件（10s）
    private LottieAnimationView leftVoxAnimation;
    private LottieAnimationView rightVoxAnimation;

    private AudioMp3RecordUtil recordUtil;
    /**
     * Stays -1 until a recording stops, and resetRecord sets it to 0. The complete button needs it
     * above 0, and stopRecording needs it above 1500 to keep a take.
     */
    private long recordDuration = -1; // 录音时长
    private PlayerBusService playerBus;  // 音频播放服务
    /**
     * Guards every pause call, so pausing while nothing was started never reaches the player.
     */
    private boolean isPlayerActive = false; // 标识是否已调用播放方法
    private UploadService uploadService; // 音频上传七牛服务
    private UploadStatus uploadStatus = UploadStatus.ORIGIN;

    private String audioUrl; // 音频地址（服务器地址或本地录音路径）
    /**
     * Non-empty only after a successful upload. onDestroyImpl uses it to decide whether to call
     * onRecordFinished.
     */
    private String uploadedUrl;

    private RecordListener recordListener; // 录音上传七牛成功之后，返回录音时长，url等信息回调

    private ObjectAnimator slideAnimator;
    /**
     * Keeps the slide-in from replaying each time the dialog resumes.
     */
    private boolean animationStarted;

    private boolean isRemoteAudio; // 当前音频是远端，还是录音生成
    /**
     * Read from the arguments and used as the total for remote audio in place of recordDuration.
     */
    private long audioLength;

    @Override
    public View createContentView(Bundle bundle) {
        View view = View.inflate(getDialogContext(), R.layout.layout_home_school_record, null);

        rootLayout = (FrameLayout) view.findViewById(R.id.fl_root);
        contentView = view.findViewById(R.id.rl_content);
        completeLayout = view.findViewById(R.id.ll_record_complete);
        deleteLayout = view.findViewById(R.id.ll_record_delete);

        progressTimeView = (TextView) view.findViewById(R.id.recorder_progress_time);
        controlIcon = (ImageView) view.findViewById(R.id.iv_record_control);
        controlTipsView = (TextView) view.findViewById(R.id.tv_record_control_tips);

        againLayout = view.findViewById(R.id.ll_record_again);

        // Both services are fetched by name here and used unchecked by the later methods, which
        // rely on them being non-null.
        playerBus = (PlayerBusService) getSystemService("player_bus");
        uploadService = (UploadService) getSystemService("com.cyvorio.service.upload_qiniu");

        rootLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        controlIcon.setOnClickListener(this);
        againLayout.setOnClickListener(this);
        completeLayout.setOnClickListener(this);

        return view;
    }

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        // Only a non-empty audioUrl switches the dialog into remote-playback mode. An empty or
        // missing one leaves it IDLE and ready to record.
        Bundle args = getArguments();
        if (args != null) {
            audioUrl = args.getString("audioUrl");
            audioLength = args.getLong("audioLength");
            if (!TextUtils.isEmpty(audioUrl)) {
                status = Status.RECORDED;
                isRemoteAudio = true;
            }
        }
        // Registered here and removed in onDestroyImpl, so the callbacks only reach this dialog
        // while it exists.
        playerBus.getObserver().addProgressListener(progressListener);
        playerBus.getObserver().addPlayStatusListener(playStatusListener);

        timeFormat = new DecimalFormat("00");
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        // Remote audio shows "0 / length", hides complete and record-again, and only allows delete
        // or playback.
        if (isRemoteAudio) {
            progressTimeView.setText(Utils.formatDuration(0) + " / "
                    + Utils.formatDuration(audioLength));
            controlTipsView.setText("开始播放");

            completeLayout.setVisibility(View.GONE);
            againLayout.setVisibility(View.INVISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a fresh overlay on each recording start. Both Lottie animations start playing at once
     * and are cancelled in removeRecordingView.
     */
    private View createRecordingView() {
        recordingView = (RelativeLayout) View.inflate(getDialogContext(), R.layout.layout_recording, null);
        countDownView = (RecordCountDownView) recordingView.findViewById(R.id.iv_recording_stop);
        countDownView.setOnClickListener(this);

        leftVoxAnimation = (LottieAnimationView) recordingView.findViewById(R.id.lav_keyboard_vox_recording_left);
        leftVoxAnimation.setAnimation("recording/recording.json");
        leftVoxAnimation.playAnimation();

        rightVoxAnimation = (LottieAnimationView) recordingView.findViewById(R.id.lav_keyboard_vox_recording_right);
        rightVoxAnimation.setAnimation("recording/recording.json");
        rightVoxAnimation.playAnimation();

        return recordingView;
    }

    /**
     * Relies on createRecordingView having run, so it must only follow a recording start.
     */
    private void removeRecordingView() {
        leftVoxAnimation.cancelAnimation();
        rightVoxAnimation.cancelAnimation();
        rootLayout.removeView(recordingView);
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (!animationStarted) {
            // Uses the measured height at resume time, so the content slides up from just below
            // its final position to 0 over 300 ms.
            slideAnimator = ObjectAnimator.ofFloat(contentView, "translationY", contentView.getHeight(), 0);
            slideAnimator.setDuration(300);
            slideAnimator.start();
            animationStarted = true;
        }
    }

    /**
     * Returning null for both animations leaves the slide-in from onResumeImpl as the only entry
     * animation.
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
    public void onStopImpl() {
        super.onStopImpl();
        // Pausing on stop means returning to the dialog leaves it in PAUSE, and the next click
        // goes through resumePlaying.
        if (isPlayerActive) {
            pausePlaying();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Any recording still running is stopped and playback is paused before the listeners are
        // removed, so no late callback reaches this dialog.
        finish();
        if (recordUtil != null) {
            try {
                recordUtil.stopRecord();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (isPlayerActive) {
            try {
                playerBus.pause();
                isPlayerActive = false;
            } catch (Exception e) { }
        }
        playerBus.getObserver().removePlayStatusListener(playStatusListener);
        playerBus.getObserver().removeProgressListener(progressListener);

        // The url set in onUploadComplete is passed on here, with recordDuration formatted and
        // raw.
        if (!TextUtils.isEmpty(uploadedUrl) && recordListener != null){
            recordListener.onRecordFinished(uploadedUrl, Utils.formatDuration(recordDuration), recordDuration);
        }

        // Clears the MSG_REFRESH loop and any pending status messages.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing when audioUrl is empty, for example after a reset or before the recorder's
     * onStop callback has set the path.
     */
    private void startPlaying() {
        if (!TextUtils.isEmpty(audioUrl)) {
            status = Status.PLAYING;
            controlIcon.setImageResource(R.drawable.comment_icon_pause);
            try {
                // Remote audio goes in the Song's second slot and a local path in the third, with
                // a true or false flag to match.
                if (isRemoteAudio) {
                    playerBus.play(new Song(true, audioUrl, ""));
                } else {
                    playerBus.play(new Song(false, "", audioUrl));
                }
                isPlayerActive = true;
            } catch (Exception e) { }
            controlTipsView.setText("暂停");
        }
    }

    /**
     * Builds the same Song as startPlaying and calls play again. The player is not asked to
     * continue from a position.
     */
    private void resumePlaying() {
        if (!TextUtils.isEmpty(audioUrl)) {
            status = Status.PLAYING;
            controlIcon.setImageResource(R.drawable.comment_icon_pause);
            try {
                playerBus.play(isRemoteAudio ? new Song(true, audioUrl, "") : new Song(false, "", audioUrl));
                isPlayerActive = true;
            } catch (Exception e) { }
            controlTipsView.setText("暂停");
        }
    }

    /**
     * The UI always switches to the paused look, even when isPlayerActive is false and the player
     * is not called.
     */
    private void pausePlaying() {
        status = Status.PAUSE;
        controlIcon.setImageResource(R.drawable.comment_icon_play);
        try {
            if (isPlayerActive) {
                playerBus.pause();
                isPlayerActive = false;
            }
        } catch (Exception e) { }
        controlTipsView.setText("播放");
    }

    private void startRecording() {
        // Without the microphone only a toast is shown and status stays IDLE, so the next click
        // tries again.
        if (!Utils.isMicrophoneAvailable(BaseApp.getAppContext())) {
            ToastUtils.showToast(BaseApp.getAppContext(), "请开启录音权限");
        } else {
            recordUtil = new AudioMp3RecordUtil();
            recordUtil.setOnAudioStatusUpdateListener(recordStatusListener);
            status = Status.RECORDING;
            controlIcon.setImageResource(R.drawable.comment_icon_pause);
            progressTimeView.setVisibility(View.VISIBLE);
            try {
                // Each take writes to the same tempRecord.mp3 in the record directory, replacing
                // the previous take. onUploadComplete deletes that file.
                recordUtil.startRecord(new File(DirContext.getRecordDir().getAbsolutePath() + "/tempRecord.mp3"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            controlTipsView.setText("完成");
            rootLayout.addView(createRecordingView());
        }
    }

    /**
     * Status is set to RECORDED first, so the nested resetRecord call on a short take does not
     * re-enter stopRecording.
     */
    private void stopRecording() {
        status = Status.RECORDED;
        controlIcon.setImageResource(R.drawable.comment_icon_play);
        if (recordUtil != null) {
            try {
                recordDuration = recordUtil.stopRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Takes of 1500 ms or less are discarded. A 1200 ms take resets the dialog and shows the
        // "too short" toast, while 1600 ms keeps it and offers play and record-again.
        if (recordDuration > 1500) {
            againLayout.setVisibility(View.VISIBLE);
            controlTipsView.setText("播放");
            updateRecordTime((int)recordDuration);
        } else {
            resetRecord();
            ToastUtils.showToast(getActivity(), "录音时间太短，请重新录制");
        }

        // Runs after either branch, so the recording overlay is removed whether the take was kept
        // or discarded.
        removeRecordingView();
    }

    private UploadListener uploadListener = new UploadListener() {

        @Override
        public void onUploadStarted(UploadTask uploadTask) {

        }

        @Override
        public void onUploadComplete(UploadTask uploadTask, String url) {
            LogUtil.d("RecordMp3", "url = " + url);
            getLoadingView().setVisibility(View.GONE);
            uploadedUrl = url;
            uploadStatus = UploadStatus.QINIUED;
            Utils.deleteDirectory(Environment.getExternalStorageDirectory()+"/record/");
            Utils.deleteFile(DirContext.getRecordDir().getAbsolutePath() + "/tempRecord.mp3");
            finish();
        }

        @Override
        public void onUploadError(UploadTask uploadTask, int i, String str1, String str2) {
            // The error path posts to the UI thread and shows the content again so the user can
            // retry the upload.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showContent();
                    ToastUtils.showToast(BaseApp.getAppContext(), "上传失败，请稍候重试");
                    Log.v("RecordMp3", "str1 = " + str1);
                    Log.v("RecordMp3", "str2 = " + str2);
                }
            });
        }

        @Override
        public void onUploadProgress(UploadTask uploadTask, double v) {

        }

        @Override
        public void onUploadRetry(UploadTask uploadTask, int i, String s, String s1) {

        }

    };

    /**
     * Shows the loading view first. The else branch uploads audioUrl, which for a local take is
     * the path from the recorder's onStop callback.
     */
    private void uploadRecording() {
        getLoadingView().showLoading();
        // If the audio is already uploaded, it calls loadData(1, 1) instead of uploading again.
        if (uploadStatus == UploadStatus.QINIUED && !TextUtils.isEmpty(uploadedUrl)) {
            loadData(1, 1);
        } else {
            uploadService.upload(new UploadTask(UploadTask.TYPE_AUDIO, audioUrl), uploadListener);
        }
    }

    /**
     * Stops an active recording or pauses playback first, then clears the audio path and duration
     * so the next click starts a new recording.
     */
    private void resetRecord() {
        if (status == Status.RECORDING) {
            stopRecording();
        }
        if (status == Status.PLAYING) {
            pausePlaying();
        }

        // This also turns a remote-audio dialog into a recording dialog, because isRemoteAudio and
        // audioUrl are cleared.
        status = Status.IDLE;
        isRemoteAudio = false;
        audioUrl = null;
        recordDuration = 0;

        controlIcon.setImageResource(R.drawable.comment_icon_play);
        controlTipsView.setText("点击开始");
        progressTimeView.setText("00\"00");

        deleteLayout.setVisibility(View.GONE);
        againLayout.setVisibility(View.GONE);
        completeLayout.setVisibility(View.GONE);

        // The listener hears about every reset, including the automatic one after a too-short
        // take.
        if(recordListener!=null){
            recordListener.onReset();
        }
    }

    /**
     * Receives the player status codes sent by playStatusListener as msg.what, and also its own
     * MSG_REFRESH ticks.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The refresh tick redraws the player state and posts itself again in 100 ms.
                case MSG_REFRESH:
                    refreshPlayerState();
                    Message playMsg = handler.obtainMessage(MSG_REFRESH);
                    handler.sendMessageDelayed(playMsg, 100);
                    LogUtil.d("RecordMp3", "MSG_REFRESH...");
                    break;

                // These two codes only switch the button back to play. They leave the refresh loop
                // and the progress text as they are.
                case -1:
                case 6:
                    status = Status.RECORDED;
                    controlIcon.setImageResource(R.drawable.comment_icon_play);
                    controlTipsView.setText("播放");
                    break;

                // Status 4 starts the 100 ms refresh loop at once; case MSG_REFRESH re-posts itself, so the
                // loop runs until status 7 or destroy clears all messages.
                case 4:
                    scheduleRefresh(false);
                    break;

                // Shows the full length on both sides and clears every message, which ends the
                // refresh loop. For a 30000 ms take, both sides show formatDuration(30000).
                case 7:
                    status = Status.RECORDED;
                    controlIcon.setImageResource(R.drawable.comment_icon_play);
                    controlTipsView.setText("播放");
                    if (isRemoteAudio) {
                        progressTimeView.setText(Utils.formatDuration(audioLength)
                                + "/" + Utils.formatDuration(audioLength));
                    } else {
                        progressTimeView.setText(Utils.formatDuration(recordDuration)
                                + "/" + Utils.formatDuration(recordDuration));
                    }
                    handler.removeCallbacksAndMessages(null);
                    break;
            }
        }
    };

    /**
     * 录音时长上限
     */
    private static final long RECORD_MAX_DURATION = 600000;
    /**
     * Shares the msg.what space with the player status codes handled in the same switch.
     */
    private static final int MSG_REFRESH = 10; // 定时刷新播放器
    private DecimalFormat timeFormat;

    /**
     * Removing any pending MSG_REFRESH first keeps just one refresh chain running. A delayed start
     * waits 1000 ms.
     */
    private void scheduleRefresh(boolean delayed) {
        if (handler != null) {
            handler.removeMessages(MSG_REFRESH);
            if (delayed) {
                handler.sendEmptyMessageDelayed(MSG_REFRESH, 1000);
            } else {
                handler.sendEmptyMessage(MSG_REFRESH);
            }
        }
    }

    /**
     * Called with recorder times and after stopping. It posts to the UI thread, so it can be
     * called from any thread.
     */
    private void updateRecordTime(final long timeInMs) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The last 10 s before the 600000 ms limit drive the countdown. For 595500 ms the
                // result is (600000 − 595500) / 1000 + 1 = 4 + 1 = 5.
                if (timeInMs >= RECORD_MAX_DURATION - 10000 && timeInMs < RECORD_MAX_DURATION) {
                    // The int cast applies to the difference before the division, so the division
                    // truncates whole seconds.
                    countDownView.setCountDownNum((int)(RECORD_MAX_DURATION - timeInMs) / 1000 + 1);
                } else if (timeInMs >= RECORD_MAX_DURATION){
                    status = Status.RECORDED;
                    removeRecordingView();
                    controlIcon.setImageResource(R.drawable.comment_icon_play);
                    if (recordUtil != null) {
                        try {
                            recordDuration = recordUtil.stopRecord();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    againLayout.setVisibility(View.VISIBLE);
                    controlTipsView.setText("播放");
                    // Overrides the recorder's returned length so a capped take always counts as
                    // exactly 600000 ms.
                    recordDuration = RECORD_MAX_DURATION; // 录音上限10分钟
                    String timeFormat = Utils.formatDuration(RECORD_MAX_DURATION);
                    progressTimeView.setText(timeFormat);
                    return;
                }
                String timeFormat = Utils.formatDuration(timeInMs);
                progressTimeView.setText(timeFormat);
            }
        });
    }

    private void updateProgress(long progress, long total) {
        // Values outside 0..total are ignored. With total 3000, position 3200 leaves the text
        // unchanged.
        if (progress >= 0 && progress <= total) {
            String timeFormat = Utils.formatDuration(progress) + "/" + Utils.formatDuration(total);
            progressTimeView.setText(timeFormat);
        }
    }

    /**
     * Called on each 100 ms tick. It asks the player bus to publish progress, which comes back
     * through progressListener.
     */
    private void refreshPlayerState() {
        try {
            playerBus.subscribeProgress(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The recorder reports start, stop and level updates here. Only stop and update do any work.
     */
    private AudioMp3RecordUtil.OnAudioStatusUpdateListener recordStatusListener = new AudioMp3RecordUtil.
            OnAudioStatusUpdateListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onStop(final String path) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A stop that arrives after a reset (status IDLE), such as a discarded short
                    // take, does not store the path or show complete and again.
                    if (status != Status.IDLE) {
                        audioUrl = path;
                        deleteLayout.setVisibility(View.GONE);
                        completeLayout.setVisibility(View.VISIBLE);
                        againLayout.setVisibility(View.VISIBLE);
                    }
                    // Detaches itself after the first stop, so a later stopRecord call on the same
                    // recorder is not reported here.
                    recordUtil.setOnAudioStatusUpdateListener(null);
                }
            });
        }

        @Override
        public void onUpdate(double db, long time) {
            LogUtil.e("RecordMp3", "db = " + db);
            if(status != Status.IDLE){
                if (time > 0) {
                    updateRecordTime((int)time);
                }else{
                    ToastUtils.showToast(getActivity(), "录音失败");
                }
            }
        }
    };

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onPlayStatusChanged(Song song, int status) {
            // The raw player status becomes msg.what, and the handler's switch decides what each
            // code does.
            Message msg = new Message();
            msg.what = status;
            handler.sendMessage(msg);
        }
    };

    private ProgressChangeListener progressListener = new ProgressChangeListener() {
        @Override
        public void onProgressChanged(final long position, long duration) {
            // Progress is only drawn while PLAYING, so a paused or finished player cannot
            // overwrite the final label.
            if (status == Status.PLAYING) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(isRemoteAudio) {
                            updateProgress(position, audioLength);
                        }else {
                            updateProgress(position, recordDuration);
                        }
                    }
                });
            }
        }
    };

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics agent before the dialog handles it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ll_record_delete:
                // Delete is ignored while IDLE or RECORDING, so it only clears a finished or
                // loaded audio.
                if (status != Status.IDLE && status != Status.RECORDING) {
                    resetRecord();
                }
                break;
            case R.id.iv_record_control:
            case R.id.iv_recording_stop:
                // The main button and the overlay's stop view share this state switch, so either
                // one stops an active recording.
                switch (status) {
                    case IDLE:
                        startRecording();
                        break;
                    case RECORDING:
                        stopRecording();
                        break;
                    case RECORDED:
                        startPlaying();
                        break;
                    case PLAYING:
                        pausePlaying();
                        break;
                    case PAUSE:
                        resumePlaying();
                        break;
                }
                break;
            case R.id.ll_record_again:
                resetRecord();
                break;
            case R.id.ll_record_complete:
                // Completing needs a finished take with a positive duration. Reset (0) and never
                // recorded (−1) are both rejected.
                if (status != Status.IDLE && status != Status.RECORDING && recordDuration > 0) {
                    uploadRecording();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Set this before the dialog is destroyed, or onRecordFinished and onReset are not delivered.
     */
    public void setRecordListener(RecordListener listener) {
        this.recordListener = listener;
    }

    /**
     * onReset fires on every reset. onRecordFinished fires once at destroy, only after a
     * successful upload.
     */
    public interface RecordListener {
        void onReset();
        void onRecordFinished(String url, String formattedDuration, long duration);
    }
}
