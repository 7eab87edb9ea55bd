/*
 * Draws a full-width rounded track, then a second rounded rect from the left whose width is the
 * progress share of the view width. setMax and setProgress only store the value and invalidate, so
 * onDraw recomputes the fill on every redraw.
 */
package com.cyvorio.fs.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat rounded progress bar: a grey track with the done part in the app's yellow.
 */
public class ColorProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int max = 100;
    private int progress;

    public ColorProgressBar(Context context) {
        this(context, null);
    }

    public ColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(0xFFF5F6FA);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The fill is skipped when max is zero or less, which avoids dividing by zero. Progress
        // above max is capped at full width: progress 150 of max 100 gives min(1, 1.5) = 1, the
        // whole width.
        if (max > 0 && progress > 0) {
            rect.right = getWidth() * Math.min(1f, (float) progress / max);
            paint.setColor(0xFFFFCE3A);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
