/*
 * A voice chat message carried as a text message with the local path and duration in its
 * attributes. It tracks listening in two separate ways: an in-memory flag on this wrapper, and a
 * has_listened attribute saved with the message.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.IMProfileFetcher;

public class IMVoiceMessage extends IMUIMessage {

    /**
     * Lives only in this object; it is not written to the message and starts false for every new
     * wrapper.
     */
    private boolean listened;

    public IMVoiceMessage(String to, String voicePath, String voiceDuration) {
        super(null);
        message = EMMessage.createTxtSendMessage("0", to);
        message.setAttribute("message_type", getType());
        message.setAttribute("voice_path", voicePath);
        message.setAttribute("duration", voiceDuration);
    }

    public IMVoiceMessage(EMMessage message) {
        super(message);
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    public boolean isListened() {
        return listened;
    }

    public String getVoicePath() {
        return message.getStringAttribute("voice_path", "");
    }

    public String getVoiceUrl() {
        return message.getStringAttribute("voice_url", "");
    }


    /**
     * Returns the string stored at send time, or an empty string if the attribute is missing.
     */
    public String getDuration() {
        return message.getStringAttribute("duration", "");
    }

    /**
     * Unlike setListened, this stores the flag on the message and saves it through the chat
     * manager, so later wrappers of the same message see it in hasListened.
     */
    public void markListened(boolean isListened) {
        message.setAttribute("has_listened", isListened);
        EMClient.getInstance().chatManager().saveMessage(message);
    }

    public boolean hasListened() {
        return message.getBooleanAttribute("has_listened", false);
    }

    @Override
    public String getType() {
        return "message_type_voice";
    }

    @Override
    public String getDisplayText() {
        return isRevoked() ? isFromMe() ? "你撤回了一条消息" : IMProfileFetcher.getInstance().getDisplayName(getFrom()) + "撤回了一条消息" : "[语音]";
    }

    @Override
    public String toString() {
        return getMsgId() + "," + getType() + ",voiceUrl=" + getVoiceUrl();
    }
}
