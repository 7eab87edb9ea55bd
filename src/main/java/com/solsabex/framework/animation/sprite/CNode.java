/*
 * Base node for the animation scene: it keeps a running clock, a size that falls back to the
 * parent or the director's view, and a position taken from an offset or from a nine-way alignment.
 * setPosition stores the offset and, when a director with a view rectangle exists, recomputes the
 * absolute position from the parent's position and size; otherwise getPosition hands back the raw
 * offset. Touch handling builds a hit rectangle on press from that position and size, and reports
 * a click on release when the point lies inside it. Subclasses in this package chain to this
 * update so that getTime advances.
 */
package com.solsabex.framework.animation.sprite;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.solsabex.framework.animation.CLayer;
import com.solsabex.framework.animation.Director;
import com.solsabex.framework.animation.RenderView;

import java.util.Random;

/**
 * 绘制节点
 */
public abstract class CNode {
    /**
     * 根据View的位置进行对齐方式
     */
    public enum CAlign {
        /**
         * Nine anchors in a three by three grid, numbered row by row from 0 at top-left to 8 at
         * bottom-right.
         */
        TOP_LEFT(0), TOP_CENTER(1), TOP_RIGHT(2),
        CENTER_LEFT(3), CENTER_CENTER(4), CENTER_RIGHT(5),
        BOTTOM_LEFT(6), BOTTOM_CENTER(7), BOTTOM_RIGHT(8);

        private int value;

        CAlign(int value) {
            this.value = value;
        }
    }

    private static Random random = new Random();

    /**
     * Sum of every deltaTime passed to update; particles read it as their age.
     */
    private float time;
    private boolean visible;
    private Director director;
    private int offsetX;
    private int offsetY;
    protected CAlign align;
    /**
     * A positive value is returned as the width; -1 means copy the parent's width on first
     * request.
     */
    private int cachedWidth;
    private int cachedHeight;
    private Rect hitRect;
    private boolean pressed;
    /**
     * Absolute position, filled by updatePosition, or by getPosition from the raw offset when no
     * view rectangle exists; callers receive this same object.
     */
    private Point position;
    private boolean ready;

    private OnNodeClickListener clickListener;

    private CNode parent;
    private int zOrder;


    public CNode getParent() {
        return parent;
    }

    public void draw(Canvas canvas) {
    }

    public synchronized void update(float deltaTime) {
        time += deltaTime;
    }

    protected float getTime() {
        return time;
    }

    public boolean isVisible() {
        return visible;
    }


    /**
     * The point's coordinates are copied into the offsets, so later changes to the argument don't
     * move the node.
     */
    public void setPosition(Point position) {
        offsetX = position.x;
        offsetY = position.y;
        updatePosition();
    }

    /**
     * Example: cachedWidth -1 with a parent 480 wide stores and returns 480 on every later call.
     * With a parent, a cachedWidth of 0 returns 0 without consulting the director. Only a
     * parentless node falls back to the view rectangle width, and to 0 without one.
     */
    public int getWidth() {
        if (cachedWidth > 0) {
            return cachedWidth;
        } else if (parent != null) {
            if (cachedWidth == -1) {
                cachedWidth = parent.getWidth();
            }
            return cachedWidth;
        }
        if (director != null && director.getViewRect() != null) {
            return director.getViewRect().width();
        } else {
            return 0;
        }
    }

    /**
     * Works like getWidth, with heights.
     */
    public int getHeight() {
        if (cachedHeight > 0) {
            return cachedHeight;
        } else if (parent != null) {
            if (cachedHeight == -1) {
                cachedHeight = parent.getHeight();
            }
            return cachedHeight;
        }
        if (director != null && director.getViewRect() != null) {
            return director.getViewRect().height();
        } else {
            return 0;
        }
    }

    public int getZOrder() {
        return zOrder;
    }

    public boolean onTouchEvent(final MotionEvent event) {
        return dispatchTouch(event);
    }

    public boolean dispatchTouch(final MotionEvent event) {
        // Without a listener the event is declined, so hit testing and press feedback are skipped
        // as well.
        if (clickListener == null) {
            return false;
        }

        int orignX = 0;
        int orignY = 0;
        if (parent != null && parent instanceof CLayer) {
            orignX = ((CLayer) parent).getOriginX();
            orignY = ((CLayer) parent).getOriginY();
        }
        int x = (int) event.getX();
        int y = (int) event.getY() ;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The hit rectangle is built only on press; the release test reuses it even if the
                // node has moved since.
                hitRect.set(getPosition().x, getPosition().y, getPosition().x
                        + getWidth(), getPosition().y + getHeight());
                // The parent origin is added to both x and y; UP and CANCEL use the
                // same mapping, so both tests agree.
                pressed = hitRect.contains(orignX + x, orignY + y);
                if (pressed) {
                    onPressed();
                }
                return pressed;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel inside the rectangle reaches the listener just as an up does; either
                // way pressed is cleared afterwards.
                if (hitRect.contains(orignX + x, orignY + y)) {
                    if (clickListener != null) {
                        clickListener.onNodeClick(this);
                    }
                }
                onReleased();
                pressed = false;
        }

        // Other actions, such as moves, fall through and report whether the last press hit.
        return pressed;
    }

    public Point getPosition() {
        if (director == null || director.getViewRect() == null) {
            position.set(offsetX, offsetY);
            return position;
        } else {
            return position;
        }
    }

    /**
     * Does nothing without a director and view rectangle; getPosition then uses the raw offset.
     */
    private void updatePosition() {
        if (director == null || director.getViewRect() == null) {
            return;
        }

        int parentX = 0;
        int parentY = 0;
        int width = director.getViewRect().width();
        int height = director.getViewRect().height();
        if (parent != null) {
            parentX = parent.getPosition().x;
            parentY = parent.getPosition().y;
        }

        // With an alignment, the offsets are ignored and the node is placed inside the parent's
        // box, or the view box when it has no parent. Example: CENTER_CENTER, a parent at (10, 20)
        // sized 480 by 320, and a node 80 by 40 give (10 + 200, 20 + 140) = (210, 160).
        if (align != null) {
            if (parent != null) {
                width = parent.getWidth();
                height = parent.getHeight();
            }
            switch (align) {
                case TOP_LEFT:
                    position.set(parentX, parentY);
                    break;
                case TOP_CENTER:
                    // Halving uses integer division, so an odd gap rounds toward zero, and a node
                    // wider than its box gets a negative offset.
                    position.set(parentX + (width - getWidth()) / 2,
                            parentY + 0);
                    break;
                case TOP_RIGHT:
                    position.set(parentX + width - getWidth(),
                            parentY + 0);
                    break;
                case CENTER_LEFT:
                    position.set(parentX, parentY + (height - getHeight()) / 2);
                    break;
                case CENTER_CENTER:
                    position.set(
                            parentX + (width - getWidth()) / 2,
                            parentY + (height - getHeight()) / 2);
                    break;
                case CENTER_RIGHT:
                    position.set(parentX + width - getWidth(),
                            parentY + (height - getHeight()) / 2);
                    break;
                case BOTTOM_LEFT:
                    position.set(parentX + 0, parentY + height - getHeight());
                    break;
                case BOTTOM_CENTER:
                    position.set(parentX + (width - getWidth()) / 2,
                            parentY + height - getHeight());
                    break;
                case BOTTOM_RIGHT:
                    position.set(parentX + width - getWidth(),
                            parentY + height - getHeight());
                    break;
                default:
                    position.set(parentX + offsetX, parentY + offsetY);
                    break;
            }
        } else {
            // Without alignment the offset is relative to the parent's position, or to (0, 0) when
            // there is no parent.
            position.set(parentX + offsetX, parentY + offsetY);
        }
    }

    public void onRender(final RenderView view, final Rect dirty) {
    }

    public boolean isRenderable() {
        return true;
    }

    public Director getDirector() {
        return this.director;
    }

    protected void onPressed() {

    }

    protected void onReleased() {
    }

    public boolean isReady() {
        return ready;
    }

    public interface OnNodeClickListener {
        public void onNodeClick(CNode node);
    }
}
