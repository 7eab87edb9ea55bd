/*
 * Reacts to scroll offsets instead of time: update does nothing and the action never finishes.
 * scroll forwards the target's position and the new offsets to the empty onScroll hook, but only
 * when the offsets differ from the last ones seen.
 */
package com.solsabex.framework.animation.action.base;

import android.graphics.Point;

public class CScrollAction extends CAction {

    private int lastX;
    private int lastY;

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    public void update(float dt) {
    }

    public void scroll(float dt, int scrollX, int scrollY, int viewWidth, int viewHeight) {
        // lastX and lastY start at 0, so a first scroll to (0, 0) triggers no callback.
        if (scrollX != lastX || scrollY != lastY) {
            // Needs a target, since its position is read here.
            onScroll(this.target.getPosition(), scrollX, scrollY, viewWidth, viewHeight);
            lastX = scrollX;
            lastY = scrollY;
        }
    }

    public void onScroll(Point patchPosition, int scrollX, int scrollY, int viewWidth, int viewHeight) {
        //will be implemented by subclass
    }

    @Override
    public void reset() {
        super.reset();
    }

    protected CScrollAction() {
    }
}
