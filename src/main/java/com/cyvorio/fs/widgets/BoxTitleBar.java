/*
 * Restyles the framework's CommonTitleBar with a white background, its own back icon and a bold
 * 18dp dark title, and adds setters for colors, the back button and the right-side menu. The
 * title, subtitle and menu color setters post to the UI thread; all but the title one also make
 * the whole bar visible. Other setters such as setRightTextColor and setBackBtnResource change
 * views directly, so they must run on the UI thread.
 */
package com.cyvorio.fs.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.widget.CommonTitleBar;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.fs.R;

public class BoxTitleBar extends CommonTitleBar {

    public BoxTitleBar(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // Runs the base setup before restyling the base class's views.
        super.initView();
        setTitleBgColor(getContext().getResources().getColor(R.color.color_white_100));
        backButton.setImageResource(R.drawable.x_back_icon);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // A packed ARGB int with full alpha, 0xFF40475A.
        titleText.setTextColor(-12564646);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);

        subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        LinearLayout.LayoutParams subTitleParams = (LinearLayout.LayoutParams) subTitleText.getLayoutParams();
        // A zero top margin puts the subtitle directly under the title.
        subTitleParams.topMargin = UIUtils.dip2px(0.0f);
    }

    /**
     * id is a color resource, resolved to a color int before it is applied.
     */
    public void setTitleBackgroundColor(int id) {
        int mColor = getContext().getResources().getColor(id);
        setTitleBgColor(mColor);
    }

    @Override
    public void setTitleColor(final int color) {
        UiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                if (titleText != null) {
                    titleText.setTextColor(color);
                }
            }

        });

    }

    public void setSubTitleColor(final int color) {
        UiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                setVisibility(View.VISIBLE);
                if (subTitleText != null) {
                    subTitleText.setTextColor(color);
                }
            }

        });

    }

    @Override
    public void setTitleMoreEnable(final boolean enable) {
        // The base class applies the flag first; the posted step then mirrors it as the selected
        // state of both menu views.
        super.setTitleMoreEnable(enable);
        UiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                setVisibility(View.VISIBLE);
                if (menuImageButton != null) {
                    menuImageButton.setSelected(enable);
                }
                if (menuTextView != null) {
                    menuTextView.setSelected(enable);
                }
            }
        });
    }

    public TextView getTitleText() {
        return titleText;
    }

    public ImageButton getBackBtn() {
        return backButton;
    }

    public void setBackBtnResource(int resId) {
        backButton.setImageResource(resId);
    }

    public ImageView getMenuImageBtn() {
        return menuImageButton;
    }

    public void setMenuTextColor(final int color) {
        UiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                setVisibility(View.VISIBLE);
                if (menuTextView != null) {
                    menuTextView.setTextColor(color);
                }
            }
        });
    }

    /**
     * Delegates to setMenuText, so the right-side text is the menu text view.
     */
    public void setRightText(String msg, OnClickListener listener) {
        setMenuText(msg, listener);
    }

    public void setRightTextColor(final int color){
        menuTextView.setTextColor(color);
    }

    public void setTitleBarListener(OnClickListener listener) {
        setOnClickListener(listener);
    }

    /**
     * Marks the menu text view as selected each time it is fetched.
     */
    public TextView getFatherMenuTextView() {
        menuTextView.setSelected(true);
        return menuTextView;
    }
}
