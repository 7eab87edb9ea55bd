/*
 * Shakes a view sideways. It plays a 500 ms translation of up to 5 pixels on the x axis, and the
 * shake_custom_cycle interpolator resource sets how the offset moves over that time.
 */
package com.cyvorio.fs.xutils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.cyvorio.fs.App;
import com.cyvorio.fs.R;

public class AnimUtils {

    /**
     * 开始晃动View
     *
     * @param view view
     */
    public static void playShakeAnimation(View view) {
        Animation shake;
        // Moves from x offset 0 to 5 with no vertical movement.
        shake = new TranslateAnimation(0, 5, 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(App.getAppContext(), R.anim.shake_custom_cycle);
        view.startAnimation(shake);
    }

}
