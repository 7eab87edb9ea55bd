/*
 * Pending-count bean whose constructor fixes type 0, which MessageAdapter maps to the pending
 * layout and holder.
 */
package com.cyvorio.fs.modules.messages.beans;

public class MessagePenddingBean extends MessageBean {

    public MessagePenddingBean() {
        type = 0;
    }

    /**
     * 主要是待办数量
     */
    public int count;

}
