package com.solsabex.framework.audio;

import com.solsabex.framework.utils.BaseApp;

import java.io.File;

/**
 * Where downloaded music is cached.
 */
public class MusicDir {

    /**
     * The "music" folder in the app's cache dir, created when missing.
     */
    public static File getMusicDir() {
        File dir = new File(BaseApp.getAppContext().getCacheDir(), "music");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
