/*
 * Base record for a message list row, holding the creation time, id, row type and the banner and
 * date-header flags; two beans are equal when their ids are equal.
 */
package com.cyvorio.fs.modules.messages.beans;

public class MessageBean {
    public long createTime;//毫秒级时间戳

    public String id;
    public int type;
    public boolean showBanner;
    public boolean showDateHeader = false;

    public String displayDate;//格式化后显示的时间

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MessageBean that = (MessageBean) o;
        // Throws NullPointerException when this bean's id is null.
        return this.id.equals(that.id);
    }
}
