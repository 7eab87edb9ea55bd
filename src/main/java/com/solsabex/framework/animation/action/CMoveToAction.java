/*
 * Moves the target in a straight line from its position at the first update to endPoint, setting
 * an interpolated point on each later update. The first update only records startPoint and does
 * not advance time. The inherited clock therefore starts at zero on the next update, and a
 * finished move lands exactly on endPoint.
 */
package com.solsabex.framework.animation.action;

import android.graphics.Point;

import com.solsabex.framework.animation.action.base.CIntervalAction;

public class CMoveToAction extends CIntervalAction {

    private Point startPoint;
    private Point endPoint;

    @Override
    public void update(float dt) {
        // The start is copied into a new Point, so later setPosition calls do not move the origin;
        // with no target it stays null and every update returns here.
        if (startPoint == null) {
            if (target != null) startPoint = new Point(target.getPosition());
            return;
        }

        super.update(dt);

        if (target == null || startPoint == null || !running) {
            return;
        }

        // A finished move lands on endPoint.
        float progress = isFinished() ? 1f : getProgress();
        int x;
        int y;
        // Every branch computes start + (end - start) * progress, truncated by the int cast; e.g.
        // x from 100 to 40 at progress 0.5 gives 100 - 60 * 0.5 = 70.
        if (endPoint.x < startPoint.x) {
            x = (int) (startPoint.x - (startPoint.x - endPoint.x) * progress);
            if (endPoint.y < startPoint.y) {
                y = (int) (startPoint.y - progress * (startPoint.y - endPoint.y));
            } else {
                y = (int) (progress * (endPoint.y - startPoint.y) + startPoint.y);
            }
        } else {
            x = (int) ((endPoint.x - startPoint.x) * progress + startPoint.x);
            if (endPoint.y < startPoint.y) {
                y = (int) (startPoint.y - progress * (startPoint.y - endPoint.y));
            } else {
                y = (int) (progress * (endPoint.y - startPoint.y) + startPoint.y);
            }
        }

        if (target != null) {
            target.setPosition(new Point(x, y));
        }
    }

    @Override
    public synchronized void reset() {
        super.reset();
    }

    protected CMoveToAction() {
        super(0);
    }
}
