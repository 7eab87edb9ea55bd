/*
 * Keeps listeners in the order they were registered and tells each one the id of a changed node.
 */
package com.cyvorio.fs.services.redPoint;

import java.util.ArrayList;
import java.util.List;

public class RedPointObserver {

    private List<RedPointListener> listeners;

    public RedPointObserver() {
        listeners = new ArrayList<>();
    }

    public void addListener(RedPointListener listener) {
        // A listener already present, judged by equals, is not added again.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyChanged(int id) {
        // The size is re-read on each pass, so a listener added during notification is also called
        // in the same pass. Null entries are skipped.
        for (int j = 0; j < listeners.size(); j++) {
            RedPointListener listener = listeners.get(j);
            if (listener != null) {
                listener.onRedPointChanged(id);
            }
        }
    }
}
