/*
 * Shows a text banner that slides down into place, stays for waitTime milliseconds, then slides up
 * by its own height and becomes GONE. show makes the view visible and starts the 200 ms slide-in,
 * and the end of the slide-in schedules the slide-out; hide starts the slide-out early. The
 * showing flag blocks a second slide-in while the banner is up, and the hiding flag blocks a
 * second hide while one is running. Both flags are cleared only when the slide-out ends.
 */
package com.cyvorio.fs.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * 顶部提示框
 */

public class TopTextView extends TextView {

    private boolean showing = false;
    /**
     * Milliseconds between the end of the slide-in and the start of the slide-out. It is read when
     * the slide-in ends, so setWaitTime affects the current banner only if it is called before
     * then.
     */
    private int waitTime = 5000;
    private boolean hiding = false;

    public TopTextView(Context context) {
        super(context);
    }

    public TopTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TopTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void slideIn() {
        if (!showing) {
            showing = true;
            // Moves the view from one view height above its place (Y of -1 relative to self) down
            // to its place, with X unchanged. The fill flags hold the start position before the
            // animation and the end position after it, so the view does not jump back.
            TranslateAnimation trans = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
            trans.setDuration(200);
            trans.setFillAfter(true);
            trans.setFillBefore(true);
            startAnimation(trans);
            trans.setAnimationListener(showAnimationListener);
        }
    }

    private void slideOut() {
        // The reverse of the slide-in: from its place up by its own height. fillAfter keeps it
        // above its place until GONE is set.
        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        trans.setDuration(200);
        trans.setFillAfter(true);
        trans.setFillBefore(true);
        startAnimation(trans);
        trans.setAnimationListener(hideAnimationListener);
    }

    private Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    slideOut();
                }
            } , waitTime);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            showing = false;
            hiding = false;
            // Once the view is GONE, hide ignores it and show must set it VISIBLE again.
            setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public void hide() {
        if (!hiding && getVisibility() == View.VISIBLE) {
            hiding = true;
            slideOut();
        }
    }

    public void show() {
        // If the banner is already showing, slideIn does nothing, so a repeat call neither
        // restarts the animation nor resets the timer.
        setVisibility(View.VISIBLE);
        slideIn();
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }
}
