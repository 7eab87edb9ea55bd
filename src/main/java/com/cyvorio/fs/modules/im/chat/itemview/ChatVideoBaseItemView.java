/*
 * Shared binding for video chat rows: subclasses supply the layout and the cover size, and this
 * class points the base row's content view at the video frame, loads the avatar, sizes the frame
 * from the cover and wires a tap to play. bindMessage calls getVideoSize after super.bindMessage,
 * and the subclasses also start the cover image load there. initViews must therefore have run
 * first so that videoCover and videoParent are found.
 */
package com.cyvorio.fs.modules.im.chat.itemview;

import android.content.Context;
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
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMVideoMessage;

public abstract class ChatVideoBaseItemView extends BaseChatItemView<IMVideoMessage> {

    protected ImageView videoCover;
    protected View videoParent;

    public ChatVideoBaseItemView(Context context) {
        super(context);
    }

    public ChatVideoBaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatVideoBaseItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutRes() {
        return getLayout();
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        videoParent = contentView.findViewById(R.id.rl_video_parent);
        videoCover = (ImageView) contentView.findViewById(R.id.iv_message_video_cover);
    }

    @Override
    public void bindMessage(final IMVideoMessage videoMessage, IMUIMessage uiMessage, final int position, final ChatOnClickListener listener) {
        // Assigned before super.bindMessage so the base bind works on the video frame rather than
        // on whatever contentView held before.
        contentView = videoParent;
        super.bindMessage(videoMessage, uiMessage, position, listener);
        if (topLayout.getVisibility() == View.VISIBLE && avatarView.getVisibility() == View.VISIBLE) {
            // Own messages load the logged-in user's head URL through a round displayer; other
            // messages go through the profile fetcher, keyed by the sender.
            if (fromSelf) {
                ImageFetcher.getInstance().loadImage(Utils.getLoginUser().headUrl, new RoundDisplayer(avatarView), defaultAvatarRes);
            } else {
                IMProfileFetcher.getInstance().loadAvatar(videoMessage.getFrom(), avatarView, R.drawable.user_default_student_icon);
            }
        }
        int[] sizeInfo = getVideoSize(videoMessage);
        ViewGroup.LayoutParams layoutParams = videoParent.getLayoutParams();
        int originalW = sizeInfo[0];
        int originalH = sizeInfo[1];

        // When either side is zero or negative, the frame keeps the layout params it already has,
        // and those are set back unchanged.
        if (originalH > 0 && originalW > 0) {
            int[] p = ViewUtil.computeImageSize(originalW, originalH);
            layoutParams.width = p[0];
            layoutParams.height = p[1];
        }
        videoParent.setLayoutParams(layoutParams);

        videoParent.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    // Prefers the remote video URL and falls back to the local path when the URL
                    // is empty, so a message without an uploaded URL plays from its local file.
                    listener.onUserClick(TextUtils.isEmpty(videoMessage.getVideoUrl())?videoMessage.getVideoPath():videoMessage.getVideoUrl());
                }
            }
        });
    }

    /**
     * Returns {width, height} of the cover; called once per bind, and implementations also start
     * loading the cover into videoCover.
     */
    protected abstract int[] getVideoSize(IMVideoMessage message);

    /**
     * Layout resource that getLayoutRes hands to the base for inflation.
     */
    public  abstract  int getLayout();
}
