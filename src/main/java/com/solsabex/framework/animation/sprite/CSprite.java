/*
 * A sprite node that hands its size, its drawing and its press feedback to one texture. update
 * runs the clock and actions through the parent classes, then advances the texture. draw
 * translates the canvas to the node position and lets the texture paint there, saving and
 * restoring the canvas so the shift doesn't leak to later nodes. Width and height come from the
 * texture, or 0 without one, replacing the cached and parent-derived sizes of the base node. The
 * transform setters store their values and forward them to the texture when one exists.
 */
package com.solsabex.framework.animation.sprite;

import android.graphics.Canvas;
import android.graphics.Point;

import com.solsabex.framework.animation.texture.CTexture;

/**
 * 由纹理(CTexture)构成的Sprite单位
 */
public class CSprite extends CActionNode {

    private CTexture texture;
    private float scaleX;
    private float scaleY;
    private float rotation;
    private int alpha;
    private float baseScaleX;
    private float baseScaleY;

    @Override
    public synchronized void update(float deltaTime) {
        super.update(deltaTime);
        if (texture != null) {
            texture.update(deltaTime);
        }
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isRenderable()) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        if (texture != null) {
            Point pos = getPosition();
            canvas.save();
            // A null position draws at the canvas origin rather than failing.
            if (pos == null) {
                canvas.translate(0, 0);
            } else {
                canvas.translate(pos.x, pos.y);
            }
            texture.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public int getWidth() {
        // Because these sizes override the base node, alignment and hit testing measure the
        // texture itself.
        if (texture != null) {
            return texture.getWidth();
        }
        return 0;
    }

    @Override
    public int getHeight() {
        if (texture != null) {
            return texture.getHeight();
        }
        return 0;
    }

    @Override
    protected void onPressed() {
        super.onPressed();
        if (texture != null) {
            texture.onPressed();
        }
    }

    @Override
    protected void onReleased() {
        super.onReleased();
        if (texture != null) {
            texture.onReleased();
        }
    }

    public CTexture getTexture() {
        return texture;
    }

    @Override
    public void setRotation(float degrees) {
        rotation = degrees;
        if (texture != null) {
            texture.setRotation(degrees);
        }
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        if (texture != null) {
            // The requested scale multiplies the base scale; example base 2 with scale 0.5 sets
            // the texture scale to 1.0.
            texture.setScale(baseScaleX * scaleX, baseScaleY * scaleY);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // The value is kept even without a texture, so the field holds the last request.
        this.alpha = alpha;
        if (texture != null) {
            texture.setAlpha(alpha);
        }
    }
}
