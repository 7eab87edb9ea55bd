/*
 * Video row for messages from other users: it forces fromSelf to false before the shared bind and
 * takes the cover size and image only from the remote cover URL.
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
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMVideoMessage;

public class ChatVideoLeftItemView extends ChatVideoBaseItemView {

    public ChatVideoLeftItemView(Context context) {
        super(context);
    }

    public ChatVideoLeftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatVideoLeftItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayout() {
        return R.layout.im_layout_chat_item_video_left;
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
    }

    @Override
    public void bindMessage(final IMVideoMessage message, IMUIMessage uiMessage, final int position, final ChatOnClickListener listener) {
        // Must come before super.bindMessage, which reads fromSelf to pick the avatar source.
        fromSelf = false;
        super.bindMessage(message, uiMessage, position, listener);
    }

    @Override
    protected int[] getVideoSize(IMVideoMessage message) {
        // Size is read from the cover URL, and the same width/height ratio goes to the rounded
        // displayer with a 10dp corner radius; for example, a 640x360 cover gives a ratio of about
        // 1.78.
        int[] p = ViewUtil.getImageUrlSize(message.getVideoCoverUrl());
        ImageFetcher.getInstance().loadImage(message.getVideoCoverUrl(),
                new RoundedBitmapDisplayer(videoCover, UIUtils.dip2px(10.0f), (float) p[0] * 1.0f / p[1]), R.drawable.im_chat_default_image_icon);
        return p;
    }

}
