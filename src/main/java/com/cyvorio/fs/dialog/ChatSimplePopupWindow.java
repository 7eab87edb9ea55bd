/*
 * Shows a one-action popup with caller text next to an anchor view. Each show call dismisses any
 * popup still open, reuses the lazily created view and PopupWindow, re-binds the text view and
 * sets the text. A tap on the text calls the optional listener and dismisses. showPopup must run
 * before initViews, which looks up views inside the inflated popup.
 */
package com.cyvorio.fs.dialog;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.xutils.ViewUtil;

/**
 * 对话消息框
 */
public class ChatSimplePopupWindow implements View.OnClickListener {

    private FragmentActivity activity;
    private View anchorView;
    private PopupWindow popupWindow;
    private View popupView;
    private TextView leftView;

    private String text;

    private OnClickItemListener itemListener;

    public ChatSimplePopupWindow(FragmentActivity activity, View view) {
        this.activity = activity;
        this.anchorView = view;
    }

    public void show(String text) {
        this.text = text;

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
            popupView = View.inflate(activity, R.layout.popup_simple_chat, null);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        PopupWindow instrumentedPopupWindow = popupWindow;
        View view = anchorView;
        // Horizontal offset from the anchor's left edge is half the screen width minus 40 dp: with
        // a 1080 px screen and dpToPx(40) = 120, xOff = 540 - 120 = 420.
        int xOff = (UIUtils.getScreenWidth(activity) / 2) - ViewUtil.dpToPx(40.0F);
        // showAsDropDown places the popup below the anchor, so subtracting the anchor height and
        // 30 dp lifts it above the anchor: a 100 px anchor with dpToPx(30) = 90 gives yOff = -190.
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
        leftView.setOnClickListener(this);
    }

    private void updateText() {
        leftView.setText(text);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_left:
                // The listener is optional; the popup is dismissed whether or not one is set.
                if (itemListener != null) {
                    itemListener.onLeftClick();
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

    public interface OnClickItemListener {
        public void onLeftClick();
    }
}
