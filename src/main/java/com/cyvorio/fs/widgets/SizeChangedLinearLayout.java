/*
 * LinearLayout that passes its size changes to one optional listener, except in a layout editor
 * preview.
 */
package com.cyvorio.fs.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 可接受尺寸变化事件的LinearLayout
 */
public class SizeChangedLinearLayout extends LinearLayout {

    public void setOnResizeListener(OnResizeListener onResizeListener) {
        mOnResizeListener = onResizeListener;
    }

    public interface OnResizeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }
    
    public SizeChangedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnResizeListener mOnResizeListener = null;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // isInEditMode is true when the view is drawn by development tools such as the layout
        // editor, so the listener is skipped there.
        if (!isInEditMode()) {
            if (mOnResizeListener != null) {
                mOnResizeListener.onResize(w, h, oldw, oldh);
            }
        }
    }
}
