/*
 * Callback that receives debug text pushed by an observer.
 */
package com.solsabex.framework.service.debug;

public interface DebugModeListener {
    public void onDebugMessage(String msg);
}
