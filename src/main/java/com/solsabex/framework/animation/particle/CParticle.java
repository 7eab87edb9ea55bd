/*
 * A particle that walks a precomputed list of points, taking one point per frameInterval of age,
 * while it scales, spins and fades its texture. Each update reads the node clock and ends the
 * particle once the clock leaves (0, duration] or the point index runs past the list. Otherwise it
 * sets the fade progress, the scale and the current point. draw applies alpha, scale, rotation and
 * offset to the texture and paints it translated to that point. release drops the texture and
 * points and marks the particle ended, after which update and draw do nothing.
 */
package com.solsabex.framework.animation.particle;

import android.graphics.Canvas;
import android.graphics.Point;

import com.solsabex.framework.animation.sprite.CNode;
import com.solsabex.framework.animation.texture.CTexture;

import java.util.List;

public class CParticle extends CNode {
    private CTexture texture;
    private List<Point> points;
    private int duration;

    private volatile float scale;
    private volatile float elapsed;
    private volatile boolean ended;
    private volatile float rotation;
    private volatile float textureOffsetX;
    private volatile float textureOffsetY;
    private Point pathPoint;
    private float fadeOutStart;
    private volatile float fadeProgress;
    private volatile boolean fadingOut;
    private float targetScale;
    private float initialScale;
    private float frameInterval;
    private float scaleStart;
    private float scaleEnd;

    public void release() {
        if (points != null) {
            points = null;
        }
        texture = null;
        pathPoint = null;
        markEnded();
    }

    private void markEnded() {
        ended = true;
    }

    public boolean isAlive() {
        return !ended;
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        if (points == null || points.size() == 0 || !isAlive()) {
            return;
        }
        // elapsed is the node's total age from getTime, not this frame's delta, so every value
        // below is a function of absolute age.
        elapsed = getTime();
        // A particle still at age 0, for example after a first update with deltaTime 0, ends here
        // too.
        if (elapsed > duration || elapsed <= 0) {
            markEnded();
            return;
        }
        // Past fadeOutStart, fadeProgress runs from 0 to 1 over the rest of the duration.
        // Example: duration 1000, fadeOutStart 0.8, elapsed 900 gives 100 / 200 = 0.5.
        if (elapsed >= duration * fadeOutStart) {
            fadingOut = true;
            fadeProgress = (elapsed - duration * fadeOutStart) / (duration * (1.0f - fadeOutStart));
        } else {
            fadingOut = false;
            fadeProgress = 0.0f;
        }
        // 缩放动画逻辑
        if (elapsed > duration * scaleStart && elapsed < duration * scaleEnd) {
            // Each frame adds a share of the remaining gap that grows with time in the window;
            // example duration 1000, scaleStart 0.1, scaleEnd 0.5, scale 1, targetScale 2, elapsed
            // 300 gives 200 * 1 / 400 = 0.5, so scale becomes 1.5.
            scale += (elapsed - duration * scaleStart) * (targetScale - scale) / (duration * (scaleEnd - scaleStart));
        } else if (elapsed <= duration * scaleStart) {
            scale = initialScale;
        } else {
            if (fadingOut) {
                // After the scale window, fading grows the scale from 90% of targetScale at fade 0
                // to the full target at fade 1.
                scale = targetScale * 0.1f * fadeProgress + targetScale * 0.9f;
            } else {
                scale = targetScale;
            }
        }
        // Example frameInterval 16 and elapsed 100 give index 6; a list too short for the age ends
        // the particle.
        int idx = (int) (elapsed / frameInterval);
        if (idx >= points.size() || idx < 0) {
            markEnded();
            return;
        } else {
            pathPoint = points.get(idx);
        }
        // Rotation steps by one per update, independent of deltaTime.
        rotation += 1;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isRenderable()) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        if (texture != null) {
            if (points == null || points.size() == 0) {
                return;
            }
            if (pathPoint == null) {
                return;
            }
            if (!isAlive()) {
                return;
            }
            // Alpha drops from 255 at fade 0 to 0 at fade 1; fade 0.5 gives (int) 127.5 = 127.
            texture.setAlpha((int) (255 * (1.0f - fadeProgress)));
            texture.setScale(scale, scale);
            texture.setRotation(rotation);
            texture.setOffset(textureOffsetX, textureOffsetY);
            // save and restore keep the translation from leaking into later particles drawn on the
            // same canvas.
            canvas.save();
            canvas.translate(pathPoint.x, pathPoint.y);
            texture.draw(canvas);
            canvas.restore();
        }
    }
}
