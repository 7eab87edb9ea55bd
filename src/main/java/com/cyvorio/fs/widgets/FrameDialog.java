/*
 * Serves as the abstract base for this package's dialogs on top of the framework DialogFragment.
 * newDialog and newBottomDialog create the instance, turn off the animation and sliding, set the
 * animation style and theme, and enable cancel on outside touch. Each stores the activity and then
 * calls createContentView, so subclasses can use getHostActivity while building their views.
 * finish calls the dismiss listener before the parent's finish, and the header and footer hooks do
 * nothing.
 */
package com.cyvorio.fs.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.fs.modules.UIFragmentHelper;

public abstract class FrameDialog extends DialogFragment<UIFragmentHelper> {

    private int themeRes = 0;

    private Activity activity;

    public OnDialogDismissListener dismissListener;

    /**
     * Only forwards to newDialog, so it gives the centred scale style.
     */
    public static FrameDialog createDialog(Activity activity, Class<?> cls, int themeRes, Bundle bundle) {
        return newDialog(activity, cls, themeRes, bundle);
    }

    public static FrameDialog newDialog(Activity activity, Class<?> cls, int themeRes, Bundle bundle) {
        FrameDialog d = (FrameDialog) DialogFragment.newFragment(activity, cls);
        d.setAnimationType(AnimType.ANIM_NONE);
        d.setSlideable(false);
        d.setAnimStyle(AnimStyle.STYLE_SCALE);
        d.setTitleStyle(1);
        d.setThemeRes(themeRes);
        d.setCanceledOnTouchOutside(true);
        // Must come before createContentView on the next lines, since subclasses inflate through
        // getHostActivity, which returns this stored activity.
        d.setActivity(activity);
        d.setHostActivity(activity);
        // The bundle reaches only createContentView, and subclasses shown here ignore it.
        d.setContentView(d.createContentView(bundle));
        return d;
    }

    public static FrameDialog newBottomDialog(Activity activity, Class<?> cls, int themeRes, Bundle bundle) {
        FrameDialog d = (FrameDialog) DialogFragment.newFragment(activity, cls);
        d.setAnimationType(AnimType.ANIM_NONE);
        d.setSlideable(false);
        d.setAnimStyle(AnimStyle.STYLE_BOTTOM);
        d.setTitleStyle(1);
        d.setThemeRes(themeRes);
        d.setCanceledOnTouchOutside(true);
        d.setActivity(activity);
        d.setHostActivity(activity);
        // Bottom dialogs are also aligned to the parent's bottom here, unlike newDialog.
        d.setFlags(RelativeLayout.ALIGN_PARENT_BOTTOM);
        d.setContentView(d.createContentView(bundle));
        return d;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getHostActivity() {
        return activity;
    }

    public void setDismissListener(OnDialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void finish() {
        // Runs before super.finish, so if onDismiss throws, the parent's finish is never reached.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }

        super.finish();
    }

    public abstract View createContentView(Bundle parameters);

    /**
     * The value is returned as-is by getThemeResId, and createInstance in the date picker passes
     * 0.
     */
    public void setThemeRes(int tReShowMode) {
        this.themeRes = tReShowMode;
    }

    @Override
    protected int getThemeResId() {
        return themeRes;
    }

    @Override
    protected void initContentFrame() {
        super.initContentFrame();
        // contentFrame comes from the parent; its background is cleared after the parent's setup.
        contentFrame.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void initHeader() {
    }

    @Override
    protected void addContentView(View paramView) {
        super.addContentView(paramView);
    }

    @Override
    protected void initFooter() {
    }

    public static interface OnDialogDismissListener {
        void onDismiss();
    }
}
