/*
 * Scales the target linearly on both axes from the start scale to the end scale, and sets the
 * exact end scale once finished.
 */
package com.solsabex.framework.animation.action;

import com.solsabex.framework.animation.action.base.CIntervalAction;

public class CScaleToAction extends CIntervalAction {
    private float startScaleX;
    private float startScaleY;
    private float endScaleX;
    private float endScaleY;

    @Override
    public void update(float dt) {
        super.update(dt);

        if (target != null && isFinished()) {
            target.setScale(endScaleX, endScaleY);
            return;
        }

        if (!running || target == null) {
            return;
        }

        // Each axis interpolates on its own; e.g. start 1, end 2 at progress 0.25 gives 1.25.
        float progress = getProgress();
        float scaleX = startScaleX + (endScaleX - startScaleX) * progress;
        float scaleY = startScaleY + progress * (endScaleY - startScaleY);

        target.setScale(scaleX, scaleY);
    }

    protected CScaleToAction() {
        super(0);
    }
}
