/*
 * Item decoration for a RecyclerView with a GridLayoutManager that spaces cells so the outer edges
 * and the gaps between neighbours all equal the given spacing. Leading-edge spacing goes only on
 * the first span group and trailing spacing on every item. The cross-axis spacing is split by span
 * index, and full-span items get the whole spacing on both sides.
 */
package com.cyvorio.fs.widgets;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 这个分割线，是按卡片大小拆分的
 */
public class SpliteDividerItem extends RecyclerView.ItemDecoration{
    private int horizontalSpacing;
    private int verticalSpacing;

    /**
     * Spacings are truncated to int, so 10.7 becomes 10.
     */
    public SpliteDividerItem(float horizontalSpacing, float verticalSpacing) {
        this.horizontalSpacing = (int) horizontalSpacing;
        this.verticalSpacing = (int) verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // These casts need a GridLayoutManager and GridLayoutManager.LayoutParams on every child.
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int position = parent.getChildAdapterPosition(view);
        int spanCount = layoutManager.getSpanCount();
        if (layoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
            if (layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0) {
                outRect.top = verticalSpacing;
            }

            outRect.bottom = verticalSpacing;
            if (params.getSpanSize() == spanCount) {
                outRect.left = horizontalSpacing;
                outRect.right = horizontalSpacing;
            } else {
                // Each cell gets (spanCount + 1) / spanCount of the spacing in total. Example:
                // with 3 spans and spacing 30, index 0 gets left 30 and right 10, index 1 gets 20
                // and 20, and index 2 gets 10 and 30, so every gap and both edges come to 30.
                float leftRatio = (spanCount - params.getSpanIndex()) * 1f / spanCount;
                outRect.left = (int) (leftRatio * horizontalSpacing);
                outRect.right = (int) (1f * (spanCount + 1) * horizontalSpacing / spanCount - outRect.left);
            }
        }else{
            if (layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0) {
                outRect.left = horizontalSpacing;
            }

            outRect.right = horizontalSpacing;
            if (params.getSpanSize() == spanCount) {
                outRect.top = verticalSpacing;
                outRect.bottom = verticalSpacing;
            } else {
                // Same split as the vertical case, applied to top and bottom.
                float topRatio = (spanCount - params.getSpanIndex()) * 1f / spanCount;
                outRect.top = (int) (topRatio * verticalSpacing);
                outRect.bottom = (int) (1f * (spanCount + 1) * verticalSpacing / spanCount - outRect.top);
            }

        }

    }

}
