/*
 * Voice row for received messages: it forces fromSelf to false before the shared bind. While the
 * message's listened flag is set it shows the left playing animation, and otherwise the static
 * icon. The red unread dot stays until the message has been heard.
 */
package com.cyvorio.fs.modules.im.chat.itemview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.im.chat.ChatOnClickListener;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMVoiceMessage;

public class ChatVoiceLeftItemView extends ChatVoiceBaseItemView {

    private ImageView unreadDot;

    public ChatVoiceLeftItemView(Context context) {
        super(context);
    }

    public ChatVoiceLeftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatVoiceLeftItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayout() {
        return R.layout.im_layout_chat_item_voice_left;
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        unreadDot = (ImageView) contentView.findViewById(R.id.iv_red_dot);
    }

    @Override
    public void bindMessage(final IMVoiceMessage message, IMUIMessage uiMessage, final int position, final ChatOnClickListener listener) {
        fromSelf = false;
        super.bindMessage(message, uiMessage, position, listener);
        AnimationDrawable animationDrawable = null;
        // isListened is the playing toggle set by the base click handler, so the animation runs
        // only while that message is playing.
        if(message.isListened()){
            audioIcon.setBackgroundResource(R.drawable.anim_audio_playing_chat_left);
            animationDrawable = (AnimationDrawable) audioIcon.getBackground();
            animationDrawable.start();
        }else{
            if(animationDrawable!=null){
                animationDrawable.stop();
            }
            audioIcon.setBackgroundResource(R.drawable.icon_chat_left_audio3);
        }
        // Driven by hasListened, which the base click handler sets on the first tap of a received
        // message; the dot's visibility is set again on every bind.
        unreadDot.setVisibility(message.hasListened() ? View.GONE : View.VISIBLE);
    }
}
