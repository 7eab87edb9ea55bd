package com.solsabex.framework.error;

/**
 * Turns a server error code and message into the text shown to the user.
 */
public interface ErrorMap {
    String getErrorHint(String errno, String description);
}
