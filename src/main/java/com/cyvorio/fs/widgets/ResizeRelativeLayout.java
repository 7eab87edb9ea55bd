/*
 * RelativeLayout that forwards every size change to one optional listener, after the superclass
 * has handled it.
 */
package com.cyvorio.fs.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 尺寸变化监听的RelativeLayout
 */
public class ResizeRelativeLayout extends RelativeLayout{

    private OnResizeRelativeListener resizeListener;

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This also fires on the first layout after the view is added, when oldw and oldh are 0.
        if (resizeListener != null) {
            resizeListener.onResize(w, h, oldw, oldh);
        }
    }

    /**
     * Holds a single listener; a new one replaces the old, and null stops callbacks.
     */
    public void setOnResizeRelativeListener(OnResizeRelativeListener listener) {
        this.resizeListener = listener;
    }

    public interface OnResizeRelativeListener{
        void onResize(int w, int h, int oldw, int oldh);
    }
}
