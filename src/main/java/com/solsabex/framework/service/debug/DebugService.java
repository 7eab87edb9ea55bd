/*
 * Minimal logging contract that takes one debug line per call.
 */
package com.solsabex.framework.service.debug;

public interface DebugService {
    void log(String s);
}
