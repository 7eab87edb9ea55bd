/*
 * A dialog fragment that puts a white list view, with no dividers, into the base class's content
 * frame, using a click listener and an adapter held in fields. When topMargin is positive, the
 * frame is pinned to the parent's top, and the mask becomes transparent and is pushed down by that
 * margin. The show and dismiss animators grow and shrink the frame's height between zero and its
 * measured height. Both animators and their listeners share the contentHeight field.
 */
package com.cyvorio.base.app;

import android.graphics.Color;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.app.widget.AccuracListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class BoxListMoreDialog<T extends BaseUIFragmentHelper> extends DialogFragment<T> {

    private ListView listView;
    /**
     * Read only when initContentFrame builds the list, so it must be in place before that runs.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    private BaseAdapter adapter;
    /**
     * Zero or less keeps the base layout. A positive value is a pixel offset, since it is written
     * straight into the mask's layout params.
     */
    private int topMargin;

    @Override
    protected int getThemeResId() {
        return 0;
    }

    @Override
    protected void initContentFrame() {
        listView = new AccuracListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        // A zero cache color hint keeps a solid color from being painted behind the list while it
        // scrolls.
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(itemClickListener);
        // With a top margin the frame hangs from the top of the parent. The transparent mask
        // starts that many pixels lower, so the area above it stays uncovered.
        if (topMargin > 0) {
            ((RelativeLayout.LayoutParams) contentFrame.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
            maskView.setBackgroundColor(Color.TRANSPARENT);
            ((RelativeLayout.LayoutParams) maskView.getLayoutParams()).topMargin = topMargin;
        }
        // The width fills the frame and the height wraps the rows, so the frame's measured height
        // follows the list content that the animators scale.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentFrame.addView(listView, params);
        // Without an adapter the list is added but stays empty.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * The full frame height that the update listeners scale by the animated fraction.
     */
    private int contentHeight;

    @Override
    public Animator createShowAnimator() {
        // INVISIBLE rather than GONE keeps the frame in layout, so it still has a measured height
        // to grow toward.
        contentFrame.setVisibility(View.INVISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(200);
        // Growth begins 100 ms after start() and lasts 200 ms.
        valueAnimator.setStartDelay(100);

        valueAnimator.setInterpolator(new AccelerateInterpolator());
        // Measured again in onAnimationStart, after the start delay, so growth uses the height
        // that is current when it actually begins.
        contentHeight = contentFrame.getMeasuredHeight();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();

                // For example, a contentHeight of 300 at fraction 0.25 sets the frame height to
                // 75; requestLayout then applies it.
                int contentH = (int) (contentHeight * fraction);
                contentFrame.getLayoutParams().height = contentH;
                contentFrame.requestLayout();
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The frame turns visible only here, once its height is driven from the first
                // fraction.
                contentHeight = contentFrame.getMeasuredHeight();
                contentFrame.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return valueAnimator;
    }

    @Override
    public Animator createDismissAnimator() {
        // Dismissal runs the fraction from 1 to 0 with no delay. At fraction 0.5 on a 400-pixel
        // frame, the height becomes 200.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        // Measured once at creation, since the frame is expected to be at its full height when
        // dismissal begins.
        contentHeight = contentFrame.getMeasuredHeight();

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                int contentH = (int) (contentHeight * fraction);
                contentFrame.getLayoutParams().height = contentH;
                contentFrame.requestLayout();
            }
        });
        return valueAnimator;
    }
}
