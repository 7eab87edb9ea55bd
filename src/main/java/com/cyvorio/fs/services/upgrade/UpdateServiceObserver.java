/*
 * Keeps a list of version-check listeners, each added only once, and forwards each found-version
 * or result-code event to them in order.
 */
package com.cyvorio.fs.services.upgrade;

import com.cyvorio.fs.beans.OnlineVersion;

import java.util.ArrayList;
import java.util.List;

public class UpdateServiceObserver {

    private List<CheckVersionListener> listeners;

    public UpdateServiceObserver() {
        listeners = new ArrayList<CheckVersionListener>();
    }

    public void addListener(CheckVersionListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(CheckVersionListener listener) {
        listeners.remove(listener);
    }

    public void notifyVersionFound(boolean passive, OnlineVersion info) {
        // Callbacks run on the notifying thread. A listener that adds or removes listeners during
        // a callback may make this for-each loop throw ConcurrentModificationException.
        for (CheckVersionListener cv : listeners) {
            cv.onVersionFound(passive, info);
        }
    }

    public void notifyCheckResult(boolean passive, int result) {
        for (CheckVersionListener cv : listeners) {
            cv.onCheckResult(passive, result);
        }
    }

}
