/*
 * Keeps the config listeners and passes change events to them on the UI thread. The list is
 * created on the first addListener call, a listener already present is not added twice, and
 * removing from a list that was never created does nothing.
 */
package com.cyvorio.fs.services.config;

import com.solsabex.framework.utils.UiThreadHandler;

import java.util.ArrayList;
import java.util.List;

public class OnlineConfigServiceObserver {
    private List<OnlineConfigChangeListener> listeners;

    public void addListener(OnlineConfigChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }

        if (listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);
    }

    public void removeListener(OnlineConfigChangeListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void notifyChanged() {
        if (listeners != null) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The loop reads the live list by index when the posted task runs, so
                    // listeners added or removed before then are included or left out; null
                    // entries are skipped.
                    for (int i = 0; i < listeners.size(); i++) {
                        OnlineConfigChangeListener listener = listeners.get(i);
                        if (listener != null) {
                            listener.onConfigChanged();
                        }
                    }
                }
            });
        }
    }
}
