/*
 * Shows a popup next to an anchor view, with a title action on the left and an optional action on
 * the right. Each show call dismisses any open popup, reuses the lazily made view and PopupWindow,
 * re-binds both text views and applies the texts. A tap on either action calls the matching
 * listener method if one is set, then dismisses. showPopup must come before initViews, because the
 * views are looked up inside the inflated popup.
 */
package com.cyvorio.fs.dialog;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.xutils.ViewUtil;

public class CyvoRioSimplePopupWindow implements View.OnClickListener {

    private FragmentActivity activity;
    private View anchorView;
    private PopupWindow popupWindow;
    private View popupView;
    private TextView leftView;
    private TextView rightView;
    private View dividerView;

    private String title;
    private String rightText;

    private OnClickItemListener itemListener;

    public CyvoRioSimplePopupWindow(FragmentActivity activity, View view) {
        this.activity = activity;
        this.anchorView = view;
    }

    public void show(String title, String rightStr) {
        this.title = title;
        this.rightText = rightStr;

        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        showPopup();
        initViews();
        updateText();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void showPopup() {
        if (popupView == null) {
            // Inflated once and kept, so later show calls reuse the same view tree and
            // PopupWindow.
            popupView = View.inflate(activity, R.layout.popup_konw_box, null);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        PopupWindow instrumentedPopupWindow = popupWindow;
        View view = anchorView;
        // The horizontal offset is a third of the screen width, so a 1080 px screen gives xOff =
        // 360.
        int xOff = (UIUtils.getScreenWidth(activity) / 3);
        // showAsDropDown puts the popup under the anchor, so a negative offset of anchor height
        // plus 30 dp raises it above: a 120 px anchor with dpToPx(30) = 90 gives yOff = -210.
        int yOff = -anchorView.getHeight() - ViewUtil.dpToPx(30.0F);
        instrumentedPopupWindow.showAsDropDown(view, xOff, yOff);
        VdsAgent.showAsDropDown(instrumentedPopupWindow, view, xOff, yOff);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
    }

    private void initViews() {
        leftView = (TextView) popupView.findViewById(R.id.tv_left);
        rightView = (TextView) popupView.findViewById(R.id.tv_right);
        dividerView = popupView.findViewById(R.id.view_line);
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    private void updateText() {
        leftView.setText(title);
        // An empty right text hides the right action and the divider. A later show with a right
        // text makes them visible again.
        if (TextUtils.isEmpty(rightText)) {
            dividerView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.VISIBLE);
            rightView.setText(rightText);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_left:
                // Both actions call the optional listener first and then dismiss, so the listener
                // runs while the popup is still showing.
                if (itemListener != null) {
                    itemListener.onLeftClick();
                }
                dismiss();
                break;
            case R.id.tv_right:
                if (itemListener != null) {
                    itemListener.onRightClick();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.itemListener = onClickItemListener;
    }

    /**
     * Implementations must handle both actions, even when show was given an empty right text and
     * the right action is hidden.
     */
    public interface OnClickItemListener {
        public void onLeftClick();

        public void onRightClick();
    }
}
