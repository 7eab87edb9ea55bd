/*
 * A video chat message carried as a text message whose attributes hold the local cover and video
 * paths, the duration and the compression flag. This class reads the video_cover_url and video_url
 * attributes but never sets them, so they stay empty until added elsewhere.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.IMProfileFetcher;

public class IMVideoMessage extends IMUIMessage {

    public IMVideoMessage(String to, String videoCoverPath, String videoDuration, String videoPath, boolean isNeedCompress) {
        super(null);
        message = EMMessage.createTxtSendMessage("0", to);
        message.setAttribute("message_type", getType());
        message.setAttribute("video_cover_path", videoCoverPath);
        message.setAttribute("video_path", videoPath);
        // The duration is stored as the caller's string without parsing, under the same duration
        // key that voice messages use.
        message.setAttribute("duration", videoDuration);
        // Stored as a boolean attribute; isNeedCompress reads it back and gives false for received
        // messages that lack it.
        message.setAttribute("is_need_compress", isNeedCompress);
    }

    public IMVideoMessage(EMMessage message) {
        super(message);
    }

    public boolean isNeedCompress() {
        return message.getBooleanAttribute("is_need_compress", false);
    }

    public String getVideoCoverPath() {
        return message.getStringAttribute("video_cover_path", "");
    }
    public String getVideoCoverUrl() {
        return message.getStringAttribute("video_cover_url", "");
    }

    public String getVideoPath() {
        return message.getStringAttribute("video_path", "");
    }

    public String getVideoUrl() {
        return message.getStringAttribute("video_url", "");
    }

    @Override
    public String getType() {
        return "message_type_video";
    }

    @Override
    public String getDisplayText() {
        return isRevoked() ? isFromMe() ? "你撤回了一条消息" : IMProfileFetcher.getInstance().getDisplayName(getFrom()) + "撤回了一条消息" : "[视频]";
    }

    @Override
    public String toString() {
        return getMsgId() + "," + getType() + ",videoUrl=" + getVideoUrl();
    }
}
