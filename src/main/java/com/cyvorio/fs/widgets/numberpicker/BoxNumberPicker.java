/*
 * The platform NumberPicker, whose two listener setters wrap the caller's listener in the platform
 * interface. The wrapper passes this instance instead of the generic picker, so callers receive a
 * BoxNumberPicker without casting.
 */
package com.cyvorio.fs.widgets.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The app's wheel picker: the platform NumberPicker, with listeners that hand back this class.
 */
public class BoxNumberPicker extends NumberPicker {

    public BoxNumberPicker(Context context) {
        super(context);
    }

    public BoxNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This overloads rather than overrides the platform setter, since the parameter is this
     * class's own interface type. Each call replaces the previous listener.
     */
    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(BoxNumberPicker.this, oldVal, newVal);
            }
        });
    }

    /**
     * Scroll state changes are wrapped the same way, and the state value is passed through
     * unchanged.
     */
    public void setOnScrollListener(final OnScrollListener listener) {
        super.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                listener.onScrollStateChange(BoxNumberPicker.this, scrollState);
            }
        });
    }

    public interface OnValueChangeListener {
        void onValueChange(BoxNumberPicker picker, int oldVal, int newVal);
    }

    public interface OnScrollListener {
        /** scrollState is one of NumberPicker.OnScrollListener's SCROLL_STATE_* values. */
        void onScrollStateChange(BoxNumberPicker picker, int scrollState);
    }
}
