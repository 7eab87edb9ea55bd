/*
 * Sets each contact row's top and bottom offsets to UIUtils.dip2px(0.0f), after the base class has
 * filled the rectangle.
 */
package com.cyvorio.fs.modules.im.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.utils.UIUtils;

public class ContactDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = UIUtils.dip2px(0.0f);
        outRect.bottom = UIUtils.dip2px(0.0f);
    }
}
