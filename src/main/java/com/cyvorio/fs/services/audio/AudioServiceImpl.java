/*
 * Plays sounds through two MediaPlayer instances and chooses how to open each source from its
 * path. playFile stops and resets the given player, sets its source, prepares it synchronously and
 * starts it; PlaybackThread calls it off the caller's thread. While exclusivePlayback is set, new
 * looping plays are refused and running loops do not restart, but one-shot plays still go through.
 */
package com.cyvorio.fs.services.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;

import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;

public class AudioServiceImpl implements AudioService {

    /**
     * Both path prefixes are computed once when the class loads, so the application context must
     * exist by then.
     */
    private static final String filesDirPath = BaseApp.getAppContext().getFilesDir() + "";
    private static final String externalDirPath = Environment.getExternalStorageDirectory() + "";
    private boolean exclusivePlayback;
    private String lastSource;
    MediaPlayer primaryPlayer;
    MediaPlayer secondaryPlayer;
    boolean primaryStarted;

    /**
     * Read once from preferences in the constructor.
     */
    private boolean soundOn = true;

    public AudioServiceImpl() {
        super();
        this.exclusivePlayback = false;
        this.lastSource = "";
        this.primaryPlayer = new MediaPlayer();
        this.secondaryPlayer = new MediaPlayer();
        this.primaryStarted = false;

        soundOn = AppPreferences.getBoolean("isSoundOn", true);
    }

    final void playFile(final MediaPlayer player, final String source, final boolean loop) {
        try {
            // Skips an empty source, and skips a looping request while exclusivePlayback is set.
            if (!TextUtils.isEmpty(source) && (!this.exclusivePlayback || !loop)) {
                // Stopping and resetting first lets the same player be reused for a new source.
                player.stop();
                player.reset();

                // Sources under the app's files directory or external storage, and http URLs, are
                // opened by path or URL. Anything else is opened as an asset name, using the
                // asset's offset and length within the package.
                if (source.startsWith(filesDirPath) || source.startsWith(externalDirPath)) {
                    player.setDataSource(source);
                } else if (source.startsWith("http")) {
                    player.setDataSource(source);
                } else {
                    final AssetFileDescriptor openFd = BaseApp.getAppContext().getAssets().openFd(source);
                    player.setDataSource(openFd.getFileDescriptor(), openFd.getStartOffset(),
                            openFd.getLength());
                }
                // prepare() blocks until the source is ready, which is why PlaybackThread calls
                // this on its own thread.
                player.prepare();
                player.start();
                if (loop) {
                    // Looping restarts the already prepared source on completion, unless
                    // exclusivePlayback has been set since.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (!exclusivePlayback) {
                                mediaPlayer.seekTo(0);
                                mediaPlayer.start();
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            // An error from any step, including a missing asset, is printed and the player is left
            // in whatever state it reached.
            ex.printStackTrace();
        }
    }
}
