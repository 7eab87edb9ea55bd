package com.cyvorio.base.coretext;

import android.text.TextUtils;

import com.solsabex.framework.download.Task;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;

/**
 * Download listener that checks each event against this block's own download path.
 */
class AudioBlock$1 implements Task.TaskListener {
    AudioBlock audioBlock;

    public void onStart(Task task) {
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
     * Result 0 means success. On success, playback starts only if the shared playing URL points to
     * this finished file.
     */
    public void onFinish(Task task, int result) {
        String path = this.audioBlock.downloadManager.getLocalPath(this.audioBlock.songUrl);
        if (!path.equals(task.getPath())) {
            return;
        }
        // Cleared before setDownloading so that the download animation does not restart.
        this.audioBlock.downloading = false;
        this.audioBlock.setDownloading(false, task.getUrl(), result);
        if (result == 0) {
            if (!TextUtils.isEmpty(AudioBlock.playingUrl) && this.audioBlock.downloadManager.getLocalPath(AudioBlock.playingUrl).equals(path)) {
                this.audioBlock.playCurrentSong();
            }
            this.audioBlock.postInvalidateThis();
        } else {
            // The failure toast must be shown on the UI thread.
            UiThreadHandler.post(new Runnable() {
                public void run() {
                    ToastUtils.showToast(AudioBlock$1.this.audioBlock.getTextEnv().getContext(), "音频下载失败，请点击重试!");
                }
            });
        }
    }
}
