/*
 * Voice row for the user's own messages, adding send state to the shared voice bind. After the
 * base sets width, duration and avatar, bindMessage picks the right-side playing animation or the
 * static icon from the listened flag. It then acts by status code: it spins a loader, shows a
 * read/unread label, or shows a fail icon whose tap hands the message to the listener.
 */
package com.cyvorio.fs.modules.im.chat.itemview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.im.chat.ChatOnClickListener;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMVoiceMessage;

public class ChatVoiceRightItemView extends ChatVoiceBaseItemView {

    private static final String logTag = ChatVoiceRightItemView.class.getSimpleName();
    private ImageView loadingIcon;
    private TextView readStatus;

    public ChatVoiceRightItemView(Context context) {
        super(context);
    }

    public ChatVoiceRightItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatVoiceRightItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayout() {
        return R.layout.im_layout_chat_item_voice_right;
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        loadingIcon = (ImageView) contentView.findViewById(R.id.iv_loading);
        readStatus = (TextView) contentView.findViewById(R.id.tv_read_status);
    }

    @Override
    public void bindMessage(final IMVoiceMessage voiceMessage, IMUIMessage uiMessage, final int position, final ChatOnClickListener listener) {
        // Set before the base bind, which reads fromSelf to choose the logged-in user's avatar.
        this.fromSelf = true;
        super.bindMessage(voiceMessage, uiMessage, position, listener);
        LogUtil.d(logTag, " setData:" + voiceMessage.getDuration() + " getPlayingVoice" + voiceMessage.isListened());
        AnimationDrawable animationDrawable = null;
        if (voiceMessage.isListened()) {
            audioIcon.setBackgroundResource(R.drawable.anim_audio_playing_chat_right);
            animationDrawable = (AnimationDrawable) audioIcon.getBackground();
            animationDrawable.start();
        } else {
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
            audioIcon.setBackgroundResource(R.drawable.icon_chat_right_audio3);
        }
        // A fresh animation is loaded on every bind and declared final so the posted Runnable can
        // start it.
        final Animation animation = AnimationUtils.loadAnimation(BaseApp.getAppContext(), R.anim.im_chat_loading_anim);
        // The status code must parse as an integer; each case sets the visibility of loadingIcon
        // and readStatus itself, and codes other than 0, 1 and 2 change neither.
        switch (Integer.parseInt(voiceMessage.getStatusCode())) {
            case 0: // sending
                readStatus.setVisibility(View.GONE);
                loadingIcon.setVisibility(View.VISIBLE);
                loadingIcon.setBackgroundResource(R.drawable.im_chat_txt_loading_icon);
                // Starting the animation is posted to the view's message queue, so it runs after
                // this bind returns rather than inside it.
                loadingIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingIcon.startAnimation(animation);
                    }
                });
                break;
            case 1: // sent
                if (animation != null) {
                    animation.cancel();
                }
                loadingIcon.setVisibility(View.GONE);
                // The label update is posted as well, so it runs after the loader is hidden and
                // after this bind returns.
                loadingIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        readStatus.setVisibility(View.VISIBLE);
                        if (voiceMessage.isAcked()) {
                            readStatus.setText("已读");
                            readStatus.setSelected(true);
                        } else {
                            readStatus.setText("未读");
                            readStatus.setSelected(false);
                        }
                    }
                });
                break;
            case 2: // failed
                if (animation != null) {
                    animation.cancel();
                }
                // clearAnimation stops any spin left by an earlier sending bind of this view
                // before the fail drawable replaces the loader.
                loadingIcon.clearAnimation();
                readStatus.setVisibility(View.GONE);
                loadingIcon.setVisibility(View.VISIBLE);
                loadingIcon.setBackgroundResource(R.drawable.im_chat_txt_fail_icon);
                // loadingIcon doubles as the fail icon here; its click listener passes the message
                // and its position to onItemAction.
                loadingIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (listener != null) {
                            listener.onItemAction(voiceMessage, position);
                        }
                    }
                });
                break;
        }
    }
}
