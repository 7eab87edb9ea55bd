/*
 * Invokes a callback while running and then reports itself finished. Completion is tracked by the
 * called flag, not by elapsed time, and reset clears that flag so the callback can fire again.
 */
package com.solsabex.framework.animation.action;

import com.solsabex.framework.animation.action.base.CIntervalAction;

public class CMethodAction extends CIntervalAction {

    private CMethodCallBack callBack;
    /**
     * Volatile so a value set during update is seen by isFinished on another thread.
     */
    private volatile boolean called;

    @Override
    public void update(float dt) {
        super.update(dt);

        if (!running) {
            return;
        }

        // Exceptions from the callback are swallowed, so called is still set and the action
        // finishes either way.
        try {
            if (callBack != null) {
                callBack.invoke();
            }
        } catch (Exception e) {

        }

        called = true;
    }

    @Override
    public boolean isFinished() {
        return called;
    }

    @Override
    public synchronized void reset() {
        super.reset();
        called = false;
    }

    protected CMethodAction() {
        super(0);
    }

    public interface CMethodCallBack {
        public void invoke();
    }
}
