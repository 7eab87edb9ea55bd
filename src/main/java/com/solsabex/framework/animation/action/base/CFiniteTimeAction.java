/*
 * Gives an action a duration fixed at construction, which subclasses read through getDuration().
 */
package com.solsabex.framework.animation.action.base;

public class CFiniteTimeAction extends CAction{
    protected float duration;

    protected CFiniteTimeAction(float duration) {
        this.duration = duration;
    }

    public float getDuration() {
        return duration;
    }
}
