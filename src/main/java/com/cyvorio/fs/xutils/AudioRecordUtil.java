/*
 * Records microphone audio to AMR files and reports progress through a listener. start builds a
 * fresh MediaRecorder and begins a self-repeating amplitude poll on the Handler. stop tears the
 * recorder down and sets it to null, which ends that poll, then reports the file path or deletes
 * the file on failure. If no recorder exists, stop returns 0.
 */
package com.cyvorio.fs.xutils;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioRecordUtil {
    private MediaRecorder recorder;

    private OnAudioStatusUpdateListener statusListener;

    private long startTime;

    private long stopTime;

    private String outputPath;

    private String saveDir;

    /**
     * Bound to the Looper of the thread that constructs this object, so the poll runs on that
     * thread; that thread needs a Looper.
     */
    private final Handler handler = new Handler();

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            pollAmplitude();
        }
    };

    /**
     * Divisor for the dB value: at 1, a peak amplitude of 1000 gives 20·log10(1000) = 60 dB.
     */
    private int referenceAmplitude = 1;

    /**
     * Poll period in milliseconds, giving about ten amplitude updates per second.
     */
    private int pollInterval = 100;


    public interface OnAudioStatusUpdateListener {
        void onRecordStart();

        void onAmplitudeUpdate(double amplitudeDb, long time);

        void onRecordStop(String file);
    }

    public AudioRecordUtil() {
        this(Environment.getExternalStorageDirectory() + "/record/");
    }

    public AudioRecordUtil(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        saveDir = dir;
    }

    public void start() {
        recorder = new MediaRecorder();
        try {
            recorder.reset();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // Names the file by the current time in milliseconds, so successive recordings get
            // distinct names.
            outputPath = saveDir + System.currentTimeMillis() + ".amr";
            recorder.setOutputFile(outputPath);
            // Caps recording at 300000 ms, which is five minutes.
            recorder.setMaxDuration(300000);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            if (statusListener != null)
                statusListener.onRecordStart();
            pollAmplitude();
            Log.e("AudioRecordUtil", "startTime" + startTime);
        } catch (IllegalStateException e) {
            Log.i("AudioRecordUtil", "call startAmr(File mRecAudioFile) failed!" + e.getMessage());
        } catch (IOException e) {
            Log.i("AudioRecordUtil", "call startAmr(File mRecAudioFile) failed!" + e.getMessage());
        }

    }

    public long stop() {
        if (recorder == null)
            return 0;
        // The result is stopTime minus startTime in wall-clock milliseconds, and it is returned
        // even when stopping fails.
        stopTime = System.currentTimeMillis();
        try {
            if (recorder != null) {
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
                if (statusListener != null)
                    statusListener.onRecordStop(outputPath);  //回调录音结束
                outputPath = "";  //录音路径置为空,以免返回结果时将上次录音结果返回
            }
        } catch (RuntimeException e) {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured. In
            // that case the partial file is deleted and onRecordStop is not called.
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
                File file = new File(outputPath);
                if (file.exists()) {
                    //如果录音失败,则删除文件
                    file.delete();
                }
                outputPath = "";   //录音路径置为空,以免返回结果时将上次录音结果返回
            }
        }
        return stopTime - startTime;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        statusListener = listener;
    }

    private void pollAmplitude() {
        if (recorder == null) {
            return;
        }
        // getMaxAmplitude reports the peak since its previous call, so this poll and
        // getAmplitudeDb share that window. A ratio of 1 or less sends no update, but the poll
        // still reschedules.
        double ratio = (double) recorder.getMaxAmplitude() / referenceAmplitude;
        if (ratio > 1) {
            double db = 20.0 * Math.log10(ratio);
            if (statusListener != null) {
                statusListener.onAmplitudeUpdate(db, (System.currentTimeMillis() - startTime));
            }
        }
        handler.postDelayed(pollRunnable, pollInterval);
    }

    public double getAmplitudeDb() {
        double db = 0;
        if (recorder != null) {
            double ratio = (double) recorder.getMaxAmplitude() / referenceAmplitude;
            if (ratio > 1) {
                db = 20.0 * Math.log10(ratio);
            }
        }
        return db;
    }

}
