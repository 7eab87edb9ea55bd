/*
 * Text view that shows the time it was created at, formatted by DateUtils.formatShortTime.
 */
package com.cyvorio.fs.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyvorio.fs.xutils.DateUtils;

@SuppressLint("AppCompatCustomView")
public class TimeTextView extends TextView{
    public TimeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        updateTime();
    }

    private void updateTime() {
        // Deferred with post rather than set directly in the constructor. The text is set only
        // this once and nothing in this class refreshes it.
        post(new Runnable() {
            @Override
            public void run() {
                setText(DateUtils.formatShortTime(System.currentTimeMillis()));
            }
        });
    }
}
