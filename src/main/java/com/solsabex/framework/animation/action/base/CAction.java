/*
 * Root of the action hierarchy. It holds the running flag and the target node that subclasses act
 * on, treats an action as finished whenever it is not running, and leaves update and reset empty
 * for subclasses to fill.
 */
package com.solsabex.framework.animation.action.base;

import com.solsabex.framework.animation.sprite.CActionNode;
import com.solsabex.framework.clientlog.LogUtil;

public class CAction {
    private static final String TAG = CAction.class.getSimpleName();
    /**
     * Volatile so a change to running made on one thread is seen by threads that check it.
     */
    protected volatile boolean running = false;
    protected CActionNode target;

    public boolean isFinished() {
        return !running;
    }

    public void update(float dt) {

    }

    public void reset() {

    }

    protected CAction() {
        LogUtil.e(TAG, "init");
    }
}
