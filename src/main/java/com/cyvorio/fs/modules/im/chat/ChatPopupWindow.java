/*
 * Shows a copy, delete and revoke bubble over a chat message. show stores the labels and closes
 * any popup still open. It then displays the popup above the anchor view, finds the views and sets
 * the layout for a sent or received message, and finally fills in or hides each option. The
 * content view and PopupWindow are made once and reused on later calls. A tap on an option calls
 * the matching OnClickItemListener method if a listener is set, and any tap closes the popup.
 */
package com.cyvorio.fs.modules.im.chat;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.fs.R;
import com.cyvorio.fs.xutils.ViewUtil;

public class ChatPopupWindow implements View.OnClickListener {

    private static final String TAG = ChatPopupWindow.class.getSimpleName();
    private PopupWindow popupWindow;
    private View contentView;
    private TextView copyText, deleteText, backText;
    private String messageText, deleteLabel, backLabel;
    private View copyView, backView;
    private OnClickItemListener itemListener;

    private FragmentActivity activity;
    private View rootView;
    private View parentView;
    private View anchorView;

    /**
     * The anchor fixes where the popup appears for every later show call.
     */
    public ChatPopupWindow(FragmentActivity activity,View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
    }

    /**
     * The order matters. showPopup creates contentView, which initViews and bindText need on the
     * first call. An empty or null messageText or backLabel hides that option.
     */
    public void show(String messageText, String deleteLabel, String backLabel,boolean isSendMessage) {

        this.messageText = messageText;
        this.deleteLabel = deleteLabel;
        this.backLabel = backLabel;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        showPopup(isSendMessage);
        initViews(isSendMessage);
        bindText();
    }

    public void dismiss(){
        if(popupWindow != null){
            popupWindow.dismiss();
        }
    }

    private void showPopup(boolean isSendMessage) {
        if (contentView == null) {
            contentView = View.inflate(activity, R.layout.im_chat_popup_view, null);
        }
        if (popupWindow == null) {
            // Created focusable and wrap-content on the first show only, then reused.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        // Lifts the popup above the anchor. showAsDropDown places it at the anchor's bottom plus
        // this offset. For an anchor 120px tall, and 60dp being 180px, the offset is -300, so the
        // popup's top lands 180px above the anchor's top.
        int yOffset = -anchorView.getHeight() - ViewUtil.dpToPx( 60.0f);
        popupWindow.showAsDropDown(anchorView, 0, yOffset);
        // Passes the same show call and offsets to the analytics agent.
        VdsAgent.showAsDropDown(popupWindow, anchorView, 0, yOffset);
        LogUtil.d(TAG, "  mItemView.getMeasuredWidth():" +anchorView.getMeasuredWidth());
    }

    private void initViews(boolean isSendMessage) {

        rootView = contentView.findViewById(R.id.root_view);
        // Tapping the root view reaches the default branch of onClick and just closes the popup.
        rootView.setOnClickListener(this);


        parentView = contentView.findViewById(R.id.rl_parent_view);
        parentView.setBackgroundResource(isSendMessage ? R.drawable.popup_konw_box_bg_right : R.drawable.popup_konw_box_bg_left);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)parentView.getLayoutParams();
        // Layout params are reused across calls, so the rule for the other side is cleared first.
        // A sent message aligns right with a 60dp right margin; a received one aligns left with no
        // margin.
        lp.addRule(isSendMessage?RelativeLayout.ALIGN_PARENT_LEFT:RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        lp.addRule(isSendMessage?RelativeLayout.ALIGN_PARENT_RIGHT:RelativeLayout.ALIGN_PARENT_LEFT);
        lp.setMargins(0,0, isSendMessage? ViewUtil.dpToPx(60.0f):0,0);

        copyText = (TextView) contentView.findViewById(R.id.tv_copy);
        deleteText = (TextView) contentView.findViewById(R.id.tv_delete);
        backText = (TextView) contentView.findViewById(R.id.tv_back);
        copyView = contentView.findViewById(R.id.view_copy);
        backView = contentView.findViewById(R.id.view_back);

        copyText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        backText.setOnClickListener(this);
    }

    private void bindText() {
        // When there is no text to copy, both the copy option and view_copy are hidden. The delete
        // label is always set, even if empty.
        if (TextUtils.isEmpty(messageText)) {
            copyText.setVisibility(View.GONE);
            copyView.setVisibility(View.GONE);
        } else {
            copyText.setVisibility(View.VISIBLE);
            copyView.setVisibility(View.VISIBLE);
            copyText.setText(messageText);
        }
        deleteText.setText(deleteLabel);
        if (TextUtils.isEmpty(backLabel)) {
            backText.setVisibility(View.GONE);
            backView.setVisibility(View.GONE);
        } else {
            backText.setVisibility(View.VISIBLE);
            backView.setVisibility(View.VISIBLE);
            backText.setText(backLabel);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics agent before handling it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_delete:
                if (itemListener != null) {
                    itemListener.onDelete();
                }
                dismiss();
                break;
            case R.id.tv_back:
                if (itemListener != null) {
                    itemListener.onBack();
                }
                dismiss();
                break;
            case R.id.tv_copy:
                if (itemListener != null) {
                    itemListener.onCopy();
                }
                dismiss();
                break;
            default:
                dismiss();
        }
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.itemListener = listener;
    }

    /**
     * Implemented by the caller to act on the chosen option; the popup closes itself afterward.
     */
    public interface OnClickItemListener {
        public void onCopy();

        public void onDelete();

        public void onBack();
    }
}
