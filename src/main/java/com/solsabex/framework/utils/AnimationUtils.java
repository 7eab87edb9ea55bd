package com.solsabex.framework.utils;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Animation helpers.
 */
public class AnimationUtils {

    /**
     * One listener for both the lifecycle and the value updates of a ValueAnimator.
     */
    public abstract static class ValueAnimatorListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    }
}
