/*
 * Declares one no-argument hook, onPushSucceeded, for implementers to receive.
 */
package com.cyvorio.fs.modules;

public interface IPushSuccessCallback {

    void onPushSucceeded();
}
