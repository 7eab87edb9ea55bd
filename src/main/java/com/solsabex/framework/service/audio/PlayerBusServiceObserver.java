/*
 * Keeps four separate listener lists, for play status, progress, seek and HTTP error events, and
 * sends each notify call to every listener in the matching list. Each list is created only when
 * its first listener is added, and each notify method does nothing while its list is still null.
 * Every method is synchronized on the observer, so adds, removes and notifications run one at a
 * time. Listener callbacks run on the notifying thread while that lock is held.
 */
package com.solsabex.framework.service.audio;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.listener.HttpErrorListener;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.service.audio.listener.ProgressChangeListener;
import com.solsabex.framework.service.audio.listener.SeekCompleteListener;

import java.util.Vector;

public class PlayerBusServiceObserver {
    /**
     * Insertion order is notification order, and add rejects duplicates, so each listener appears
     * at most once per list.
     */
    private Vector<PlayStatusChangeListener> playStatusListeners;
    private Vector<ProgressChangeListener> progressListeners;
    private Vector<SeekCompleteListener> seekCompleteListeners;
    private Vector<HttpErrorListener> httpErrorListeners;

    public synchronized void addPlayStatusListener(PlayStatusChangeListener listener) {
        if (playStatusListeners == null) {
            playStatusListeners = new Vector<PlayStatusChangeListener>();
        }

        // contains compares with equals, so a listener equal to one already in the list is not
        // added again.
        if (!playStatusListeners.contains(listener)) {
            playStatusListeners.add(listener);
        }
    }

    public synchronized void removePlayStatusListener(PlayStatusChangeListener listener) {
        if (playStatusListeners != null) {
            // Removing a listener that was never added, or removing before any listener was added,
            // does nothing.
            playStatusListeners.remove(listener);
        }
    }

    public synchronized void notifyPlayStatusChanged(Song song, int status) {
        if (playStatusListeners != null) {
            // A listener that throws stops the loop, so the listeners after it miss this event.
            for (int i = 0; i < playStatusListeners.size(); i++) {
                playStatusListeners.get(i).onPlayStatusChanged(song, status);
            }
        }
    }

    public synchronized void addProgressListener(ProgressChangeListener listener) {
        if (progressListeners == null) {
            progressListeners = new Vector<ProgressChangeListener>();
        }

        if (!progressListeners.contains(listener)) {
            progressListeners.add(listener);
        }
    }

    public synchronized void removeProgressListener(ProgressChangeListener listener) {
        if (progressListeners != null) {
            progressListeners.remove(listener);
        }
    }

    /**
     * Called with the position and duration taken from the player's progress reply.
     */
    public synchronized void notifyProgressChanged(long position, long duration) {
        if (progressListeners != null) {
            for (int i = 0; i < progressListeners.size(); i++) {
                progressListeners.get(i).onProgressChanged(position, duration);
            }
        }
    }

    public synchronized void addSeekCompleteListener(SeekCompleteListener listener) {
        if (seekCompleteListeners == null) {
            seekCompleteListeners = new Vector<SeekCompleteListener>();
        }

        // Seek listeners share one list for both completion and result events.
        if (!seekCompleteListeners.contains(listener)) {
            seekCompleteListeners.add(listener);
        }
    }

    public synchronized void removeSeekCompleteListener(SeekCompleteListener listener) {
        if (seekCompleteListeners != null) {
            seekCompleteListeners.remove(listener);
        }
    }

    /**
     * Fired when a seek report has status 0, with the reported position.
     */
    public synchronized void notifySeekComplete(long position) {
        if (seekCompleteListeners != null) {
            for (int i = 0; i < seekCompleteListeners.size(); i++) {
                seekCompleteListeners.get(i).onSeekComplete(position);
            }
        }
    }

    /**
     * Uses the same list as notifySeekComplete, so every seek listener receives both completion
     * and result callbacks.
     */
    public synchronized void notifySeekResult(boolean result) {
        if (seekCompleteListeners != null) {
            for (int i = 0; i < seekCompleteListeners.size(); i++) {
                seekCompleteListeners.get(i).onSeekResult(result);
            }
        }
    }

    public synchronized void addHttpErrorListener(HttpErrorListener listener) {
        if (httpErrorListeners == null) {
            httpErrorListeners = new Vector<HttpErrorListener>();
        }

        if (!httpErrorListeners.contains(listener)) {
            httpErrorListeners.add(listener);
        }
    }

    public synchronized void removeHttpErrorListener(HttpErrorListener listener) {
        if (httpErrorListeners != null) {
            httpErrorListeners.remove(listener);
        }
    }

    /**
     * Receives the status code from a type 103 song status report, which is 200 when the report
     * gives none.
     */
    public synchronized void notifyHttpError(int status) {
        // The list stays null until the first HTTP error listener is added.
        if (httpErrorListeners != null) {
            for (int i = 0; i < httpErrorListeners.size(); i++) {
                httpErrorListeners.get(i).onHttpError(status);
            }
        }
    }

}
