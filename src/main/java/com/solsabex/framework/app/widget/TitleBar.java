package com.solsabex.framework.app.widget;

import android.content.Context;
import android.widget.RelativeLayout;

import com.solsabex.framework.app.fragment.BaseUIFragment;

/**
 * The title bar on top of a fragment's page.
 */
public abstract class TitleBar extends RelativeLayout {

    public TitleBar(Context context) {
        super(context);
    }

    public abstract void setBaseUIFragment(BaseUIFragment<?> fragment);

    public abstract void setTitle(String title);

    /**
     * Shows or hides the whole bar.
     */
    public void setTitleVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public abstract void setTitleMoreEnable(boolean enable);
}
