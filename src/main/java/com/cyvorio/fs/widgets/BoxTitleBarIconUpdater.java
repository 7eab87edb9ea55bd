package com.cyvorio.fs.widgets;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Replaces the back button's icon and click listener; an AnimationDrawable icon is started so it
 * plays right away.
 */
class BoxTitleBarIconUpdater implements Runnable {
    BoxTitleBar owner;
    int iconRes;
    int leftMargin;
    View.OnClickListener listener;

    @Override
    public void run() {
        owner.backButton.setImageResource(iconRes);
        // A leftMargin of zero or less keeps the current margin.
        if (leftMargin > 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) owner.backButton.getLayoutParams();
            lp.leftMargin = leftMargin;
        }

        owner.backButton.setOnClickListener(listener);

        Drawable drawable = owner.backButton.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable)drawable).start();
        }
    }
}
