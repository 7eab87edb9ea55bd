/*
 * Runs posted Runnables on a dedicated background thread. The constructor starts a HandlerThread
 * with the given name and binds a Handler to its Looper. All work posted through post or
 * postDelayed then runs one task at a time, in queue order, off the caller's thread.
 */
package com.solsabex.framework.service.action;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class IOHandlerServiceImpl implements IOHandlerService {
    /**
     * IO Thread Handler
     */
    private Handler handler;

    public IOHandlerServiceImpl(String name) {
        // The thread must be started before getLooper is called, and getLooper waits until the
        // looper is ready.
        HandlerThread handlerThread = new HandlerThread(name);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Plain Messages sent to this handler are forwarded to dispatchMessage on the
                // background thread.
                IOHandlerServiceImpl.this.dispatchMessage(msg);
            }
        };
    }

    @Override
    public void post(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    @Override
    public void postDelayed(Runnable runnable, long delayMills) {
        // The delay is in milliseconds, measured against the system uptime clock.
        if (handler != null) {
            handler.postDelayed(runnable, delayMills);
        }
    }

    private void dispatchMessage(Message msg) {
    }
}
