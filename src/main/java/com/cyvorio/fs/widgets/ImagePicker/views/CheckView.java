/*
 * A round check mark whose look depends on two flags. When countable, it is filled only while a
 * number is set and shows that number. Otherwise it is filled while checked and shows a tick.
 * Setters store state and invalidate, and onDraw derives every size from the view's width and
 * height.
 */
package com.cyvorio.fs.widgets.ImagePicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round check box of the picker: a ring when unchecked, a filled circle with a tick when
 * checked, or, when countable, with the number of the image in the selection.
 */
public class CheckView extends View {
    /**
     * Sentinel meaning that no number is set; hasCheckedNum compares against it.
     */
    private static final int UNCHECKED = Integer.MIN_VALUE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private boolean countable;
    private int checkedNum = UNCHECKED;

    public CheckView(Context context) {
        this(context, null);
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setCountable(boolean countable) {
        this.countable = countable;
        invalidate();
    }

    /** Integer.MIN_VALUE clears the number. */
    public void setCheckedNum(int checkedNum) {
        this.checkedNum = checkedNum;
        invalidate();
    }

    public boolean hasCheckedNum() {
        return countable && checkedNum != UNCHECKED;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.8f;
        // In countable mode the checked flag is ignored for drawing, so setChecked(true) with no
        // number still shows an empty ring.
        boolean filled = countable ? hasCheckedNum() : checked;
        paint.setStyle(filled ? Paint.Style.FILL : Paint.Style.STROKE);
        // The stroke width is a sixth of the radius, used both for the ring and for the tick. A
        // 48px square view gives radius 24 × 0.8 = 19.2 and stroke 3.2.
        paint.setStrokeWidth(radius / 6);
        paint.setColor(filled ? 0xFF1FB37C : 0xFFFFFFFF);
        canvas.drawCircle(cx, cy, radius, paint);
        if (!filled) {
            return;
        }
        paint.setColor(0xFFFFFFFF);
        if (countable) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(radius);
            paint.setTextAlign(Paint.Align.CENTER);
            // The text size equals the radius. Because ascent is negative, subtracting half of
            // descent plus ascent centres the digits vertically on cy.
            canvas.drawText(String.valueOf(checkedNum), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        } else {
            Path tick = new Path();
            tick.moveTo(cx - radius / 2, cy);
            tick.lineTo(cx - radius / 8, cy + radius / 3);
            tick.lineTo(cx + radius / 2, cy - radius / 3);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(tick, paint);
        }
    }
}
