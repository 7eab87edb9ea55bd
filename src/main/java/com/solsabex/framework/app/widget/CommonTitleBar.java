/*
 * Builds a title bar in code. At the left is a back button that finishes the bound fragment; in
 * the centre, a title column whose subtitle starts hidden. At the right is a row holding a hidden
 * text button and a hidden first icon. setBaseUIFragment binds the fragment and turns its menu
 * items into icons, reusing the first icon and appending the rest; setMenuText switches the right
 * side to the text button. Clicks go to whichever fragment is bound when the click happens.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.utils.UIUtils;

import java.util.List;

/**
 * Title bar with a back button (finishes the fragment), a centred title and subtitle, and on the
 * right a text button or the icons of the fragment's menu items; each icon shows its word over it.
 */
public class CommonTitleBar extends TitleBar {

    protected ImageButton backButton;
    protected TextView titleText;
    protected TextView subTitleText;
    protected ImageView menuImageButton;
    protected TextView menuTextView;

    private LinearLayout menuLayout;
    private BaseUIFragment<?> fragment;

    public CommonTitleBar(Context context) {
        super(context);
        // initView runs from the constructor, so an override in a subclass runs before that
        // subclass's own field initializers.
        initView();
    }

    protected void initView() {
        Context context = getContext();
        // At least 48 dp tall, matching the 48 dp square back and menu buttons.
        setMinimumHeight(UIUtils.dip2px(48));

        backButton = new ImageButton(context) {
            private final Paint wordPaint = WordImageView.wordPaint(Color.WHITE);

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // After the normal image draw, WordImageView.drawWord paints over the button with
                // a white paint, as it does for the menu icons.
                WordImageView.drawWord(this, canvas, wordPaint);
            }
        };
        backButton.setContentDescription("返回");
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before setBaseUIFragment does nothing.
                if (fragment != null) {
                    fragment.finish();
                }
            }
        });
        LayoutParams backParams = new LayoutParams(UIUtils.dip2px(48), UIUtils.dip2px(48));
        backParams.addRule(CENTER_VERTICAL);
        backParams.addRule(ALIGN_PARENT_LEFT);
        addView(backButton, backParams);

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setGravity(Gravity.CENTER);
        titleText = new TextView(context);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        // Sized in dp rather than sp, so the title ignores the user's font scale setting.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleText.setTextColor(Color.BLACK);
        titleLayout.addView(titleText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        subTitleText = new TextView(context);
        subTitleText.setVisibility(GONE);
        titleLayout.addView(subTitleText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        // The 56 dp margins leave room for one 48 dp button on each side with 8 dp to spare. A
        // long title ellipsizes instead of overlapping the buttons.
        titleParams.leftMargin = titleParams.rightMargin = UIUtils.dip2px(56);
        addView(titleLayout, titleParams);

        menuLayout = new LinearLayout(context);
        menuLayout.setGravity(Gravity.CENTER_VERTICAL);
        menuTextView = new TextView(context);
        menuTextView.setVisibility(GONE);
        menuTextView.setPadding(UIUtils.dip2px(12), 0, UIUtils.dip2px(12), 0);
        menuLayout.addView(menuTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        menuImageButton = new WordImageView(context, null);
        menuImageButton.setVisibility(GONE);
        menuLayout.addView(menuImageButton, new LinearLayout.LayoutParams(UIUtils.dip2px(48), UIUtils.dip2px(48)));
        LayoutParams menuParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        menuParams.addRule(CENTER_VERTICAL);
        menuParams.addRule(ALIGN_PARENT_RIGHT);
        addView(menuLayout, menuParams);
    }

    @Override
    public void setBaseUIFragment(BaseUIFragment<?> fragment) {
        this.fragment = fragment;
        // The fragment must not be null. Without menu items, the fragment is still stored but no
        // icon appears.
        List<MenuItem> items = fragment.getMenuItems();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            final MenuItem item = items.get(i);
            ImageView icon = menuImageButton;
            // Item 0 reuses menuImageButton, and each later item gets a new 48 dp WordImageView
            // appended to the right. So three items give three icons, in list order.
            if (i > 0) {
                icon = new WordImageView(getContext(), null);
                menuLayout.addView(icon, new LinearLayout.LayoutParams(UIUtils.dip2px(48), UIUtils.dip2px(48)));
            }
            icon.setImageResource(item.getIconRes());
            icon.setContentDescription(item.getTitle());
            icon.setScaleType(ImageView.ScaleType.CENTER);
            icon.setVisibility(VISIBLE);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time, so the fragment bound last receives the
                    // click. item is the one captured for this icon.
                    CommonTitleBar.this.fragment.onMenuItemClick(item);
                }
            });
        }
    }

    @Override
    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    public void setTitleBgColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    public void setTitleMoreEnable(boolean enable) {
        // Only the text button and the first icon are changed. Icons added for later menu items
        // keep their enabled state.
        menuImageButton.setEnabled(enable);
        menuTextView.setEnabled(enable);
    }

    public void setBackBtnVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the 48 dp slot in the layout.
        backButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setBackBtnResource(int resId) {
        backButton.setImageResource(resId);
    }

    /**
     * Shows a text button on the right in place of the menu icons.
     */
    public void setMenuText(String text, OnClickListener listener) {
        // Hides only the first icon. Icons added for later menu items stay visible beside the
        // text.
        menuImageButton.setVisibility(GONE);
        menuTextView.setText(text);
        menuTextView.setVisibility(VISIBLE);
        menuTextView.setOnClickListener(listener);
    }

    public void setRightTextButton(String text, OnClickListener listener) {
        setMenuText(text, listener);
    }
}
