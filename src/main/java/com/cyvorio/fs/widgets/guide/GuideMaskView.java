/*
 * A full-screen overlay ViewGroup that paints a solid mask with transparent holes over highlighted
 * areas and lays out its children around those areas. The constructor allocates one ARGB bitmap
 * the size of the real display. onDraw fills the bitmap with the background color and clears a
 * shaped hole for highlightRect, or one hole for each entry of targetRects when that map is set.
 * It then copies the bitmap to the screen, and dispatchDraw draws the children on top. onLayout
 * places each child from its LayoutParams, relative to its anchor rectangle or, in fullScreen
 * mode, relative to the whole bitmap.
 */
package com.cyvorio.fs.widgets.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Iterator;

class GuideMaskView extends ViewGroup {

    /**
     * Side codes read from LayoutParams.anchorSide; the value 5, which has no constant, centers
     * the child instead.
     */
    private final int SIDE_LEFT = 1;
    private final int SIDE_TOP = 2;
    private final int SIDE_RIGHT = 3;
    private final int SIDE_BOTTOM = 4;

    /**
     * The rectangle cleared in the mask when targetRects is null, and the default anchor for
     * children with no anchorView; GuideBuilder tests touches against it.
     */
    private final RectF highlightRect = new RectF();
    private final RectF tmpRect = new RectF();

    /**
     * One rectangle reused for every child in onLayout; a case that sets only one axis leaves the
     * other axis as the previous child left it.
     */
    private final RectF childRect = new RectF();

    /**
     * Only this paint's color is read, to fill the mask before the holes are cut.
     */
    private final Paint backgroundPaint = new Paint();
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    /**
     * CLEAR mode makes every pixel it touches fully transparent, which is how the holes are cut;
     * the white color does not affect the result.
     */
    private Paint clearPaint;

    // 四周的Margin
    private int marginLeft = 0;
    private int marginTop = 0;
    private int marginRight = 0;
    private int marginBottom = 0;
    private int padding = 0;

    /**
     * When true, onDraw shows the mask with no holes, and onLayout positions children against the
     * whole bitmap rather than an anchor.
     */
    private boolean fullScreen = false;

    // Highlight的形状
    private int cornerRadius = 0;
    /**
     * Hole shape: 0 rounded rectangle, 1 circle, 2 only the top-left corner rounded, 3 only the
     * top-right corner rounded; other values fall back to a rounded rectangle.
     */
    private int shape = 0;

    /**
     * Distance from the top or bottom edge used by fullScreen layouts for side 2, side 4 and the
     * default case.
     */
    private int offsetY;

    /**
     * Hole rectangles keyed by view; when set, onDraw cuts one hole per entry instead of using
     * highlightRect, and onLayout anchors children whose anchorView is a key.
     */
    private HashMap<View, RectF> targetRects;

    public GuideMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params get WRAP_CONTENT in both directions.
        return createDefaultLayoutParams();
    }

    public GuideMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup skips onDraw by default; without this the mask would never be painted.
        setWillNotDraw(false);
        Point screenSize = new Point();
        screenSize.x = getResources().getDisplayMetrics().widthPixels;
        screenSize.y = getResources().getDisplayMetrics().heightPixels;
        // getRealMetrics needs API 17; on older versions the bitmap uses the resource metrics,
        // which can be smaller than the physical display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 获取包含虚拟按键在内的屏幕高度
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getRealMetrics(dm);
            int realHeight = dm.heightPixels;
            int realWidth = dm.widthPixels;
            if (realHeight > screenSize.y) {
                screenSize.y = realHeight;
            }

            if (realWidth > screenSize.x) {
                screenSize.x = realWidth;
            }
        }

        // ARGB_8888 costs four bytes per pixel, so a 1080 by 2340 display needs about 10 MB, which
        // is held until the view is detached.
        maskBitmap = Bitmap.createBitmap(screenSize.x, screenSize.y, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        clearPaint = new Paint();
        clearPaint.setColor(0xffffffff);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            clearFocus();
            // Unbinding the canvas and dropping the reference lets the bitmap be collected; any
            // exception here is only logged.
            maskCanvas.setBitmap(null);
            maskBitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The view takes exactly the sizes in the specs, whatever their mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        // 计算各个子View坐标
        final int N = getChildCount();
        for (int i = 0; i < N; i++) {
            final View child = getChildAt(i);
            if (child == null) {
                continue;
            } else {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp == null) {
                    child.setLayoutParams(lp);
                }
                // Each child is measured against this view's full specs.
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
        // 排版Child
        final int N = getChildCount();
        for (int j = 0; j < N; j++) {
            View child = getChildAt(j);
            if (child == null) {
                continue;
            }
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp == null) {
                continue;
            }
            RectF anchor;
            if (lp.anchorView != null) {
                // An anchorView must be a key of a non-null targetRects map; without an
                // anchorView, highlightRect is the anchor.
                anchor = targetRects.get(lp.anchorView);
            } else {
                anchor = highlightRect;
            }

            if (fullScreen == true) {
                float childX = 0;
                switch (lp.anchorSide) {
                // Integer division rounds down: on a 1080-wide bitmap, a 301-wide child starts at
                // x 389.
                case 5:
                    // 居中
                    childX = (maskBitmap.getWidth() - child.getMeasuredWidth()) / 2;
                    float childY = (maskBitmap.getHeight() - child.getMeasuredHeight()) / 2;
                    childRect.left = childX;
                    childRect.top = childY;
                    childRect.right = childRect.left + child.getMeasuredWidth();
                    childRect.bottom = childRect.top + child.getMeasuredHeight();
                    break;
                case 2:
                    // 顶部水平居中
                    childX = (maskBitmap.getWidth() - child.getMeasuredWidth()) / 2;
                    childY = 0 + offsetY;
                    childRect.left = childX;
                    childRect.top = childY;
                    childRect.right = childRect.left + child.getMeasuredWidth();
                    childRect.bottom = childRect.top + child.getMeasuredHeight();
                    break;
                case 4:
                    // 底部水平居中
                    childX = (maskBitmap.getWidth() - child.getMeasuredWidth()) / 2;
                    // Here offsetY lifts the child above the bottom edge, while the top cases push
                    // it down.
                    childY = maskBitmap.getHeight() - child.getMeasuredHeight() - offsetY;
                    childRect.left = childX;
                    childRect.top = childY;
                    childRect.right = childRect.left + child.getMeasuredWidth();
                    childRect.bottom = childRect.top + child.getMeasuredHeight();
                    break;
                // Any side other than 5, 2 or 4, including 1 and 3, puts the child at the left
                // edge, offsetY from the top.
                default:
                    childX = 0;
                    childY = 0 + offsetY;
                    childRect.left = childX;
                    childRect.top = childY;
                    childRect.right = childRect.left + child.getMeasuredWidth();
                    childRect.bottom = childRect.top + child.getMeasuredHeight();
                    break;
                }
            } else {
                // 子View排版时尽量不要遮住high-light
                switch (lp.anchorSide) {
                // Left: the child's right edge sits on the anchor's left edge, and anchorAlign
                // sets the vertical position. A side outside 1 to 5 matches no case and keeps
                // childRect as the previous child set it.
                case SIDE_LEFT:
                    // 左侧
                    childRect.right = anchor.left;
                    childRect.left = childRect.right - child.getMeasuredWidth();
                    // alignToHighlightY always measures against highlightRect, even when the child
                    // is anchored to a targetRects entry.
                    alignToHighlightY(child, childRect, lp.anchorAlign);
                    break;
                case SIDE_RIGHT:
                    // 右侧的时候，不挡住high-light
                    childRect.left = anchor.right;
                    childRect.right = childRect.left + child.getMeasuredWidth();
                    alignToHighlightY(child, childRect, lp.anchorAlign);
                    break;
                case SIDE_TOP:
                    childRect.bottom = anchor.top;
                    childRect.top = childRect.bottom - child.getMeasuredHeight();
                    alignToAnchorX(child, childRect, anchor, lp.anchorAlign);
                    break;
                case SIDE_BOTTOM:
                    childRect.top = anchor.bottom;
                    childRect.bottom = childRect.top + child.getMeasuredHeight();
                    alignToAnchorX(child, childRect, anchor, lp.anchorAlign);
                    break;
                // Centers within the anchor's size, then moves by the anchor's origin: a 200 by
                // 100 anchor at (50, 300) with an 80 by 40 child gives (60, 30, 140, 70), then
                // (110, 330, 190, 370).
                case 5:
                    // 在锚点区域内居中
                    childRect.left = ((int) anchor.width() - child.getMeasuredWidth()) / 2;
                    childRect.top = ((int) anchor.height() - child.getMeasuredHeight()) / 2;
                    childRect.right = ((int) anchor.width() + child.getMeasuredWidth()) / 2;
                    childRect.bottom = ((int) anchor.height() + child.getMeasuredHeight()) / 2;
                    childRect.offset(anchor.left, anchor.top);
                    break;
                }
            }
            // Per-child offsets are applied in every mode, after the side and alignment are
            // resolved, and the result is truncated to int for layout.
            childRect.offset(lp.offsetX, lp.offsetY);
            child.layout((int) childRect.left, (int) childRect.top, (int) childRect.right, (int) childRect.bottom);
        }
    }

    /**
     * Sets only the horizontal edges, against the given anchor: 16 puts the right edge on the
     * anchor's left, 32 puts the right edge on the anchor's center, 48 aligns the right edges, 64
     * puts the left edge on the anchor's right, 80 centers on the anchor, 96 aligns the left
     * edges, and 112 centers on the whole bitmap.
     */
    private void alignToAnchorX(View child, RectF childRect, RectF anchor, int anchorAlign) {
        switch (anchorAlign) {
        case 16:
            childRect.right = anchor.left;
            childRect.left = childRect.right - child.getMeasuredWidth();
            break;
        case 32:
            childRect.right = anchor.left + anchor.width() / 2;
            childRect.left = childRect.right - child.getMeasuredWidth();
            break;
        case 48:
            childRect.right = anchor.right;
            childRect.left = childRect.right - child.getMeasuredWidth();
            break;
        case 64:
            childRect.left = anchor.right;
            childRect.right = childRect.left + child.getMeasuredWidth();
            break;
        case 80:
            childRect.left = anchor.left + (anchor.width() - child.getMeasuredWidth()) / 2;
            childRect.right = childRect.left + child.getMeasuredWidth();
            break;
        case 96:
            childRect.left = anchor.left;
            childRect.right = childRect.left + child.getMeasuredWidth();
            break;
        case 112:
            childRect.left = (maskBitmap.getWidth() - child.getMeasuredWidth()) / 2;
            childRect.right = childRect.left + child.getMeasuredWidth();
            break;
        // Other values, including 128, leave the horizontal edges untouched.
        default:
            break;
        }
    }

    /**
     * Sets only the vertical edges, against highlightRect: 16 puts the bottom on its top, 32 puts
     * the bottom on its center, 48 aligns the bottoms, 64 puts the top on its bottom, 80 centers,
     * and 128 puts the top on its center.
     */
    private void alignToHighlightY(View child, RectF childRect, int anchorAlign) {
        switch (anchorAlign) {
        case 16:
            childRect.bottom = highlightRect.top;
            childRect.top = childRect.bottom - child.getMeasuredHeight();
            break;
        case 32:
            childRect.bottom = highlightRect.top + highlightRect.height() / 2;
            childRect.top = childRect.bottom - child.getMeasuredHeight();
            break;
        case 48:
            childRect.bottom = highlightRect.bottom;
            childRect.top = childRect.bottom - child.getMeasuredHeight();
            break;
        case 64:
            childRect.top = highlightRect.bottom;
            childRect.bottom = childRect.top + child.getMeasuredHeight();
            break;
        case 80:
            childRect.top = highlightRect.top + (highlightRect.height() - child.getMeasuredHeight()) / 2;
            childRect.bottom = childRect.top + child.getMeasuredHeight();
            break;
        case 128:
            childRect.top = highlightRect.top + highlightRect.height() / 2;
            childRect.bottom = childRect.top + child.getMeasuredHeight();
            break;
        // 96, 112 and other values leave the vertical edges untouched.
        default:
            break;
        }
    }

    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    static class LayoutParams extends ViewGroup.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        /**
         * The defaults place the child below its anchor (side 4), with its right edge at the
         * anchor's horizontal center (align 32).
         */
        public int anchorSide = 4;
        public int anchorAlign = 32;
        public View anchorView = null;
        public int offsetX = 0;
        public int offsetY = 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn in index order after onDraw has painted the mask, so they appear
        // above it.
        final long drawingTime = getDrawingTime();

        // A NullPointerException while drawing stops the remaining children from being drawn and
        // is ignored.
        try {
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                drawChild(canvas, child, drawingTime);
            }
        } catch (NullPointerException e) {

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Erasing first discards the holes cut on the previous frame before the mask is filled
        // again.
        maskBitmap.eraseColor(Color.TRANSPARENT);
        maskCanvas.drawColor(backgroundPaint.getColor());

        if (fullScreen == true) {
            canvas.drawBitmap(maskBitmap, 0, 0, null);
            return;
        } else {
            // highlightRect is a final field, so the branch depends only on whether targetRects is
            // set.
            if (highlightRect != null && targetRects == null) {
                // 如果只有一个target
                switch (shape) {
                case 0:
                    // 圆角矩形
                    maskCanvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, clearPaint);
                    break;
                // The circle's diameter is the rectangle's width, so a tall rectangle gets a
                // circle shorter than the rectangle.
                case 1:
                    // 圆形
                    maskCanvas.drawCircle(highlightRect.centerX(), highlightRect.centerY(),
                            highlightRect.width() / 2, clearPaint);
                    break;
                case 2:
                    // 只保留左上角为圆角
                    maskCanvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, clearPaint);
                    // The rounded rectangle cuts the hole; clearing size-by-size squares at the
                    // other three corners squares them off, which works because CLEAR only ever
                    // adds transparency.
                    drawCornerMark(maskCanvas, clearPaint, cornerRadius, highlightRect, 2);
                    drawCornerMark(maskCanvas, clearPaint, cornerRadius, highlightRect, 3);
                    drawCornerMark(maskCanvas, clearPaint, cornerRadius, highlightRect, 4);
                    break;
                case 3:
                    // 只保留右上角为圆角
                    maskCanvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, clearPaint);
                    drawCornerMark(maskCanvas, clearPaint, cornerRadius, highlightRect, 1);
                    drawCornerMark(maskCanvas, clearPaint, cornerRadius, highlightRect, 3);
                    drawCornerMark(maskCanvas, clearPaint, cornerRadius, highlightRect, 4);
                    break;
                default:
                    maskCanvas.drawRoundRect(highlightRect, cornerRadius, cornerRadius, clearPaint);
                    break;
                }
            } else if (highlightRect != null && targetRects != null) {

                // HashMap order is unspecified, which does not change the result because clearing
                // overlapping areas in any order gives the same pixels.
                Iterator<View> etr = targetRects.keySet().iterator();
                View key = null;
                RectF targetRect = null;
                while (etr.hasNext()) {
                    key = etr.next();
                    targetRect = targetRects.get(key);
                    switch (shape) {
                    case 0:
                        maskCanvas.drawRoundRect(targetRect, cornerRadius, cornerRadius, clearPaint);
                        break;
                    case 1:
                        maskCanvas.drawCircle(targetRect.centerX(), targetRect.centerY(),
                                targetRect.width() / 2, clearPaint);
                        break;
                    case 2:
                        maskCanvas.drawRoundRect(targetRect, cornerRadius, cornerRadius, clearPaint);
                        drawCornerMark(maskCanvas, clearPaint, cornerRadius, targetRect, 2);
                        drawCornerMark(maskCanvas, clearPaint, cornerRadius, targetRect, 3);
                        drawCornerMark(maskCanvas, clearPaint, cornerRadius, targetRect, 4);
                        break;
                    case 3:
                        maskCanvas.drawRoundRect(targetRect, cornerRadius, cornerRadius, clearPaint);
                        drawCornerMark(maskCanvas, clearPaint, cornerRadius, targetRect, 1);
                        drawCornerMark(maskCanvas, clearPaint, cornerRadius, targetRect, 3);
                        drawCornerMark(maskCanvas, clearPaint, cornerRadius, targetRect, 4);
                        break;
                    default:
                        maskCanvas.drawRoundRect(targetRect, cornerRadius, cornerRadius, clearPaint);
                        break;
                    }
                }
            }
        }

        canvas.drawBitmap(maskBitmap, 0, 0, null);
    }

    /**
     * 用直角方块覆盖指定的角：1左上，2右上，3左下，4右下
     */
    private void drawCornerMark(Canvas canvas, Paint paint, int size, RectF targetRect,
            int corner) {
        RectF rectF = null;
        float x0 = 0, y0 = 0, x1 = 0, y1 = 0;
        // With cornerRadius 20 and a target of (100, 200, 300, 260), the rectangle for corner 2
        // has x from 280 to 300 and y between 200 and 220.
        switch (corner) {
        case 1:
            x0 = targetRect.left;
            y0 = targetRect.top + size;
            x1 = targetRect.left + size;
            y1 = targetRect.top;
            break;
        case 2:
            x0 = targetRect.right - size;
            y0 = targetRect.top + size;
            x1 = targetRect.right;
            y1 = targetRect.top;
            break;
        case 3:
            x0 = targetRect.left;
            y0 = targetRect.bottom;
            x1 = targetRect.left + size;
            y1 = targetRect.bottom - size;
            break;
        case 4:
            x0 = targetRect.right - size;
            y0 = targetRect.bottom;
            x1 = targetRect.right;
            y1 = targetRect.bottom - size;
            break;
        }
        // For a corner value outside 1 to 4 the coordinates stay zero, so the rectangle covers
        // nothing.
        rectF = new RectF(x0, y0, x1, y1);
        canvas.drawRect(rectF, paint);

    }

    /**
     * The bounds are inclusive. GuideBuilder passes raw screen coordinates, so the test matches
     * only when highlightRect is in screen space.
     */
    public boolean isInsideHighlight(float left, float top) {
        return (left <= highlightRect.right && left >= highlightRect.left && top >= highlightRect.top
                && top <= highlightRect.bottom);
    }
}
