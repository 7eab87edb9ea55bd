/*
 * Draws one line of text, with an optional background drawable, at a baseline placed inside the
 * node box by align. When the base width or height is not positive, the box takes the measured
 * text size. Pressing switches the paint to textColor unless it is -1, and releasing restores
 * defaultColor.
 */
package com.solsabex.framework.animation.nodes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.solsabex.framework.animation.sprite.CNode;

public class CTextNode extends CNode {

    private String text;
    private int textColor;
    private int defaultColor;
    private Drawable background;
    private Paint paint;

    private CNode.CAlign align;

    @Override
    public boolean dispatchTouch(MotionEvent action) {
        return super.dispatchTouch(action);
    }

    @Override
    protected void onPressed() {
        super.onPressed();
        // A textColor of -1 leaves the paint color unchanged on press.
        if (this.textColor != -1 && paint != null) {
            paint.setColor(this.textColor);
        }
    }

    @Override
    protected void onReleased() {
        super.onReleased();
        if (paint != null) {
            paint.setColor(this.defaultColor);
        }
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        super.draw(canvas);

        // Empty text or a missing paint draws nothing, not even the background.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (paint == null) {
            return;
        }

        // The background fills the node box, whose size may fall back to the text size.
        if (background != null) {
            int x = getPosition().x;
            int y = getPosition().y;
            this.background.setBounds(x, y, x + getWidth(), y + getHeight());
            this.background.draw(canvas);
        }

        // offsetx and offsety are the left edge and baseline given to drawText, since
        // Canvas.drawText places text by its baseline.
        int offsetx = 0, offsety = 0;
        switch (align) {
            // Top rows put the baseline one text height, bottom minus top of the font metrics,
            // below the box top.
            case TOP_LEFT:
                offsetx = getPosition().x;
                offsety = getPosition().y + getTextHeight();
                break;

            case TOP_CENTER:
                offsetx = getPosition().x;
                // Centering shifts the text by half the spare width; e.g. box 200 and text 120
                // give 40.
                offsetx += (getWidth() - getTextWidth()) / 2;
                offsety = getPosition().y + getTextHeight();
                break;

            case TOP_RIGHT:
                // Right alignment ends the text at the box's right edge.
                offsetx = getPosition().x + getWidth() - getTextWidth();
                offsety = getPosition().y + getTextHeight();
                break;

            case CENTER_LEFT:
                offsetx = getPosition().x;
                // Font metrics top is negative and bottom positive relative to the baseline, so
                // this centers the glyph box; e.g. height 100, top -30, bottom 10 put the baseline
                // at y + 60.
                Paint.FontMetrics fm = paint.getFontMetrics();
                offsety = getPosition().y;
                offsety += (getHeight() - fm.bottom - fm.top) / 2;
                break;

            case CENTER_CENTER:
                offsetx = getPosition().x;
                offsetx += (getWidth() - getTextWidth()) / 2;
                fm = paint.getFontMetrics();
                offsety = getPosition().y;
                offsety += (getHeight() - fm.bottom - fm.top) / 2;
                break;

            case CENTER_RIGHT:
                offsetx = getPosition().x + getWidth() - getTextWidth();
                fm = paint.getFontMetrics();
                offsety = getPosition().y;
                offsety += (getHeight() - fm.bottom - fm.top) / 2;
                break;

            case BOTTOM_LEFT:
                // Bottom rows put the baseline on the box's bottom edge, so descenders reach below
                // it.
                offsetx = getPosition().x;
                offsety = getPosition().y + getHeight();
                break;

            case BOTTOM_CENTER:
                offsetx = getPosition().x;
                offsetx += (getWidth() - getTextWidth()) / 2;
                offsety = getPosition().y + getHeight();
                break;

            case BOTTOM_RIGHT:
                offsetx = getPosition().x + getWidth() - getTextWidth();
                offsety = getPosition().y + getHeight();
                break;

            // The fallback centers with half of height plus text height instead of the font
            // metrics; e.g. height 100 and text height 40 give y + 70.
            default:
                offsetx = getPosition().x;
                offsetx += (getWidth() - getTextWidth()) / 2;
                offsety = getPosition().y;
                offsety += (getHeight() + getTextHeight()) / 2;
                break;
        }

        canvas.drawText(text, offsetx, offsety, paint);
    }

    /**
     * Falls back to the font's line height when the base height is not positive.
     */
    @Override
    public int getHeight() {
        int height = super.getHeight();
        if (height <= 0) {
            height = getTextHeight();
        }

        return height;
    }

    @Override
    public synchronized int getWidth() {
        // Falls back to the measured text width when the base width is not positive.
        int width = super.getWidth();
        if (width <= 0) {
            width = getTextWidth();
        }

        return width;
    }

    /**
     * The measured width is truncated to int and is 0 for a missing paint or empty text.
     */
    private int getTextWidth() {
        if (paint == null || TextUtils.isEmpty(text)) {
            return 0;
        }

        return (int) this.paint.measureText(text);
    }

    private int getTextHeight() {
        int id = 0;
        if (paint != null) {
            Paint.FontMetrics fm = paint.getFontMetrics();
            id = (int) (fm.bottom - fm.top);
        }

        return id;
    }

    /**
     * Synchronized like draw and getWidth, so a text change cannot land in the middle of a draw.
     */
    public synchronized void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean isRenderable() {
        return super.isRenderable();
    }
}
