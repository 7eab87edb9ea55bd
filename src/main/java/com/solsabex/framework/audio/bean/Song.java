package com.solsabex.framework.audio.bean;

import java.io.File;
import java.io.Serializable;

/**
 * A song to play: a remote url or a local file path.
 */
public class Song implements Serializable {

    private final boolean isRemoteFile;
    private final String url;
    private final String localPath;

    public Song(boolean isRemoteFile, String url, String localPath) {
        this.isRemoteFile = isRemoteFile;
        this.url = url;
        this.localPath = localPath;
    }

    public boolean isRemoteFile() {
        return isRemoteFile;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The local path as a File; an empty path when the song has none.
     */
    public File getLocalFile() {
        return new File(localPath == null ? "" : localPath);
    }
}
