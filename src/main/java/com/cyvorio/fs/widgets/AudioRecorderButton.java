/*
 * Turns a button into a hold-to-talk recorder for MP3 voice clips. A long press starts the
 * recorder on a new timestamped file. The recorder's start callback posts to the Handler, which
 * shows the dialog and launches a loop that adds 0.1 to recordTime every 100 ms and posts a
 * refresh each step. Finger moves switch between recording and cancel states. Lifting the finger
 * rejects a too-short clip, discards a cancelled one, or hands duration and path to
 * OnAudioFinishRecorderListener. Reaching the time cap finishes from the Handler instead.
 */
package com.cyvorio.fs.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.im.IMDialogManager;
import com.cyvorio.fs.xutils.AudioMp3RecordUtil;
import com.cyvorio.fs.xutils.DirContext;
import com.cyvorio.fs.xutils.Utils;

import java.io.File;
import java.io.IOException;

@SuppressLint("AppCompatCustomView")
public class AudioRecorderButton extends Button {
    private static final String LOG_TAG = AudioRecorderButton.class.getSimpleName();

    /**
     * Holds one of the STATE_ constants; it starts at STATE_NORMAL (1), so the first finger down
     * is a real change and updates the label and dialog.
     */
    private int state = 1;
    /**
     * Set on finger down and when recording starts, and cleared by reset(); the timing loop runs
     * only while it stays true.
     */
    private boolean recording = false;
    /**
     * Set only by the long-click listener; a lift without it is handled as an ordinary click.
     */
    private boolean longPressed;
    private OnAudioFinishRecorderListener finishListener;
    private double volumeLevel = 0;
    private IMDialogManager dialogManager;
    private final AudioMp3RecordUtil recordUtil;
    private String recordFilePath;
    /**
     * Elapsed seconds, approximated by the loop adding 0.1 every 100 ms; reset() puts it back to
     * 0.
     */
    private float recordTime;

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        dialogManager = new IMDialogManager(context);
        final String dir = Environment.getExternalStorageDirectory() + "/audiorecord";
        recordUtil = new AudioMp3RecordUtil();
        // The dialog and timing loop begin only when the recorder reports that it has started, not
        // on the long press itself.
        recordUtil.setOnAudioStatusUpdateListener(new AudioMp3RecordUtil.OnAudioStatusUpdateListener() {
            @Override
            public void onStart() {
                startRecording();
            }

            @Override
            public void onUpdate(double db, long time) {
                volumeLevel = db;
            }

            @Override
            public void onStop(String path) {

            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressed = true;
                try {
                    // Each clip gets its own file, named by the current millisecond, in the IM
                    // record directory; a failure to start is only printed.
                    recordFilePath = DirContext.getRecordImDir().getAbsolutePath() + "/" + System.currentTimeMillis() + "imRecord.mp3";
                    recordUtil.startRecord(new File(recordFilePath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    public void setOnAudioFinishRecorderListener(OnAudioFinishRecorderListener listener) {
        this.finishListener = listener;
    }

    public interface OnAudioFinishRecorderListener {
        void onAudioFinish(float recordTime, String filePath);
    }

    public AudioMp3RecordUtil getAudioRecordUtils() {
        return recordUtil;
    }

    private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int MSG_VOICE_CHANGED = 0x111;
    private static final int MSG_DIALOG_DIMISS = 0x112;

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the view and
     * runs these cases there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_AUDIO_PREPARED:
                    dialogManager.show();
                    recording = true;

                    new Thread(voiceLevelRunnable).start();
                    break;
                case MSG_VOICE_CHANGED:
                    // Example: after roughly 600 steps (about 60 s) the clip finishes on its own;
                    // above 50 s the dialog gets the whole-second time, e.g. 53 for 53.4, instead
                    // of the volume.
                    if (recordTime >=60.1) {
                        finishRecording(true);
                    } else if (recordTime > 50) {
                        dialogManager.updateCountDown((int) recordTime);
                    } else {
                        dialogManager.updateVolumeLevel(volumeLevel);
                    }
                    break;
                case MSG_DIALOG_DIMISS:
                    dialogManager.dismiss();
                    break;
            }
        }
    };

    public void startRecording() {
        handler.sendEmptyMessage(MSG_AUDIO_PREPARED);
    }

    /**
     * Runs on its own thread; each pass sleeps 100 ms before counting and posting, so the handler
     * gets about ten refreshes a second.
     */
    private Runnable voiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            while (recording) {
                LogUtil.d(LOG_TAG, " mGetVoiceLevelRunnable --> time:" + recordTime);
                try {
                    Thread.sleep(100);
                    recordTime = recordTime + 0.1f;
                    handler.sendEmptyMessage(MSG_VOICE_CHANGED);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Returning before super.onTouchEvent keeps the button from seeing the press, so
                // no long click and no recording can start without the microphone.
                if (!Utils.isMicrophoneAvailable(BaseApp.getAppContext())){
                    ToastUtils.showToast(BaseApp.getAppContext(), "请开启录音权限");
                    return true;
                }
                recording = true;
                changeState(STATE_RECORDING);
                break;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    if (isOutside(x, y)) {
                        changeState(STATE_WANT_TO_CANCLE);
                    } else {
                        changeState(STATE_RECORDING);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A short tap never started recording, so it is reset and handled as a click. The
                // lift after the time cap also lands here because finishRecording(true) already
                // cleared longPressed, so the listener is not called twice.
                if (!longPressed) {
                    reset();
                    return super.onTouchEvent(event);
                }
                if (!recording) {
                    dialogManager.showVoiceTooShort();
                    try {
                        recordUtil.stopRecord();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS, 1300);
                } else if (recordTime < 1.0f) {
                    dialogManager.showVoiceTooShort();
                    try {
                        recordUtil.stopRecord();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS, 1300);
                } else if (state == STATE_RECORDING) {
                    finishRecording(false);
                } else if (state == STATE_WANT_TO_CANCLE) {
                    dialogManager.dismiss();
                    try {
                        recordUtil.stopRecord();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                reset();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Passes the duration and path to the listener, then stops the recorder. Only the time-cap
     * path clears the queue and resets here; a finger lift resets in onTouchEvent.
     */
    private void finishRecording(boolean maxTime) {
        dialogManager.dismiss();
        if (finishListener != null) {
            finishListener.onAudioFinish(recordTime, recordFilePath);
        }
        try {
            recordUtil.stopRecord();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (maxTime) {
        // Drops queued refreshes so none of them can call finishRecording again before the loop
        // sees recording cleared.
        handler.removeCallbacksAndMessages(null);
            reset();
        }
    }

    private boolean isOutside(int x, int y) {
        if (x < 0 || x > getWidth()) {
            return true;
        }
        // Horizontal bounds are exact, but the finger may go 50 px past the top or bottom; with
        // height 100, y = -40 is still inside and y = 160 is outside.
        if (y < 0 - 50 || y > getHeight() + 50) {
            return true;
        }
        return false;
    }

    private static final int STATE_NORMAL = 1; // 默认
    private static final int STATE_RECORDING = 2; // 录音中
    private static final int STATE_WANT_TO_CANCLE = 3; // 取消

    /**
     * Does nothing when the state is unchanged, so repeated MOVE events don't reload the
     * background or re-show dialogs.
     */
    private void changeState(int _state) {
        if (state != _state) {
            state = _state;
            switch (state) {
                case STATE_NORMAL:
                    setBackgroundResource(R.drawable.btn_recorder_normal);
                    setText("按住   说话");
                    break;
                case STATE_RECORDING:
                    setBackgroundResource(R.drawable.btn_recording);
                    setText("松开   结束");
                    if (recording) {
                        dialogManager.showRecording();
                    }
                    break;
                case STATE_WANT_TO_CANCLE:
                    setBackgroundResource(R.drawable.btn_recording);
                    setText("松开   取消");
                    dialogManager.showCancel();
                    break;
            }
        }
    }

    private void reset() {
        recording = false;
        longPressed = false;
        changeState(STATE_NORMAL);
        recordTime = 0;
    }
}
