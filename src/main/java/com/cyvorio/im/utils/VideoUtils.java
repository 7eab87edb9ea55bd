package com.cyvorio.im.utils;

import android.content.Context;

import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.solsabex.framework.utils.UiThreadHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Video helpers of the IM senders.
 */
public class VideoUtils {

    /**
     * "Compresses" the video into a new file in the cache dir: without a transcoder here the file is
     * copied as it is. The copy is made off the UI thread; the listener is called on the UI thread,
     * with the new path (the sender deletes it after sending) or with a failure.
     */
    public static void compressVideo(final Context context, final String path, final PLVideoSaveListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The time prefix keeps copies of videos with the same name apart, e.g.
                // <millis>_clip.mp4.
                final File target = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + new File(path).getName());
                boolean copied = false;
                // Both streams are closed on every path, before the result is posted.
                try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    copied = true;
                } catch (IOException e) {
                    // A partly written copy is removed, so no half file stays in the cache.
                    target.delete();
                }
                // copied is reassigned above, so a final copy is made for the inner class.
                final boolean success = copied;
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // There is no stepwise progress, so completion is reported once, as 1.
                            listener.onProgressUpdate(1f);
                            listener.onSaveVideoSuccess(target.getAbsolutePath());
                        } else {
                            // Every copy failure reports -1.
                            listener.onSaveVideoFailed(-1);
                        }
                    }
                });
            }
        }).start();
    }
}
