/*
 * Callbacks from chat rows to the screen that hosts them. They cover taps and long presses, resend
 * or storage actions, voice playback, and avatar, tag and user taps.
 */
package com.cyvorio.fs.modules.im.chat;

import android.view.View;

import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMVoiceMessage;

public interface ChatOnClickListener {
    //点击或者长按事件监听
    void onItemClick(View itemView, IMUIMessage data, int position,boolean isLongClick);

    //重发，数据存储等动作
    void onItemAction(IMUIMessage data, int action);

    //语音文件播放
    void onVoicePlay(IMVoiceMessage message);

    //点击头像
    void onAvatarClick(String userId);

    //标签点击
    void onTagClick(String type, String value);

    void onUserClick(String userId);
}
