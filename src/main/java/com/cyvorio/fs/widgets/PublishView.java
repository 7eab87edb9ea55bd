/*
 * Builds a publish control from an inflated layout. Tapping the share row toggles a selected flag
 * that swaps the share icon, and tapping the bottom bar reports that flag to an
 * OnClickPublishListener as the sync choice. The flag starts true. setSelected is the one place
 * that updates the flag and the icon together, and each click handler notifies VdsAgent before it
 * acts.
 */
package com.cyvorio.fs.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.fs.R;

public class PublishView extends FrameLayout {

    private View shareWechatView;
    private ImageView shareWechatIcon;
    private ImageView wechatIcon;
    private TextView publishText;
    private LinearLayout bottomLayout;
    /**
     * Mirrors the last value passed to setSelected; the share row click flips it and the bottom
     * bar click reports it.
     */
    private boolean selected;
    private OnClickPublishListener publishListener;

    public PublishView(Context context) {
        super(context);
        initViews();
    }

    public PublishView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PublishView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated without a parent and added only at the end of initViews, so the lookups below
        // search this detached tree.
        View view = View.inflate(getContext(), R.layout.layout_publish_view, null);
        shareWechatView = view.findViewById(R.id.ll_shareWechat);
        shareWechatIcon = view.findViewById(R.id.iv_shareWechat);
        wechatIcon = view.findViewById(R.id.iv_wechat);
        shareWechatView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                setSelected(!selected);
            }
        });
        publishText = view.findViewById(R.id.tv_publish);
        bottomLayout = view.findViewById(R.id.ll_bottom);
        bottomLayout.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (publishListener != null) {
                    publishListener.onPublish(selected);
                }
            }
        });
        // Must follow the findViewById calls, since setSelected writes to shareWechatIcon,
        // bottomLayout, publishText and wechatIcon and would hit null fields if run earlier.
        setSelected(true);
        addView(view);
    }

    /**
     * Picks the selected or unselected share drawable, then re-applies the bar background, the
     * label and the hidden wechatIcon before storing the flag. super is not called; isSelected
     * reads this field instead.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            shareWechatIcon.setImageResource(R.drawable.icon_wechat_selected);
            bottomLayout.setBackgroundResource(R.drawable.bg_corner_25_ffce3a);
            publishText.setText("发布");
            wechatIcon.setVisibility(View.GONE);
        } else {
            shareWechatIcon.setImageResource(R.drawable.icon_wechat_unselected);
            bottomLayout.setBackgroundResource(R.drawable.bg_corner_25_ffce3a);
            publishText.setText("发布");
            wechatIcon.setVisibility(View.GONE);
        }
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public interface OnClickPublishListener{
        void onPublish(boolean syncWeChat);
    }

    /**
     * Replaces any earlier listener; with null, a bottom bar click does nothing.
     */
    public void setOnClickPublishListener(OnClickPublishListener listener) {
        this.publishListener = listener;
    }
}
