/*
 * Runnable that replaces the owner's back-button icon and click listener, applies a positive left
 * margin through the button's RelativeLayout params, and starts the icon when it is an
 * AnimationDrawable; a margin of zero or less leaves the layout untouched.
 */
package com.cyvorio.fs.widgets;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

class BoxTitleBarIconUpdater implements Runnable {
    BoxTitleBar owner;
    int iconRes;
    int leftMargin;
    View.OnClickListener listener;

    @Override
    public void run() {
        owner.getBackBtn().setImageResource(iconRes);
        if (leftMargin > 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) owner.getBackBtn().getLayoutParams();
            lp.leftMargin = leftMargin;
        }

        owner.getBackBtn().setOnClickListener(listener);

        Drawable drawable = owner.getBackBtn().getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable)drawable).start();
        }
    }
}
