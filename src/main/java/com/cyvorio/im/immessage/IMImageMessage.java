/*
 * An image chat message carried as a text message whose attributes hold the local path, the
 * compression flag and later the uploaded URL. The message_type attribute lets IMMessageUtil
 * rebuild this class from a received message.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.IMProfileFetcher;

public class IMImageMessage extends IMUIMessage {

    public IMImageMessage(String to, String imagePath, boolean isNeedCompress) {
        super(null);
        // A text message with body "0" serves as the carrier; the real content is in the
        // attributes.
        message = EMMessage.createTxtSendMessage("0", to);
        message.setAttribute("message_type", "message_type_image");
        message.setAttribute("image_path", imagePath);
        message.setAttribute("is_need_compress", isNeedCompress);
    }

    public IMImageMessage(EMMessage message) {
        super(message);
    }

    public String getImagePath() {
        return message.getStringAttribute("image_path", "");
    }

    public String getImageUrl() {
        // This class never sets image_url, so it reads empty until it is added to the message
        // elsewhere.
        return message.getStringAttribute("image_url", "");
    }

    public boolean isNeedCompress() {
        return message.getBooleanAttribute("is_need_compress", false);
    }

    @Override
    public String getType() {
        return "message_type_image";
    }

    @Override
    public String getDisplayText() {
        // A revoked image shows the withdrawal notice instead of the [图片] image placeholder.
        return isRevoked() ? isFromMe() ? "你撤回了一条消息" : IMProfileFetcher.getInstance().getDisplayName(getFrom()) + "撤回了一条消息" : "[图片]";
    }

    @Override
    public String toString() {
        return getMsgId() + "," + getType() + ",imageUrl=" + getImageUrl();
    }
}
