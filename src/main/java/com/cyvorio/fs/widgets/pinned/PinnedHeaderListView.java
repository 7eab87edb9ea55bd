/*
 * Draws three extra views over a ListView: a pinned section header, an index bar on the right edge
 * and a centred letter preview. Each setter stores its view and requests a layout. onMeasure and
 * onLayout then size and place the views after the list's own pass, and dispatchDraw paints them
 * after the rows so they sit on top. The adapter's onScroll feeds configureHeaderView, which sets
 * the header's text and vertical offset, while dispatchTouchEvent offers every touch to the index
 * bar first.
 */
package com.cyvorio.fs.widgets.pinned;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A–Z list: the section header of the first visible row stays pinned at the top (pushed up by the
 * next header), an index bar runs down the right edge and a preview shows the letter being touched.
 * The three views are not children of the list; it measures, lays out and draws them itself.
 */
public class PinnedHeaderListView extends ListView {

    private View headerView;
    private boolean headerVisible;
    /**
     * Vertical shift of the pinned header: 0, or negative while the next section's first row
     * pushes it up.
     */
    private int headerOffset;

    private IndexBarView indexBarView;

    private View previewView;
    private boolean previewVisible;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        requestLayout();
    }

    public void setIndexBarView(IndexBarView view) {
        indexBarView = view;
        requestLayout();
    }

    public void setPreviewView(View view) {
        previewView = view;
        requestLayout();
    }

    /**
     * Called on scroll with the first visible row's section title; pushUp tells that the row after
     * it starts the next section, so the pinned header moves up as that row reaches it.
     */
    public void configureHeaderView(String title, boolean pushUp) {
        if (headerView == null) {
            return;
        }
        // The header is hidden when the first row has no section above it or when the list has no
        // rows on screen.
        headerVisible = title != null && getChildCount() > 0;
        if (!headerVisible) {
            invalidate();
            return;
        }
        if (headerView instanceof TextView) {
            ((TextView) headerView).setText(title);
            // Laying the header out again after its text changes re-measures it, so the height
            // used in the push-up check below is current.
            layoutChild(headerView, 0, 0);
        }
        headerOffset = 0;
        // Example: a header 40 px tall with the second visible row's top at 25 px gives
        // headerOffset -15, so the header slides up as the next header arrives. At 40 px or more
        // the offset stays 0.
        if (pushUp && getChildCount() > 1) {
            int nextTop = getChildAt(1).getTop();
            if (nextTop < headerView.getMeasuredHeight()) {
                headerOffset = nextTop - headerView.getMeasuredHeight();
            }
        }
        invalidate();
    }

    void showPreview(String letter) {
        if (previewView == null) {
            return;
        }
        if (previewView instanceof TextView) {
            ((TextView) previewView).setText(letter);
        }
        previewVisible = true;
        invalidate();
    }

    void hidePreview() {
        previewVisible = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChild(headerView);
        measureChild(indexBarView);
        measureChild(previewView);
    }

    private void measureChild(View child) {
        if (child == null) {
            return;
        }
        // The list's own measured size bounds the child, so this must run after super.onMeasure. A
        // positive width or height in the layout params is used exactly, and WRAP_CONTENT may take
        // up to the list's size. Anything else, such as MATCH_PARENT or having no params, fills
        // the list.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int widthSpec = lp != null && lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : lp != null && lp.width == ViewGroup.LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : lp != null && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        child.measure(widthSpec, heightSpec);
    }

    private void layoutChild(View child, int left, int top) {
        measureChild(child);
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            layoutChild(headerView, 0, 0);
        }
        if (indexBarView != null) {
            // The index bar's right edge meets the list's right edge, and the preview is centred
            // on both axes.
            layoutChild(indexBarView, getWidth() - indexBarView.getMeasuredWidth(), 0);
        }
        if (previewView != null) {
            layoutChild(previewView, (getWidth() - previewView.getMeasuredWidth()) / 2,
                    (getHeight() - previewView.getMeasuredHeight()) / 2);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Painting after super.dispatchDraw puts all three views over the rows. Each is translated
        // to its own position, since no parent places it.
        super.dispatchDraw(canvas);
        if (headerView != null && headerVisible) {
            // The header is drawn at headerOffset rather than at its layout top, so pushing it up
            // needs only invalidate and no new layout.
            drawChild(canvas, headerView, 0, headerOffset);
        }
        if (indexBarView != null) {
            drawChild(canvas, indexBarView, indexBarView.getLeft(), indexBarView.getTop());
        }
        if (previewView != null && previewVisible) {
            drawChild(canvas, previewView, previewView.getLeft(), previewView.getTop());
        }
    }

    private void drawChild(Canvas canvas, View child, int left, int top) {
        canvas.save();
        canvas.translate(left, top);
        child.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch coordinates are made local to the index bar. When handleTouch returns true, the
        // event never reaches the list's rows or its scrolling.
        if (indexBarView != null && indexBarView.handleTouch(ev.getActionMasked(),
                ev.getX() - indexBarView.getLeft(), ev.getY() - indexBarView.getTop())) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
