/*
 * Video row for the user's own messages, adding send-state feedback to the shared video bind.
 * After the base has sized and wired the video frame, bindMessage resets every state view and then
 * chooses a look by status code: a spinning loader with the upload percentage, a read/unread
 * label, or a fail icon whose tap hands the message back to the listener. The cover comes from the
 * local file when that file exists, and otherwise from the remote URL.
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
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMVideoMessage;

public class ChatVideoRightItemView extends ChatVideoBaseItemView {

    private ImageView loadingIcon;
    private TextView progressText;
    private TextView readStatus;
    private ImageView failIcon;
    /**
     * Container around loadingIcon and progressText; only the sending state shows it.
     */
    private View loadingParent;
    private ImageView playIcon;

    public ChatVideoRightItemView(Context context) {
        super(context);
    }

    public ChatVideoRightItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatVideoRightItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayout() {
        return R.layout.im_layout_chat_item_video_right;
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        loadingParent = contentView.findViewById(R.id.rl_loading_parent);
        loadingIcon = (ImageView) contentView.findViewById(R.id.iv_loading);
        progressText = (TextView) contentView.findViewById(R.id.tv_progress);
        failIcon = (ImageView) contentView.findViewById(R.id.iv_fail);
        readStatus = (TextView) contentView.findViewById(R.id.tv_read_status);
        playIcon = (ImageView) contentView.findViewById(R.id.iv_play_icon);
    }

    @Override
    public void bindMessage(final IMVideoMessage videoMessage, IMUIMessage uiMessage, final int position, final ChatOnClickListener listener) {
        // Set before the base bind, which reads it to load the logged-in user's avatar.
        fromSelf = true;
        super.bindMessage(videoMessage, uiMessage, position, listener);
        // Every state view is reset first because the same view can be bound again with another
        // message; without this it would keep the loader or fail icon of the message it showed
        // before.
        readStatus.setVisibility(View.GONE);
        playIcon.setVisibility(View.VISIBLE);
        loadingParent.setVisibility(View.GONE);
        failIcon.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.GONE);
        Animation animation = null;
        // The status code must parse as an integer; any value other than 0, 1 and 2 keeps the
        // reset look, with the play icon shown and no status.
        switch (Integer.parseInt(videoMessage.getStatusCode())) {
            case 0: // sending
                playIcon.setVisibility(View.GONE);
                loadingParent.setVisibility(View.VISIBLE);
                // An empty progress shows no text; otherwise the raw value gets a percent sign, so
                // a progress of "45" shows "45%".
                progressText.setText(TextUtils.isEmpty(videoMessage.getProgress()) ? "" : videoMessage.getProgress() + "%");
                loadingIcon.setVisibility(View.VISIBLE);
                loadingIcon.setBackgroundResource(R.drawable.im_chat_txt_loading_icon);
                animation = AnimationUtils.loadAnimation(BaseApp.getAppContext(), R.anim.im_chat_loading_anim);
                loadingIcon.startAnimation(animation);
                break;
            case 1: // sent
                if (animation != null) {
                    animation.cancel();
                }
                readStatus.setVisibility(View.VISIBLE);
                // The label text and setSelected both follow isAcked.
                if (videoMessage.isAcked()) {
                    readStatus.setText("已读");
                    readStatus.setSelected(true);
                } else {
                    readStatus.setText("未读");
                    readStatus.setSelected(false);
                }
                break;
            case 2: // failed
                if (animation != null) {
                    animation.cancel();
                }
                playIcon.setVisibility(View.GONE);
                failIcon.setVisibility(View.VISIBLE);
                // A tap on the fail icon passes the message and its list position to the
                // listener's onItemAction.
                failIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (listener != null) {
                            listener.onItemAction(videoMessage, position);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected int[] getVideoSize(IMVideoMessage message) {
        int[] p;
        // The local cover is used only when its path is non-empty and the file exists; otherwise
        // both the size and the image come from the remote cover URL.
        if (!TextUtils.isEmpty(message.getVideoCoverPath()) && ViewUtil.isFileExists(message.getVideoCoverPath())) {
            p = ViewUtil.getImageSize(message.getVideoCoverPath());
            ImageFetcher.getInstance().loadImage("file://" + message.getVideoCoverPath(),
                    new RoundedBitmapDisplayer(videoCover, UIUtils.dip2px(10.0f), (float) p[0] * 1.0f / p[1]), R.drawable.im_chat_default_image_icon);
        }else{
            p = ViewUtil.getImageUrlSize(message.getVideoCoverUrl());
            ImageFetcher.getInstance().loadImage(message.getVideoCoverUrl(),
                    new RoundedBitmapDisplayer(videoCover, UIUtils.dip2px(10.0f), (float) p[0] * 1.0f / p[1]), R.drawable.im_chat_default_image_icon);
        }
        return p;
    }
}
