/*
 * Page-loading indicator that inflates layout_loading. showLoading posts to the UI thread, where
 * it sets the hint, shows itself, starts the loading animation and hides the owning fragment's
 * empty view.
 */
package com.cyvorio.fs.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.fs.R;

public class BoxLoadingView extends LoadingView {

    private TextView hintView;
    private ImageView animView;

    public BoxLoadingView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.layout_loading, this);
        hintView = (TextView) view.findViewById(R.id.loading_hint);
        animView = (ImageView) view.findViewById(R.id.loading_anim);
    }

    @Override
    public void showLoading(final String text) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (hintView != null) {
                    // A null or empty text keeps the previous hint instead of clearing it.
                    if (!TextUtils.isEmpty(text)) {
                        hintView.setText(text);
                    }
                }
                setVisibility(VISIBLE);

                Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_comm_page_loading);
                // A linear interpolator makes the animation advance at a constant rate rather than
                // easing in and out.
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                animView.startAnimation(operatingAnim);

                // Hides the empty view only when attached to a fragment, so loading and empty
                // states are not visible together.
                if (getBaseUIFragment() != null) {
                    getBaseUIFragment().getEmptyView().setVisibility(View.GONE);
                }
            }
        };

        UiThreadHandler.post(r);
    }
}
