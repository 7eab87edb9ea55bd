/*
 * Shows a general-purpose dialog with an optional top picture, a title, a content view supplied by
 * the caller and up to two buttons. createContentView inflates the layout and caches its parts,
 * and setContent must follow before showing, since it dereferences those cached views. setContent
 * hides any part whose input is empty and sends clicks on the two buttons to one listener as index
 * 0 or 1. Any touch reaching the root view dismisses the dialog, and dismiss only proceeds while
 * the dialog is shown.
 */
package com.cyvorio.fs.widgets;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.fs.R;
import com.cyvorio.fs.xutils.DialogUtils;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.List;

public class CommonDialog extends FrameDialog {

    private ViewGroup container;

    private View titleContainer;

    private TextView titleView;

    private View devider;

    private ScrollView scrollView;

    /**
     * Receives the buttons that setContent makes visible, confirm before cancel, and is recreated
     * empty by each bindViews call.
     */
    private List<View> buttons;

    private TextView confirmButton, cancelButton;

    private View optContainer;

    private ImageView topPic;

    /**
     * Rebuilt on every setContent call, so the buttons always report to the listener passed most
     * recently.
     */
    private View.OnClickListener buttonClickListener;

    private View belowContentView;

    private RelativeLayout topContainer;

    /**
     * Starts false and no code in this class sets it, so onKeyDown consumes the back key.
     */
    private boolean backBlocked;

    @Override
    public View createContentView(Bundle paramBundle) {
        View rootView = View.inflate(getHostActivity(), R.layout.dialog_common, null);

        // Fills every view field that setContent reads, so it has to run before setContent is
        // called.
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
    }

    private void bindViews(View root) {
        scrollView = (ScrollView) root.findViewById(R.id.scrollView);
        topPic = (ImageView) root.findViewById(R.id.dialog_common_top_pic);
        container = (ViewGroup) root.findViewById(R.id.dialog_common_container);
        // Forced visible here no matter what the layout declares.
        container.setVisibility(View.VISIBLE);
        titleContainer = root.findViewById(R.id.dialog_common_title_container);
        titleView = (TextView) root.findViewById(R.id.dialog_common_title);
        setCanceledOnTouchOutside(true);
        devider = root.findViewById(R.id.dialog_common_devider);

        // getRootView comes from the parent dialog and can be null at this point, in which case
        // touching the root does not dismiss.
        if (getRootView() != null) {
            getRootView().setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // onTouch fires for each event of a gesture (down, move, up), so dismiss can
                    // be called several times, and the isShown guard in dismiss makes the later
                    // calls do nothing.
                    try {
                        dismiss();
                    } catch (Throwable e) {
                        // Anything thrown by dismiss is printed and swallowed so the touch
                        // handling itself never throws.
                        e.printStackTrace();
                    }

                    // Returning false leaves the event unconsumed, so it still travels to other
                    // handlers after the dismiss.
                    return false;
                }
            });

        }

        buttons = new ArrayList<>();
        confirmButton = (TextView) root.findViewById(R.id.dialog_common_confirm);
        cancelButton = (TextView) root.findViewById(R.id.dialog_common_cancel);
        optContainer = root.findViewById(R.id.dialog_common_opt_container);
        belowContentView = root.findViewById(R.id.view_below_content);
        topContainer = (RelativeLayout) root.findViewById(R.id.rl_dialog_top_container);

    }

    /**
     * Each call adds the given view to the container again and appends the shown buttons to the
     * list again, so repeated calls stack content.
     */
    public void setContent(View view, String title, String left, String right, final DialogUtils.OnDialogListener listener) {
        if (view != null) {
            container.addView(view);
            // With a custom view the filler view below the content is hidden, and the top row is
            // hidden too but only if the top picture is already GONE.
            belowContentView.setVisibility(View.GONE);
            if (topPic.getVisibility() == View.GONE) {
                topContainer.setVisibility(View.GONE);
            }
        }
        // A null or empty title hides the whole title row, not just the text.
        if (TextUtils.isEmpty(title)) {
            titleContainer.setVisibility(View.GONE);
        } else {
            // The title is parsed as HTML, so tags in it format the text rather than appearing
            // literally.
            titleView.setText(Html.fromHtml(title));
            titleView.setGravity(Gravity.CENTER);
        }

        buttonClickListener = new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // With a null listener a button click has no effect in this handler.
                if (listener != null && v != null) {
                    try {
                        switch (v.getId()) {
                            case R.id.dialog_common_confirm:
                                // Index 0 means the confirm view and index 1 the cancel view,
                                // whatever labels the caller gave them.
                                listener.onDialogButtonClick(CommonDialog.this, 0);
                                break;
                            case R.id.dialog_common_cancel:
                                listener.onDialogButtonClick(CommonDialog.this, 1);
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };

        if (!TextUtils.isEmpty(left)) {
            confirmButton.setText(left);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(buttonClickListener);
            buttons.add(confirmButton);
        } else {
            confirmButton.setVisibility(View.GONE);
            // The divider is hidden when either label is missing, because it only makes sense
            // between two buttons.
            devider.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(right)) {
            cancelButton.setText(right);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(buttonClickListener);
            buttons.add(cancelButton);
        } else {
            cancelButton.setVisibility(View.GONE);
            devider.setVisibility(View.GONE);
        }

        // With both labels empty the whole button row is removed, not just the two buttons.
        if (TextUtils.isEmpty(left) && TextUtils.isEmpty(right)) {
            optContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // When backBlocked is false, the back key returns true without calling super, so it is
        // consumed and the dialog stays open. Only when it is true does the key go to the parent
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !backBlocked) {
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public Animator createDismissAnimator() {
        return super.createDismissAnimator();
    }

    @Override
    public void dismiss() {
        // Stops a second dismiss, for example from the root touch listener firing once per event,
        // from reaching the parent after the dialog is gone.
        if (isShown()) {
            super.dismiss();
        }
    }
}
