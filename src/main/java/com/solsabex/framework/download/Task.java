package com.solsabex.framework.download;

/**
 * One file download: its address, where it is saved and how far it got.
 */
public class Task {

    public interface TaskListener {
        void onStart(Task task);

        /** The server announced the length; offset is where writing starts. */
        void onPrepare(Task task, long offset, long length);

        void onProgress(Task task, long current, long total);

        /** @param result RESULT_OK (0) or RESULT_FAILED */
        void onFinish(Task task, int result);
    }

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    private final String url;
    private final String path;
    volatile long totalSize;
    volatile long downloadedSize;
    volatile boolean running;

    public Task(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public boolean isRunning() {
        return running;
    }
}
