/*
 * Gives every grid cell fixed margins of 8dp left and right and 12dp top and bottom, converted to
 * pixels on each call. Adjacent cells therefore sit 16dp apart horizontally and 24dp vertically.
 */
package com.cyvorio.fs.modules.publish.poem;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.utils.UIUtils;

public class ClockInPoemGridDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.left = UIUtils.dip2px(8f);
        outRect.top = UIUtils.dip2px(12f);
        outRect.right = UIUtils.dip2px(8f);
        outRect.bottom = UIUtils.dip2px(12f);
    }
}
