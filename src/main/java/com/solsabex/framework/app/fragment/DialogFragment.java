/*
 * Shows a view as a modal dialog inside the fragment stack. show attaches the fragment to a parent
 * fragment or, without one, to the host activity's navigation service. onCreateViewImpl then
 * builds a full-screen mask, an aligned container and a content frame, filled through overridable
 * hooks in a fixed order. The shown flag stops show and dismiss from acting twice, and dismiss
 * finishes the fragment when its exit animator ends. The back key and taps on the mask lead to
 * dismiss, depending on the cancelable and canceledOnTouchOutside settings.
 */
package com.solsabex.framework.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solsabex.framework.service.navigate.NavigateService;
import com.solsabex.framework.utils.BaseApp;

/**
 * A dialog: a page shown over its parent fragment through the NavigateService, made of a dimming
 * mask (maskView) and a container (containerLayout) that holds the content frame (contentFrame)
 * with the content view. The frame is built by the hooks initContentFrame, initHeader,
 * addContentView and initFooter, in that order.
 */
public class DialogFragment<T extends BaseUIFragmentHelper> extends BaseUIFragment<T> {

    /**
     * Selects the enter and exit animators: the container either scales and fades in place or
     * slides from the bottom edge of the screen.
     */
    public enum AnimStyle {
        STYLE_SCALE,
        STYLE_BOTTOM
    }

    /**
     * The dimming mask behind the dialog.
     */
    protected View maskView;

    /**
     * Holds the content frame (and any header views added around it).
     */
    protected RelativeLayout containerLayout;

    /**
     * The frame the content view goes into.
     */
    protected RelativeLayout contentFrame;

    protected View rootView;

    /**
     * When set, getHostActivity and show use it in place of the base class's activity.
     */
    private Activity hostActivity;
    private View dialogContentView;
    private AnimStyle animStyle = AnimStyle.STYLE_SCALE;
    /**
     * A RelativeLayout verb applied to the container. CENTER_IN_PARENT also adds side margins in
     * onCreateViewImpl.
     */
    private int alignRule = RelativeLayout.CENTER_IN_PARENT;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside;
    /**
     * True from show or view creation until dismiss. isShown also requires that the fragment is
     * not finishing.
     */
    private boolean shown;

    /**
     * Turns off sliding and the framework's page animation, since the dialog plays its own show
     * and dismiss animators.
     */
    public DialogFragment() {
        setTitleStyle(1);
        setSlideable(false);
        setAnimationType(AnimType.ANIM_NONE);
    }

    public void setAnimStyle(AnimStyle animStyle) {
        this.animStyle = animStyle;
    }

    public void setHostActivity(Activity activity) {
        this.hostActivity = activity;
    }

    @Override
    public Activity getHostActivity() {
        return hostActivity != null ? hostActivity : super.getHostActivity();
    }

    /**
     * The context to make the content view with; valid before the dialog is shown.
     */
    public Context getDialogContext() {
        Context context = getHostActivity();
        // Falls back to the application context when no activity is known, so a content view can
        // be built before show.
        return context != null ? context : BaseApp.getAppContext();
    }

    /**
     * A RelativeLayout rule (e.g. RelativeLayout.ALIGN_PARENT_BOTTOM) placing the dialog on the
     * screen; centred by default.
     */
    public void setFlags(int alignRule) {
        this.alignRule = alignRule;
    }

    public void setContentView(View view) {
        this.dialogContentView = view;
    }

    /**
     * Whether the back key closes the dialog.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Whether a touch on the mask closes the dialog.
     */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    protected int getThemeResId() {
        return 0;
    }

    public void show(BaseUIFragment parent) {
        // A second show before dismiss is ignored.
        if (shown) {
            return;
        }
        shown = true;
        if (parent != null) {
            parent.showFragment(this);
        } else {
            // Without a parent, the dialog is registered directly with the activity's
            // NavigateService, found as the "navigate_svs" system service. Nothing is added when
            // no activity is known.
            setParent(getHostActivity(), null);
            Activity activity = getHostActivity();
            if (activity != null) {
                ((NavigateService) activity.getSystemService("navigate_svs")).addSubFragment(this);
            }
        }
    }

    public boolean isShown() {
        return shown && !isFinishing();
    }

    /**
     * Plays the exit animation, then finishes the dialog.
     */
    public void dismiss() {
        if (!shown) {
            return;
        }
        // Cleared before animating, so a second dismiss during the animation returns at once.
        shown = false;
        // No content frame means the view was never built, so there is nothing to animate and the
        // fragment finishes at once. A subclass may also return null here to skip the animation.
        Animator animator = contentFrame != null ? createDismissAnimator() : null;
        if (animator == null) {
            finish();
            return;
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }
        });
        animator.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isShown()) {
            // BACK is consumed while the dialog is shown even when it is not cancelable, so a
            // non-cancelable dialog cannot be left with the back key.
            if (cancelable) {
                dismiss();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    boolean isOverlay() {
        return true;
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        Context context = getActivity();
        // Building the view also marks the dialog as shown, which covers dialogs added without
        // show.
        shown = true;
        RelativeLayout root = new RelativeLayout(context);
        rootView = root;

        maskView = new View(context);
        // ARGB black at half alpha (0x80), dimming what lies beneath.
        maskView.setBackgroundColor(0x80000000);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canceledOnTouchOutside) {
                    dismiss();
                }
            }
        });
        root.addView(maskView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        containerLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(alignRule);
        if (alignRule == RelativeLayout.CENTER_IN_PARENT) {
            // Centred dialogs keep a tenth of the screen width free on each side. On a 1080 px
            // wide screen the margins are 108 px each and the dialog is 864 px wide.
            containerParams.leftMargin = containerParams.rightMargin = context.getResources().getDisplayMetrics().widthPixels / 10;
        }
        root.addView(containerLayout, containerParams);

        contentFrame = new RelativeLayout(context);
        // Clickable, so taps inside the dialog are consumed here and never reach the mask's
        // dismiss listener.
        contentFrame.setClickable(true);
        containerLayout.addView(contentFrame, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // Subclasses depend on this hook order: the frame is styled first, then the header, the
        // content and the footer. addContentView runs only when setContentView supplied a view.
        initContentFrame();
        initHeader();
        if (dialogContentView != null) {
            addContentView(dialogContentView);
        }
        initFooter();
        return root;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Started after the base class has set up the view. A null animator means no enter
        // animation.
        Animator animator = createShowAnimator();
        if (animator != null) {
            animator.start();
        }
    }

    /**
     * Sets up the content frame; by default a white background.
     */
    protected void initContentFrame() {
        contentFrame.setBackgroundColor(Color.WHITE);
    }

    /**
     * Lays out views above the content; none by default.
     */
    protected void initHeader() {
    }

    protected void addContentView(View content) {
        // A view that already has a parent is skipped, since adding it again would make addView
        // throw.
        if (content.getParent() == null) {
            contentFrame.addView(content, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Lays out views below the content; none by default.
     */
    protected void initFooter() {
    }

    /**
     * The enter animation: the frame grows from 80% (STYLE_SCALE) or rises from the bottom
     * (STYLE_BOTTOM).
     */
    protected Animator createShowAnimator() {
        AnimatorSet set = new AnimatorSet();
        if (animStyle == AnimStyle.STYLE_BOTTOM) {
            // Starts the container a full screen height below its place, so it slides up from off
            // screen over 200 ms while the mask fades in.
            float height = getResources().getDisplayMetrics().heightPixels;
            set.playTogether(ObjectAnimator.ofFloat(containerLayout, "translationY", height, 0f),
                    ObjectAnimator.ofFloat(maskView, "alpha", 0f, 1f));
        } else {
            set.playTogether(ObjectAnimator.ofFloat(containerLayout, "scaleX", 0.8f, 1f),
                    ObjectAnimator.ofFloat(containerLayout, "scaleY", 0.8f, 1f),
                    ObjectAnimator.ofFloat(containerLayout, "alpha", 0f, 1f),
                    ObjectAnimator.ofFloat(maskView, "alpha", 0f, 1f));
        }
        set.setDuration(200);
        return set;
    }

    /**
     * The exit animation, the enter animation reversed.
     */
    protected Animator createDismissAnimator() {
        AnimatorSet set = new AnimatorSet();
        if (animStyle == AnimStyle.STYLE_BOTTOM) {
            float height = getResources().getDisplayMetrics().heightPixels;
            set.playTogether(ObjectAnimator.ofFloat(containerLayout, "translationY", 0f, height),
                    ObjectAnimator.ofFloat(maskView, "alpha", 1f, 0f));
        } else {
            set.playTogether(ObjectAnimator.ofFloat(containerLayout, "scaleX", 1f, 0.8f),
                    ObjectAnimator.ofFloat(containerLayout, "scaleY", 1f, 0.8f),
                    ObjectAnimator.ofFloat(containerLayout, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(maskView, "alpha", 1f, 0f));
        }
        set.setDuration(200);
        return set;
    }
}
