/*
 * Tracks elapsed time against the duration and maps it to progress through an interpolator that is
 * linear by default. The first update after construction or reset sets elapsed to 0 instead of
 * adding dt. The action counts as finished once elapsed reaches the duration or running is false.
 */
package com.solsabex.framework.animation.action.base;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class CIntervalAction extends CFiniteTimeAction {

    protected volatile Interpolator interpolator = new LinearInterpolator();
    protected volatile float elapsed = 0;
    protected volatile boolean firstFrame = true;

    public float getElapsed() {
        return elapsed;
    }

    protected CIntervalAction(float duration) {
        super(duration);
    }

    @Override
    public synchronized boolean isFinished() {
        return super.isFinished() || elapsed >= duration;
    }

    @Override
    public synchronized void update(float dt) {
        super.update(dt);

        // Skipping dt on the first frame keeps a large gap before the action starts from counting
        // as progress.
        if (firstFrame) {
            firstFrame = false;
            elapsed = 0;
        } else {
            elapsed += dt;
        }
    }

    @Override
    public synchronized void reset() {
        elapsed = 0;
        firstFrame = true;
    }

    /**
     * The raw ratio is elapsed / duration, passed through the interpolator when one is set; e.g.
     * elapsed 0.3 of duration 1.2 gives 0.25.
     */
    public float getProgress() {
        return interpolator != null ? interpolator.getInterpolation(getElapsed() / getDuration()) : getElapsed() / getDuration();
    }
}
