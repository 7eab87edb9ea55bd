/*
 * Wraps one IM message as a chat-list row and turns it into a view-type code through getItemType.
 * The code is chosen in three steps: whether the message is revoked, then its type string, then
 * isFromMe. Each content type therefore gets one code for received messages and one for sent ones.
 */
package com.cyvorio.fs.modules.im;

import com.cyvorio.fs.widgets.recyclerviewadapter.entity.MultiItemEntity;
import com.cyvorio.im.immessage.IMUIMessage;

/**
 * 聊天消息条目
 */
public class ChatMessageItem implements MultiItemEntity {

    /**
     * Read on every getItemType call, so it must be non-null by then, because that method calls
     * methods on it with no check.
     */
    private IMUIMessage message;

    public ChatMessageItem(IMUIMessage message) {
        this.message = message;
    }

    public IMUIMessage getMessage() {
        return message;
    }

    /**
     * Codes 1 to 10 come in pairs, odd for received and even for sent. For example, an image from
     * the other side gives 3 and one sent by this user gives 4.
     */
    private static final int TXT_RECEIVED = 1;                  // 文字消息接收
    private static final int TXT_SEND = 2;                      // 文字消息发送

    private static final int IMAGE_RECEIVED = 3;                // 图片消息接收
    private static final int IMAGE_SEND = 4;                    // 图片消息发送

    private static final int AUDIO_RECEIVED = 5;                // 语音消息接收
    private static final int AUDIO_SEND = 6;                    // 语音消息发送

    private static final int VIDEO_RECEIVED = 7;                // 视频消息接收
    private static final int VIDEO_SEND = 8;                    // 视频消息发送

    // 系统消息
    private static final int SYSTEM_RECEIVED = 9;
    private static final int SYSTEM_SEND = 10;

    /**
     * Unknown types take negative codes, so they cannot clash with the positive content codes.
     */
    private static final int UNKNOW_RECEIVED = -1;              // 未知消息接收
    private static final int UNKNOW_SEND = -2;                  // 未知消息发送

    /**
     * A single code for both directions, because revocation is tested before the sender is ever
     * looked at.
     */
    private static final int MSG_TYPE_REVOKE = 11;              // 撤回消息


    /**
     * Revoked messages always use MSG_TYPE_REVOKE, whatever their content type.
     */
    @Override
    public int getItemType() {
        int type = TXT_SEND;
        if (message.isRevoked()){
            type = MSG_TYPE_REVOKE;
        } else {
            // A string switch compares with equals, so a null type string throws
            // NullPointerException here instead of reaching the default branch.
            switch (message.getType()) {
                case "message_type_txt":
                    // isFromMe() true means this user's own message and selects the SEND
                    // variant.
                    type = message.isFromMe() ? TXT_SEND : TXT_RECEIVED;
                    break;
                case "message_type_image":
                    type = message.isFromMe() ? IMAGE_SEND : IMAGE_RECEIVED;
                    break;
                case "message_type_voice":
                    type = message.isFromMe() ? AUDIO_SEND : AUDIO_RECEIVED;
                    break;
                case "message_type_system":
                    type = message.isFromMe() ? SYSTEM_SEND : SYSTEM_RECEIVED;
                    break;
                case "message_type_video":
                    type = message.isFromMe() ? VIDEO_SEND : VIDEO_RECEIVED;
                    break;
                case "message_type_unknown":
                    type = message.isFromMe() ? UNKNOW_SEND : UNKNOW_RECEIVED;
                    break;
                // Unrecognised type strings are shown the same way as "message_type_unknown".
                default:
                    type = message.isFromMe() ? UNKNOW_SEND : UNKNOW_RECEIVED;
                    break;
            }
        }
        return type;
    }


}
