/*
 * Waits out its duration without touching any target: it only advances the inherited elapsed time
 * and reports finished through the inherited interval check.
 */
package com.solsabex.framework.animation.action;

import com.solsabex.framework.animation.action.base.CIntervalAction;

public class CDelayAction extends CIntervalAction {

    @Override
    public synchronized void update(float dt) {
        super.update(dt);
    }

    @Override
    public synchronized boolean isFinished() {
        return super.isFinished();
    }

    protected CDelayAction() {
        super(0f);
    }
}
