/*
 * Draws a filled circle as large as the view's shorter side allows, centred, with the optional
 * text over it. Each setter changes a paint or the text and calls invalidate so the next draw
 * shows it.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.utils.UIUtils;

/**
 * A round badge (red by default) with a short text such as an unread count in its centre.
 */
public class CircleHintView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;

    public CircleHintView(Context context) {
        this(context, null);
    }

    public CircleHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Default text size is 10 dip, turned into pixels.
        textPaint.setTextSize(UIUtils.dip2px(10));
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    /**
     * Text size in dip.
     */
    public void setTextSize(int size) {
        textPaint.setTextSize(UIUtils.dip2px(size));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shorter side decides: a 40 by 24 view gets a circle of radius 12 in its middle.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        if (text != null) {
            // Centres the text vertically. Ascent is negative, so subtracting the average of
            // descent and ascent moves the baseline down by half the glyph height: ascent -10 and
            // descent 3 give height/2 + 3.5.
            float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
        }
    }
}
