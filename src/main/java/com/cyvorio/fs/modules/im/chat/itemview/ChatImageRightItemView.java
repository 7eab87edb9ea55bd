/*
 * Right-side image row for the user's own messages. After the shared image binding it shows one
 * send-status indicator chosen by the message's status code. That indicator is a spinner with the
 * upload percentage, a read or unread label, or a fail icon whose taps go to onItemAction. The
 * picture is taken from the local file when that file still exists, and from the remote URL
 * otherwise.
 */
package com.cyvorio.fs.modules.im.chat.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.im.chat.ChatOnClickListener;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;
import com.cyvorio.fs.xutils.ViewUtil;
import com.cyvorio.im.immessage.IMImageMessage;
import com.cyvorio.im.immessage.IMUIMessage;

/**
 * 右侧消息
 */
public class ChatImageRightItemView extends ChatImageBaseItemView {

    /**
     * Container for the spinner and the progress text; it is visible only for status 0.
     */
    private View loadingParent;
    private ImageView loadingIcon;
    private TextView progressText;

    /**
     * Visible only for status 2, where tapping it reports the message and position to
     * onItemAction.
     */
    private ImageView failIcon;
    /**
     * Visible only for status 1; its selected state follows isAcked.
     */
    private TextView readStatusText;


    public ChatImageRightItemView(Context context) {
        super(context);
    }

    public ChatImageRightItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatImageRightItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayout() {
        return R.layout.im_layout_chat_item_image_right;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        loadingParent = rootView.findViewById(R.id.rl_loading_parent);
        loadingIcon = (ImageView) rootView.findViewById(R.id.iv_loading);
        progressText = (TextView) rootView.findViewById(R.id.tv_progress);

        failIcon = (ImageView) rootView.findViewById(R.id.iv_fail);
        readStatusText = (TextView) rootView.findViewById(R.id.tv_read_status);
    }

    @Override
    public void bindMessage(final IMImageMessage imImageMessage, IMUIMessage preIMUIMessage, final int position, final ChatOnClickListener listener) {
        // Set before the base bind so the avatar comes from the login user's head URL and a long
        // press reports fromSelf as true.
        fromSelf = true;
        super.bindMessage(imImageMessage, preIMUIMessage, position, listener);

        // All status views are hidden first so every bind starts from the same state; each case
        // then reveals only its own view.
        readStatusText.setVisibility(View.GONE);
        loadingParent.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.GONE);
        failIcon.setVisibility(View.GONE);

        Animation loadingAnim = null;
        // getStatusCode() must be a numeric string; null or other text throws
        // NumberFormatException. Values outside 0 to 2 leave every status view hidden.
        switch (Integer.parseInt(imImageMessage.getStatusCode())) {
            case 0: {
                //发送中
                loadingParent.setVisibility(View.VISIBLE);
                // Progress is shown with a percent sign, so "45" becomes "45%"; an empty or null
                // progress shows no text.
                progressText.setText(TextUtils.isEmpty(imImageMessage.getProgress())?"":imImageMessage.getProgress()+"%");

                loadingIcon.setVisibility(View.VISIBLE);
                // The spinner drawable is set as the background and animated with the loading
                // animation, which is loaded from the application context each time this case
                // binds.
                loadingIcon.setBackgroundResource(R.drawable.im_chat_txt_loading_icon);
                loadingAnim = AnimationUtils.loadAnimation(BaseApp.getAppContext(), R.anim.im_chat_loading_anim);
                loadingIcon.startAnimation(loadingAnim);
            }
            break;
            case 1: {
                //发送到服务器会话中
                if (loadingAnim != null) {
                    loadingAnim.cancel();
                    loadingIcon.setVisibility(View.GONE);
                }
                readStatusText.setVisibility(View.VISIBLE);
                // isAcked chooses between the read and unread labels, and setSelected(true) marks
                // the read state on the view.
                if (imImageMessage.isAcked()) {
                    readStatusText.setText("已读");
                    readStatusText.setSelected(true);
                } else {
                    readStatusText.setText("未读");
                    readStatusText.setSelected(false);
                }
            }
            break;
            case 2: {
                //发送失败
                if (loadingAnim != null) {
                    loadingAnim.cancel();
                    loadingIcon.setVisibility(View.GONE);
                }
                failIcon.setVisibility(View.VISIBLE);
                // A new click listener is set on each bind so a tap reports this message and
                // position, not those from an earlier bind.
                failIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (listener != null) {
                            listener.onItemAction(imImageMessage, position);
                        }
                    }
                });
            }
            break;
        }
    }

    @Override
    protected int[] getImageSize(IMImageMessage imImageMessage) {
        int[] imageSize;
        if (!TextUtils.isEmpty(imImageMessage.getImagePath()) && ViewUtil.isFileExists(imImageMessage.getImagePath())) {
            imageSize = ViewUtil.getImageSize(imImageMessage.getImagePath());
            ImageFetcher.getInstance().loadImage("file://" + imImageMessage.getImagePath(),
                    new RoundedBitmapDisplayer(imageView, UIUtils.dip2px(10), 1.0f * imageSize[0] / imageSize[1]), R.drawable.im_chat_default_image_icon);
        } else {
            imageSize = ViewUtil.getImageUrlSize(imImageMessage.getImageUrl());
            ImageFetcher.getInstance().loadImage(imImageMessage.getImageUrl(),
                    new RoundedBitmapDisplayer(imageView, UIUtils.dip2px(10), 1.0f * imageSize[0] / imageSize[1]), R.drawable.im_chat_default_image_icon);
        }
        return imageSize;
    }
}
