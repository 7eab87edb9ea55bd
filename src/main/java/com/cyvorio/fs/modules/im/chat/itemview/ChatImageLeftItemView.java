/*
 * Left-side image row for messages from others, drawn with the left image layout; it marks the row
 * as not from self and sizes and loads the picture from the remote URL only.
 */
package com.cyvorio.fs.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.im.chat.ChatOnClickListener;
import com.cyvorio.fs.xutils.RoundedBitmapDisplayer;
import com.cyvorio.fs.xutils.ViewUtil;
import com.cyvorio.im.immessage.IMImageMessage;
import com.cyvorio.im.immessage.IMUIMessage;

/**
 * 左侧图片
 */
public class ChatImageLeftItemView extends ChatImageBaseItemView {

    public ChatImageLeftItemView(Context context) {
        super(context);
    }

    public ChatImageLeftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatImageLeftItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayout() {
        return R.layout.im_layout_chat_item_image_left;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
    }

    @Override
    public void bindMessage(IMImageMessage imImageMessage, IMUIMessage preIMUIMessage, int position, ChatOnClickListener listener) {
        // Set before the base bind so the avatar comes from the sender's profile and a long press
        // reports fromSelf as false.
        fromSelf = false;
        super.bindMessage(imImageMessage, preIMUIMessage, position, listener);
    }

    @Override
    protected int[] getImageSize(IMImageMessage imImageMessage) {
        // The size comes from the URL via ViewUtil.getImageUrlSize. The displayer gets a 10 dp
        // corner radius and the width-to-height ratio as a float; for example, 400 by 300 gives
        // 1.0f * 400 / 300, about 1.333.
        int[] imageSize = ViewUtil.getImageUrlSize(imImageMessage.getImageUrl());
        ImageFetcher.getInstance().loadImage(imImageMessage.getImageUrl(),
                new RoundedBitmapDisplayer(imageView, UIUtils.dip2px(10), 1.0f * imageSize[0] / imageSize[1]), R.drawable.im_chat_default_image_icon);
        return imageSize;
    }
}
