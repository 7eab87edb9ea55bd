/*
 * Rotates the target from startAngle by deltaAngle, setting startAngle plus progress times
 * deltaAngle on each running update.
 */
package com.solsabex.framework.animation.action;

import com.solsabex.framework.animation.action.base.CIntervalAction;

public class CRotateToAction extends CIntervalAction {

    private int startAngle;
    private int deltaAngle;

    @Override
    public void update(float dt) {
        super.update(dt);
        // When stopped, finished or lacking a target, any target snaps to the final angle; e.g.
        // start 10 with delta 90 sets 100.
        if (!running || target == null || isFinished()) {
            if (target != null) {
                target.setRotation(startAngle + deltaAngle);
            }
            return;
        }

        int angle = (int) (getProgress() * deltaAngle);
        target.setRotation(angle + startAngle);
    }

    protected CRotateToAction() {
        super(0);
    }
}
