/*
 * Passes a click on to onAvoidRepeatClick only if at least 100 ms have passed since the last
 * accepted click, and drops faster clicks.
 */
package com.cyvorio.fs.widgets;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public abstract class OnAvoidRepaetViewClickListener implements View.OnClickListener {

    private long lastClickTime = 0;
    private long currentClickTime = 0;
    private int intervalMillis = 100;

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        currentClickTime = System.currentTimeMillis();
        // lastClickTime moves only when a click is accepted. For clicks at 0, 60 and 120 ms, the
        // one at 60 is dropped and the one at 120 is accepted, since 120 - 0 >= 100.
        if (currentClickTime - lastClickTime < intervalMillis) {
            return;
        }
        lastClickTime = currentClickTime;
        onAvoidRepeatClick(v);
    }

    public abstract void onAvoidRepeatClick(View v);

}
