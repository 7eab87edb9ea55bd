/*
 * Fades the target's alpha from fromAlpha to toAlpha over the inherited duration. Each update
 * while running writes the interpolated value, and once the action is finished it writes toAlpha
 * exactly.
 */
package com.solsabex.framework.animation.action;

import com.solsabex.framework.animation.action.base.CIntervalAction;

public class CAlphaToAction extends CIntervalAction {

    private int fromAlpha;
    private int toAlpha;

    @Override
    public void update(float dt) {
        super.update(dt);

        // The finished check comes before the running check, so a finished action still snaps to
        // toAlpha even after running has gone false.
        if (this.target != null && isFinished()) {
            target.setAlpha(toAlpha);
            return;
        }

        if (!running || this.target == null) {
            return;
        }

        // Adding 0.5 before the int cast rounds the step, and the result is then clamped to
        // 0..255; e.g. progress 0.5 from 0 to 255 gives 127.5 + 0.5 = 128.
        int tmp = (int) (getProgress() * (toAlpha - fromAlpha) + 0.5f) + fromAlpha;
        if (tmp < 0) {
            tmp = 0;
        } else if (tmp > 255) {
            tmp = 255;
        }

        target.setAlpha(tmp);
    }

    protected CAlphaToAction() {
        super(0);
    }
}
