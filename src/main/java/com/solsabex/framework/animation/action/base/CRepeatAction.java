/*
 * Repeats one interval action: each running update forwards dt to it, and when it finishes it is
 * reset to run again. A positive times limits the resets to times, counted in count, while zero or
 * negative times resets on every finish. isFinished is count >= times for non-negative times and
 * false otherwise.
 */
package com.solsabex.framework.animation.action.base;

public class CRepeatAction extends CAction {

    private CIntervalAction action;
    private volatile int count;
    private int times;

    @Override
    public void update(float dt) {
        super.update(dt);
        if (!running || action == null) {
            return;
        }

        if (action == null) {
            return;
        }

        action.update(dt);

        // E.g. times 2: the first finish sets count 1 and resets, the second sets count 2 and
        // resets, and isFinished is then true.
        if (action.isFinished()) {
            if (times > 0){
                if (count < times) {
                    count++;
                    action.reset();
                }
            } else {
                //repeat forever
                action.reset();
            }
        }

    }

    @Override
    public boolean isFinished() {
        //todo: negative times

        if (times >= 0) {
            return count >= times;
        }
        return false;
    }

    @Override
    public void reset() {
        count = 0;
        if (action != null) {
            action.reset();
        }
    }
}
