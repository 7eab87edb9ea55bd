package com.cyvorio.fs.xutils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into the given file (callers name it .mp3; no MP3 encoder is at hand,
 * so the audio is AAC, which the players read by its content) and reports start, loudness and
 * elapsed time every 100 ms, and stop with the file path.
 */
public class AudioMp3RecordUtil {
    /**
     * Loudness and elapsed time are reported every 100 ms while recording.
     */
    private static final int UPDATE_INTERVAL = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private OnAudioStatusUpdateListener statusListener;
    private File outputFile;
    private long startTime;

    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // A run already taken from the queue can still come after stopRecord has cleared the
            // recorder.
            if (recorder == null) {
                return;
            }
            // getMaxAmplitude gives the peak since the previous call, so each reading covers one
            // interval.
            int amplitude = recorder.getMaxAmplitude();
            // Peak to dB: 1000 gives 60, 32767 gives about 90.3. A peak of 0 or 1 gives 0, which
            // keeps log10(0) out.
            double db = amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
            if (statusListener != null) {
                statusListener.onUpdate(db, System.currentTimeMillis() - startTime);
            }
            // The runnable reposts itself. Only removeCallbacks in stopRecord ends the loop.
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public interface OnAudioStatusUpdateListener {
        void onStart();

        /** db: loudness of the last 100 ms; time: milliseconds since the start. */
        void onUpdate(double db, long time);

        void onStop(String path);
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        statusListener = listener;
    }

    public void startRecord(File file) throws IOException {
        // A second start first ends the running recording. That reports onStop for the old file
        // and can throw.
        if (recorder != null) {
            stopRecord();
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        outputFile = file;
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // A failed prepare or start leaves recorder null, so a later stopRecord returns 0.
            recorder.release();
            recorder = null;
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        // Time is counted from a successful start, not from when the recorder was made.
        startTime = System.currentTimeMillis();
        if (statusListener != null) {
            statusListener.onStart();
        }
        handler.postDelayed(updateRunnable, UPDATE_INTERVAL);
    }

    /**
     * Ends the recording and returns its length in milliseconds (0 when nothing was recording).
     * Throws when the recorder got no usable audio; the file is then deleted.
     */
    public long stopRecord() throws IOException {
        if (recorder == null) {
            return 0;
        }
        handler.removeCallbacks(updateRunnable);
        long duration = System.currentTimeMillis() - startTime;
        // Clearing the field before stop leaves the util idle even when stop throws, and it makes
        // the update runnable return.
        MediaRecorder stopped = recorder;
        recorder = null;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was received.
            stopped.stop();
        } catch (RuntimeException e) {
            outputFile.delete();
            throw new IOException("recording failed", e);
        } finally {
            stopped.release();
        }
        if (statusListener != null) {
            statusListener.onStop(outputFile.getAbsolutePath());
        }
        return duration;
    }
}
