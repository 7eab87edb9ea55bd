/*
 * Shared binding for image message rows. It makes the image frame the long-press target, loads the
 * avatar when the header shows, sizes the frame from the dimensions a subclass reports and sends
 * taps on the image to the listener. Subclasses supply the layout and getImageSize, which also
 * starts the image load, and they set fromSelf before calling this bindMessage.
 */
package com.cyvorio.fs.modules.im.chat.itemview;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.im.chat.ChatOnClickListener;
import com.cyvorio.fs.xutils.Utils;
import com.cyvorio.fs.xutils.ViewUtil;
import com.cyvorio.im.IMProfileFetcher;
import com.cyvorio.im.immessage.IMImageMessage;
import com.cyvorio.im.immessage.IMUIMessage;

/**
 * 图片消息基础
 */
public abstract class ChatImageBaseItemView extends BaseChatItemView<IMImageMessage> {

    protected View imageParent;
    protected ImageView imageView;

    public ChatImageBaseItemView(Context context) {
        super(context);
    }

    public ChatImageBaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatImageBaseItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reached through getLayoutRes from the base constructor, so it must not depend on subclass
     * fields.
     */
    @LayoutRes
    protected abstract int getLayout();

    @LayoutRes
    public int getLayoutRes() {
        return getLayout();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        imageParent = rootView.findViewById(R.id.rl_iamge_parent);
        imageView = (ImageView) rootView.findViewById(R.id.iv_message_image);
    }

    @Override
    public void bindMessage(final IMImageMessage imImageMessage, IMUIMessage preIMUIMessage, final int position, final ChatOnClickListener listener) {

        // Assigned before super.bindMessage because the base bind attaches the long press to
        // contentView.
        contentView = imageParent;
        super.bindMessage(imImageMessage, preIMUIMessage, position, listener);
        // The base bind always leaves the avatar visible, so in effect the avatar loads only when
        // the header shows. When fromSelf is true it loads the login user's head URL with the
        // user-type placeholder; otherwise it loads the sender's avatar through IMProfileFetcher
        // with the student icon as placeholder.
        if (topLayout.getVisibility() == View.VISIBLE) {
            if (avatarView.getVisibility() == View.VISIBLE) {
                if (fromSelf) {
                    ImageFetcher.getInstance().loadImage(Utils.getLoginUser().headUrl, new RoundDisplayer(avatarView), defaultAvatarRes);
                } else {
                    IMProfileFetcher.getInstance().loadAvatar(imImageMessage.getFrom(), avatarView, R.drawable.user_default_student_icon);
                }
            }
        }
        // size holds width then height. The frame is resized through ViewUtil.computeImageSize
        // only when both are positive; otherwise the layout params keep their current width and
        // height.
        int[] size = getImageSize(imImageMessage);
        ViewGroup.LayoutParams layoutParams = imageParent.getLayoutParams();
        if (size[0] > 0 && size[1] > 0) {
            int[] newSize = ViewUtil.computeImageSize(size[0], size[1]);
            layoutParams.width = newSize[0];
            layoutParams.height = newSize[1];
        }
        imageParent.setLayoutParams(layoutParams);

        imageParent.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    // The local path is passed only when it is non-empty and the file exists;
                    // otherwise the listener gets an empty string alongside the URL.
                    if (!TextUtils.isEmpty(imImageMessage.getImagePath()) && ViewUtil.isFileExists(imImageMessage.getImagePath())) {
                        listener.onTagClick(imImageMessage.getImageUrl(), imImageMessage.getImagePath());
                    } else {
                        listener.onTagClick(imImageMessage.getImageUrl(), "");
                    }
                }
            }
        });
    }

    /**
     * Must return {width, height} and start loading the picture into imageView; a zero or negative
     * entry skips the resize.
     */
    protected abstract int[] getImageSize(IMImageMessage imImageMessage);
}
