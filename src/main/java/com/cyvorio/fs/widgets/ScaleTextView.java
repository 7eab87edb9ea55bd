/*
 * TextView that shrinks to 90% while pressed, springs back on release and fires its click only
 * after the release animation ends. ACTION_DOWN plays a press animation and ACTION_UP or
 * ACTION_CANCEL plays a release animation. Each is a pair of 100 ms scaleX/scaleY animators from
 * nineoldandroids, and only ACTION_UP passes doClick as true.
 */
package com.cyvorio.fs.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.solsabex.framework.clientlog.LogUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class ScaleTextView extends TextView {
    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Returns true for every event, so the whole gesture is consumed here and TextView's own click
     * handling never runs; clicks come only from animateRelease(true).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                animatePress();
                break;
            case MotionEvent.ACTION_UP:
                animateRelease(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                animateRelease(false);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Scales from 1.0 to 0.9 with deceleration. The end callback pins both scales at 0.9, and a
     * cancel plays the release without clicking.
     */
    private void animatePress() {
        AnimatorSet temAnim = new AnimatorSet();
        temAnim.playTogether(ObjectAnimator.ofFloat(this, "scaleX", new float[]{1.0f, 0.9f}),ObjectAnimator.ofFloat(this, "scaleY", new float[]{1.0f, 0.9f}));
        temAnim.setDuration(100L);
        temAnim.setInterpolator(new DecelerateInterpolator());
        temAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ViewHelper.setScaleX(ScaleTextView.this, 0.9f);
                ViewHelper.setScaleY(ScaleTextView.this, 0.9f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animateRelease(false);
            }
        });
        temAnim.start();
    }

    /**
     * Always starts from 0.9 whatever the current scale and grows to 1.0 with acceleration over
     * 100 ms.
     */
    private void animateRelease(final boolean doClick) {
        AnimatorSet temAnim = new AnimatorSet();
        temAnim.playTogether(ObjectAnimator.ofFloat(this, "scaleX", new float[]{0.9f, 1.0f}),ObjectAnimator.ofFloat(this, "scaleY", new float[]{0.9f, 1.0f}));
        temAnim.setDuration(100L);
        temAnim.setInterpolator(new AccelerateInterpolator());
        temAnim.addListener(new Animator.AnimatorListener() {
            // Per-animation guard, reset when the animation starts, so one release calls
            // performClick at most once even if the end callback fires again.
            boolean doClickNow = false;
            @Override
            public void onAnimationStart(Animator animator) {
                doClickNow = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ViewHelper.setScaleX(ScaleTextView.this, 1.0f);
                ViewHelper.setScaleY(ScaleTextView.this, 1.0f);
                LogUtil.e("dev_one", "performClick");
                // Only a release from ACTION_UP clicks; a cancelled gesture just restores the
                // scale.
                if (doClick && !doClickNow) {
                    doClickNow = true;
                    ScaleTextView.this.performClick();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        temAnim.start();
    }
}
