package com.solsabex.framework.app.widget;

import android.content.Context;
import android.widget.ListView;

/**
 * A ListView that measures to the full height of its items, for use inside a wrap-content panel.
 */
public class AccuracListView extends ListView {

    public AccuracListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A huge AT_MOST height makes the list measure all of its items rather than one row. The
        // size is shifted by 2 because the top two bits of a MeasureSpec hold the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
