/*
 * Draws an integer as a row of digit bitmaps taken from a SparseArray keyed by digit. When
 * referenceValue is positive, update scales each decimal digit of value by the ratio of getTime()
 * to referenceValue, capped at 1, so the digits grow toward the final number. draw lays the
 * bitmaps left to right from the node position, and width and height come from the bitmap for
 * digit 0.
 */
package com.solsabex.framework.animation.nodes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.SparseArray;

import com.solsabex.framework.animation.sprite.CNode;

public class CScoreNode extends CNode {

    private SparseArray<Bitmap> digitBitmaps;
    private Paint paint;
    private Matrix matrix;
    private int value;
    private int referenceValue;
    private int digits[];

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (digitBitmaps == null || this.digits == null) {
            return;
        }

        Point tmp = getPosition();
        int offsetX = 0;
        int offsetY = 0;
        // Without a position the digits are drawn from (0, 0).
        if (tmp != null) {
            offsetX = tmp.x;
            offsetY = tmp.y;
        }

        for (int i = 0; i < digits.length; i++) {
            // The bound check compares the digit with the number of stored bitmaps; each drawn
            // bitmap then moves offsetX right by its own width.
            if (digits[i] < digitBitmaps.size()) {
                Bitmap b = this.digitBitmaps.get(digits[i]);
                // Resetting first stops translations from earlier digits from adding up, so each
                // digit sits at its own offset.
                matrix.reset();
                matrix.postTranslate(offsetX, offsetY);
                canvas.drawBitmap(b, matrix, paint);
                int width = b.getWidth();
                offsetX += width;
            }
        }
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        if (referenceValue > 0) {
            // digits grow toward the value until referenceValue time has passed
            float time = getTime() / referenceValue;
            if (time > 1f) {
                time = 1f;
            }

            char[] value = String.valueOf(this.value).toCharArray();
            // Digits change only when value has as many characters as the digits array; otherwise
            // the previous digits stay.
            if (value.length == digits.length) {
                clearDigits();
                for (int i = 0; i < value.length; i++) {
                    digits[i] = (int) ((value[i] - '0') * time);
                }
            }
        }
    }

    @Override
    public int getWidth() {
        try {
            if (digitBitmaps != null) {
                // Assumes every digit is as wide as the bitmap for 0; e.g. 3 digits of 20 px give
                // 60, and any exception, such as no bitmap for 0, falls back to the base width.
                int width = this.digitBitmaps.get(0).getWidth();
                width *= digits.length;
                return width;
            }
        } catch (Exception e) {

        }

        return super.getWidth();
    }

    @Override
    public int getHeight() {
        if (digitBitmaps != null) {
            return this.digitBitmaps.get(0).getHeight();
        }

        return super.getHeight();
    }

    private void clearDigits() {
        for (int i = 0; i < this.digits.length; i++) {
            digits[i] = 0;
        }
    }
}
