package com.cyvorio.base.service.push;

import android.content.Context;

import com.solsabex.framework.service.BaseService;

/**
 * 推送服务 (service "com.jens.base.push"). A push reaches the app as a broadcast of
 * {@link #ACTION_PUSH} whose "msg" extra holds the payload JSON.
 */
public interface PushService extends BaseService {

    /**
     * Receivers have to register for this exact action string to hear pushes.
     */
    String ACTION_PUSH = "com.jens.base.service.push";

    /**
     * Starts receiving pushes and binds this device's push client id to the user on the server.
     */
    void start(Context context);

    /**
     * Unbinds this device's push client id on the server.
     */
    void unregister(Context context);

    /**
     * Stops receiving pushes until the next {@link #start(Context)}.
     */
    void stop();
}
