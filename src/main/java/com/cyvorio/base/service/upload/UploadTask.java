package com.cyvorio.base.service.upload;

/**
 * A local file to upload.
 */
public class UploadTask {
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AUDIO = 2;

    /** {@link #TYPE_VIDEO} (videos and their covers), {@link #TYPE_IMAGE} or {@link #TYPE_AUDIO}. */
    public int type;
    public String filePath;

    /**
     * filePath may be null or empty. The upload then reports "file not found".
     */
    public UploadTask(int type, String filePath) {
        this.type = type;
        this.filePath = filePath;
    }
}
