/*
 * Runs child actions one after another. Each update forwards dt only to the first child that has
 * not finished, and when none remain it sets running to false. It reports finished only when its
 * own interval check and every child are finished. reset rewinds every child and sets running back
 * to true, so the whole sequence can start again.
 */
package com.solsabex.framework.animation.action;

import com.solsabex.framework.animation.action.base.CAction;
import com.solsabex.framework.animation.action.base.CIntervalAction;

public class CSequenceAction extends CIntervalAction {

    private CAction actions[];

    @Override
    public synchronized void update(float dt) {
        super.update(dt);
        if (actions == null || !running) {
            return;
        }

        // first action that has not finished yet, null when all are done
        CAction action = null;
        for (int i = 0; i < actions.length; i++) {
            if (!actions[i].isFinished()) {
                action = actions[i];
                break;
            }
        }

        // Only one child advances per update, so a child that finishes hands over to the next
        // child on the following update.
        if (action != null) {
            action.update(dt);
        } else {
            running = false;
        }
    }

    @Override
    public synchronized void reset() {
        super.reset();
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                actions[i].reset();
            }
        }

        // Unlike the inherited reset, this also sets running, so a stopped sequence runs again
        // after reset.
        running = true;
    }

    @Override
    public synchronized boolean isFinished() {
        // With the duration of 0 set in the constructor, elapsed >= duration always holds, so
        // completion then rests on the children.
        if (!super.isFinished()) {
            return false;
        }
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                if (!actions[i].isFinished()) {
                    return false;
                }
            }
        }
        return true;
    }

    protected CSequenceAction() {
        super(0);
    }
}
