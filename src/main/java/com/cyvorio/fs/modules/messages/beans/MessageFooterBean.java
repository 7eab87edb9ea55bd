/*
 * Footer row bean whose constructor fixes type 2, which MessageAdapter maps to the footer layout
 * and holder.
 */
package com.cyvorio.fs.modules.messages.beans;

public class MessageFooterBean extends MessageBean {

    public MessageFooterBean() {
        type = 2;
    }

    /**
     * 底部显示的文字
     */
    public String text;

}
