/*
 * Keeps the text of a single-line, vertically centred label within the view's height. Starting
 * each time from the text size captured at construction, it steps the measured size down by 1 px
 * until the line height fits the height minus the vertical padding, never going below 8 px. The
 * fit runs when the text changes and when the height changes.
 */
package com.cyvorio.fs.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 处理展示区域的高度和textView中文字大小的匹配度；同时，要限定字号大小的最小值，防止文字过小；
 */

public class FitHeightTextView extends TextView {

    /**
     * A copy of the view's paint, used only for measuring, so trying out sizes never alters what
     * is drawn.
     */
    private Paint paint;

    /**
     * Stored in pixels, because getTextSize reports pixels.
     */
    private float originalTextSize;

    /**
     * Compared against pixel sizes, so the lower limit is 8 px, not 8 sp.
     */
    private float minTextSize = 8;

    public FitHeightTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(getGravity() | Gravity.CENTER_VERTICAL);
        setLines(1);
        initPaint();
    }

    private void initPaint() {
        paint = new TextPaint();
        paint.set(getPaint());
        originalTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Before layout getHeight is 0, so nothing is fitted here, and the first onSizeChanged
        // does the work instead.
        fitTextToHeight(text.toString(), getHeight());
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    private void fitTextToHeight(String text, int areaHeight) {
        if (areaHeight > 0) {
            float virtualTextSize = originalTextSize;
            int realHeight = areaHeight - getPaddingTop() - getPaddingBottom();
            paint.setTextSize(virtualTextSize);
            while (true) {
                // Measures the line height as descent minus ascent, where ascent is negative, so
                // the sum is the full glyph height.
                float currentHeight = paint.descent() - paint.ascent();
                if (currentHeight > realHeight) {
                    virtualTextSize -= 1;
                    // For example, starting at 40 px in a 30 px area, the size drops 1 px at a
                    // time until the line fits, but it stops at 8 px even if the text still
                    // overflows.
                    if (virtualTextSize <= minTextSize) {
                        virtualTextSize = minTextSize;
                        break;
                    }
                    paint.setTextSize(virtualTextSize);
                } else {
                    break;
                }
            }
            // setTextSize(float) takes sp, so the pixel size is divided by scaledDensity, e.g. 30
            // px at 3.0 becomes 10 sp.
            virtualTextSize = pxToSp(getContext(), virtualTextSize);
            setTextSize(virtualTextSize);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a change in height triggers a refit; a width-only change leaves the size alone.
        if (h != oldh) {
            fitTextToHeight(getText().toString(), h);
        }
    }

    public static float pxToSp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (pxValue / fontScale);
    }
}
