/*
 * Supplies a layout animation in which each child of the host view group fades in over 300 ms
 * while it slides up from one of its own heights below to its final place over 500 ms.
 */
package com.cyvorio.base.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

/**
 * Desc:列表开场上移动画
 */
public class ListTranslateInLayoutAnimation extends LayoutAnimationController {

    /**
     * Built once in the static block below and passed to every instance this class creates.
     */
    private static final AnimationSet animationSet = new AnimationSet(true);

    static {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        animationSet.addAnimation(animation);

        // The Y offset runs from 1.0 to 0.0 of the child's own height, so the child rises into
        // place.
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        animation.setDuration(500);
        animationSet.addAnimation(animation);
    }

    public ListTranslateInLayoutAnimation() {
        super(animationSet);
    }
}
