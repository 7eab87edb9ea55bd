package com.cyvorio.base.app;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.utils.UIUtils;

/**
 * Message dialog that can show an icon above the content.
 */
public class BoxMessageFragment<T extends BaseUIFragmentHelper> extends DialogFragment<T> {

    private ImageView imageView;
    private int iconRes = 0;

    @Override
    protected void j() {
        super.j();
        c.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void k() {
        // An iconRes of 0 means no icon, and the default layout is used.
        if(iconRes == 0) {
            super.k();
        }else{
            ((RelativeLayout.LayoutParams) c.getLayoutParams()).topMargin = UIUtils.dip2px(28);
            // With no container to add to, the icon is skipped but the margin still applies.
            if (b != null) {
                int iconSize = UIUtils.dip2px(56);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        iconSize, iconSize);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                b.addView(imageView = createImageView(), params);
                imageView.setImageResource(iconRes);
            }
        }

    }

    private ImageView createImageView() {
        return new ImageView(getActivity());
    }
}
