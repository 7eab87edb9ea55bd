/*
 * Queued message dialog with an optional title, subtitle, description, cancel and OK buttons and a
 * close button. Callers set text, listeners and flags through the setters before it is shown.
 * onViewCreatedImpl then hides every part and shows again only those with non-empty text, so a
 * setter called after the view exists does not change what is on screen. Showing goes through
 * DialogQueueFragment, which queues the dialog behind any other one already shown, and the back
 * key is swallowed while cancelable is false.
 */
package com.cyvorio.fs.dialog.base;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.xutils.ViewUtil;

public class CyvoRioDialog extends DialogQueueFragment {

    @AttachViewId(R.id.tv_title)
    private TextView titleView;
    @AttachViewId(R.id.tv_subTitle)
    private TextView subTitleView;
    @AttachViewId(R.id.tv_desc)
    private TextView descView;
    @AttachViewId(R.id.btn_cancel)
    private TextView cancelView;
    @AttachViewId(R.id.btn_ok)
    private TextView okView;
    @AttachViewId(R.id.btn_close)
    private Button closeView;
    @AttachViewId(R.id.rl_frame)
    private RelativeLayout rootLayout;
    @AttachViewId(R.id.ll_bottom_btn)
    private View bottomBtnLayout;


    /**
     * A null or empty title keeps the title view hidden.
     */
    private CharSequence titleText;
    /**
     * The value -1 here and in the size fields, and false in the bold flags, mean the layout's own
     * style is kept.
     */
    private int titleColor = -1;
    private int titleSize = -1;
    private boolean titleBold = false;

    private CharSequence subTitleText;
    private int subTitleColor = -1;
    private int subTitleSize = -1;
    private boolean subTitleBold = false;
    private LinearLayout subTitleLayout;
    /**
     * When non-empty, these replace the children of subTitleLayout in addCustomViews.
     */
    private View[] customViews;


    private CharSequence descText;

    private String positiveText;
    private String negativeText;
    /**
     * Only matters when no cancel text is set; see the close-button rule in onViewCreatedImpl.
     */
    private boolean showClose = true;
    /**
     * A drawable resource id; 0 or less keeps the OK button's background from the layout.
     */
    private int positiveBgRes;
    private boolean cancelable = true;

    protected View.OnClickListener okListener;
    protected View.OnClickListener cancelListener;


    @Override
    public View createContentView(Bundle bundle) {
        View view = View.inflate(getDialogContext(), R.layout.dialog_cyvorio, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle argument) {
        super.onViewCreatedImpl(contentView, argument);
        int bgResId = 0;
        if (getArguments() != null) {
            // Read as a color resource id. The default -1 and a value of 0 both fail the check
            // below, so the layout background stays.
            bgResId = getArguments().getInt("rootViewBgColor", -1);
        }
        if (bgResId > 0) {
            rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), bgResId));
        }

        // These views are fetched again from getView() here, but rootLayout and bottomBtnLayout
        // are not, so those two rely on the @AttachViewId binding.
        titleView = (TextView) getView().findViewById(R.id.tv_title);
        subTitleView = (TextView) getView().findViewById(R.id.tv_subTitle);
        descView = (TextView) getView().findViewById(R.id.tv_desc);
        cancelView = (TextView) getView().findViewById(R.id.btn_cancel);
        okView = (TextView) getView().findViewById(R.id.btn_ok);
        closeView = (Button) getView().findViewById(R.id.btn_close);
        subTitleLayout = (LinearLayout) getView().findViewById(R.id.tv_subtitle_layout);

        // Everything starts hidden so that each part below appears only if its content was set.
        titleView.setVisibility(View.GONE);
        subTitleView.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
        closeView.setVisibility(View.GONE);
        cancelView.setVisibility(View.GONE);
        okView.setVisibility(View.GONE);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                CyvoRioDialog.this.dismiss();
            }
        });

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();

        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
            if (titleColor != -1) {
                titleView.setTextColor(titleColor);
            }
            if (titleSize != -1) {
                // setTextSize with a plain number uses scaled pixels (sp).
                titleView.setTextSize(titleSize);
            }
            if (titleBold) {
                titleView.getPaint().setFakeBoldText(true);
            }
        }

        if (!TextUtils.isEmpty(subTitleText)) {
            subTitleView.setText(subTitleText);
            subTitleView.setVisibility(View.VISIBLE);
            if (subTitleColor != -1) {
                subTitleView.setTextColor(subTitleColor);
            }
            if (subTitleSize != -1) {
                subTitleView.setTextSize(subTitleSize);
            }
            if (subTitleBold) {
                subTitleView.getPaint().setFakeBoldText(true);
            }
        }
        if (!TextUtils.isEmpty(descText)) {
            descView.setText(descText);
            descView.setVisibility(View.VISIBLE);
        }
        // The cancel listener is attached only when cancel text exists, so a listener passed with
        // empty text is never used.
        if (!TextUtils.isEmpty(negativeText)) {
            cancelView.setText(negativeText);
            cancelView.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(cancelListener);
        } else {
            // When either button is missing, the button row is narrowed to 180dp. For example,
            // calling only setOkButton gives one 180dp-wide OK button and, with showClose left
            // true, a visible close button.
            bottomBtnLayout.getLayoutParams().width = ViewUtil.dpToPx(180.0F);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            okView.setText(positiveText);
            okView.setVisibility(View.VISIBLE);
            if (positiveBgRes > 0) {
                okView.setBackgroundResource(positiveBgRes);
            }
            okView.setOnClickListener(okListener);
        } else {
            bottomBtnLayout.getLayoutParams().width = ViewUtil.dpToPx(180.0F);
        }
        // The close button appears only when there is no cancel button, and setShowClose(false)
        // hides it even then.
        if (TextUtils.isEmpty(negativeText) && showClose) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.GONE);
        }
        addCustomViews();
    }

    public void setTitle(String title) {
        // Both branches store title in titleText; a null title fails instanceof and is assigned
        // directly.
        if (title instanceof CharSequence) {
            setTitleText((CharSequence) title);
        } else {
            titleText = title;
        }
    }

    public void setTitleText(CharSequence title) {
        titleText = title;
    }

    public void setSubTitleText(CharSequence subTitle) {
        subTitleText = subTitle;
    }

    public void setOkButton(String text, View.OnClickListener okListener) {
        this.positiveText = text;
        this.okListener = okListener;
    }

    public void setCancelButton(String text, View.OnClickListener cancelListener) {
        this.negativeText = text;
        this.cancelListener = cancelListener;
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    public void addCustomViews() {
        // Clears the layout first so that a second call does not add the views twice. Each custom
        // view must not already have a parent, or addView throws.
        if (subTitleLayout != null && customViews != null && customViews.length > 0) {
            subTitleLayout.removeAllViews();
            for (int i = 0; i < customViews.length; i++) {
                subTitleLayout.addView(customViews[i]);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the dialog stays open while
        // setCancelable(false) is in effect.
        if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void show(BaseUIFragment parent) {
        // Delegates to DialogQueueFragment, which ignores parent and queues the dialog.
        super.show(parent);
    }

}
