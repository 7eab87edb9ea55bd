/*
 * Shared binding for voice chat rows. initViews finds the audio views once and installs one click
 * handler that reads voiceMessage and clickListener, so the handler acts on whichever message was
 * bound last. bindMessage stores those fields, points contentView at the audio bubble, loads the
 * avatar, and sets the duration text and a bubble width that grows with clip length. The message's
 * listened flag serves as the playing toggle that subclasses read to animate the icon.
 */
package com.cyvorio.fs.modules.im.chat.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.im.chat.ChatOnClickListener;
import com.cyvorio.fs.xutils.DateUtils;
import com.cyvorio.fs.xutils.Utils;
import com.cyvorio.fs.xutils.ViewUtil;
import com.cyvorio.im.IMProfileFetcher;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMVoiceMessage;

public abstract class ChatVoiceBaseItemView extends BaseChatItemView<IMVoiceMessage> {

    protected ImageView audioIcon;
    protected TextView lengthText;
    protected RelativeLayout audioLayout;
    protected IMVoiceMessage voiceMessage;
    private ChatOnClickListener clickListener;
    private static final String logTag = ChatVoiceBaseItemView.class.getSimpleName();

    public ChatVoiceBaseItemView(Context context) {
        super(context);
    }

    public ChatVoiceBaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatVoiceBaseItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutRes() {
        return getLayout();
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        audioIcon = (ImageView) contentView.findViewById(R.id.iv_audio);
        lengthText = (TextView) contentView.findViewById(R.id.tv_audio_length);
        audioLayout = (RelativeLayout) contentView.findViewById(R.id.rl_audio);
        audioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A received message is marked as heard on its first tap; hasListened is kept
                // apart from isListened, which below acts as the playing flag.
                if (!fromSelf && !voiceMessage.hasListened()) {
                    voiceMessage.markListened(true);
                }
                if (voiceMessage != null) {
                    if (!TextUtils.isEmpty(voiceMessage.getVoiceUrl()) || !TextUtils.isEmpty(voiceMessage.getVoicePath())) {
                        // isListened toggles playback: a second tap on a playing message stops the
                        // shared player and clears the flag, and any exception from the player is
                        // printed and then ignored.
                        if (voiceMessage.isListened()) {
                            try {
                                playerBusService.stop();
                                voiceMessage.setListened(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            voiceMessage.setListened(true);
                            Song song;
                            // A local file that exists is played directly; otherwise the remote
                            // URL is passed, and the first Song argument is true only in that
                            // remote case.
                            if (!TextUtils.isEmpty(voiceMessage.getVoicePath()) && ViewUtil.isFileExists(voiceMessage.getVoicePath())) {
                                song = new Song(false, "", voiceMessage.getVoicePath());
                            } else {
                                song = new Song(true, voiceMessage.getVoiceUrl(), "");
                            }
                            try {
                                playerBusService.play(song);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The listener is told on every tap, whether playback started, stopped, or the
                    // message had neither a URL nor a path.
                    if (clickListener != null) {
                        clickListener.onVoicePlay(voiceMessage);
                    }
                }
            }
        });
    }

    @Override
    public void bindMessage(IMVoiceMessage message, IMUIMessage uiMessage, int position, ChatOnClickListener listener) {
        this.voiceMessage = message;
        this.clickListener = listener;
        // Set before super.bindMessage so the base bind works on the audio bubble.
        contentView = audioLayout;
        super.bindMessage(message, uiMessage, position, listener);
        if (topLayout.getVisibility() == View.VISIBLE && avatarView.getVisibility() == View.VISIBLE) {
            if (fromSelf) {
                ImageFetcher.getInstance().loadImage(Utils.getLoginUser().headUrl, new RoundDisplayer(avatarView), defaultAvatarRes);
            } else {
                IMProfileFetcher.getInstance().loadAvatar(message.getFrom(), avatarView, R.drawable.user_default_student_icon);
            }
        }
        // Duration is a millisecond string, cut to whole seconds for formatDuration; for example,
        // "15500" gives 15.
        lengthText.setText(DateUtils.formatDuration(Integer.parseInt(message.getDuration()) / 1000));
        // Width scales linearly from a sixth to three fifths of the screen over 0 to 60 s; on a
        // 1080 px screen minW is 180 and maxW is 648, so a 30 s clip gives 0.5*468+180 = 414 px.
        int minW = ViewUtil.getScreenWidth() / 6;
        int maxW = ViewUtil.getScreenWidth() / 5 * 3;
        int length = Integer.parseInt(message.getDuration()) / 1000;
        float precent = (float) length / 60;
        int w = (int) (precent * (maxW - minW)) + minW;
        LogUtil.d(logTag, " setData --> minW:" + minW + " maxW:" + maxW + " length:" + length + " precent:" + precent + " w:"
                + w + "  url:" + message.getVoiceUrl());
        // Only the lower bound is enforced here; a clip longer than 60 s gives a ratio above 1.
        w = Math.max(minW, w);
        audioLayout.getLayoutParams().width = w;
    }

    public abstract int getLayout();

}
