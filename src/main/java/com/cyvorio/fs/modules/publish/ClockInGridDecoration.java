/*
 * Gives every RecyclerView item a 9dp offset on all four sides, so neighbouring items sit 18dp
 * apart and items at the edges sit 9dp from them.
 */
package com.cyvorio.fs.modules.publish;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.utils.UIUtils;

public class ClockInGridDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = UIUtils.dip2px(9f);
        outRect.top = UIUtils.dip2px(9f);
        outRect.right = UIUtils.dip2px(9f);
        outRect.bottom = UIUtils.dip2px(9f);
    }
}
