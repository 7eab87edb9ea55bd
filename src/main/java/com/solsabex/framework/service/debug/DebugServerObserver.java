/*
 * Sends each debug message to every listener in its list, in list order.
 */
package com.solsabex.framework.service.debug;

import java.util.ArrayList;
import java.util.List;

public class DebugServerObserver {

    private List<DebugModeListener> listeners;

    public DebugServerObserver() {
        listeners = new ArrayList<DebugModeListener>();
    }

    /**
     * Listeners are called one after another on the caller's thread, and an empty list makes this
     * a no-op.
     */
    public void notifyDebugMessage(String msg) {
        for (DebugModeListener listener : listeners) {
            listener.onDebugMessage(msg);
        }
    }


}
