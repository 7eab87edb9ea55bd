package com.cyvorio.base.service.upload;

public interface UploadListener {

    /**
     * Called on the thread that called upload(). It comes before everything else, even a
     * file-not-found error.
     */
    void onUploadStarted(UploadTask task);

    /**
     * @param progress 0 to 1
     */
    void onUploadProgress(UploadTask task, double progress);

    /**
     * @param url the address the uploaded file is served at
     */
    void onUploadComplete(UploadTask task, String url);

    /**
     * The upload failed; nothing more follows.
     *
     * @param error  the HTTP status, or -1 when the file or the token could not be had
     * @param msg    what went wrong
     * @param detail the server's answer or the exception, may be null
     */
    void onUploadError(UploadTask task, int error, String msg, String detail);

    /**
     * A step failed and is tried again (the token from the alternate address); arguments as in
     * {@link #onUploadError}.
     */
    void onUploadRetry(UploadTask task, int error, String msg, String detail);
}
