package com.solsabex.framework.service.navigate.exception;

/**
 * Thrown when no scene is registered under the requested name.
 */
public class SceneNotFoundException extends Exception {

    /**
     * Checked, so every caller must handle a missing scene.
     */
    public SceneNotFoundException(String message) {
        super(message);
    }
}
