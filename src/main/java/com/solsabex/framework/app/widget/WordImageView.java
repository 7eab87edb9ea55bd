package com.solsabex.framework.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

/**
 * An image button that says what it does: its word (the content description) is drawn over its image, in
 * android:textColor (white when not given), so that it shows and hides with the image and takes no touches.
 */
public class WordImageView extends ImageView {

    private final Paint paint;

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.textColor});
        paint = wordPaint(a.getColor(0, Color.WHITE));
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWord(this, canvas, paint);
    }

    public static Paint wordPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    /** Draws the view's content description in its centre, at 12sp or smaller to fit its width. */
    public static void drawWord(View view, Canvas canvas, Paint paint) {
        CharSequence word = view.getContentDescription();
        if (word == null || word.length() == 0) {
            return;
        }
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                view.getResources().getDisplayMetrics());
        paint.setTextSize(Math.min(size, (float) view.getWidth() / word.length()));
        float baseline = view.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(word.toString(), view.getWidth() / 2f, baseline, paint);
    }
}
