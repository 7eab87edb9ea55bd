/*
 * Carries the fields of one push message, and toString prints them all, including the urlParams
 * map.
 */
package com.cyvorio.fs.beans;

import java.io.Serializable;
import java.util.Map;

/**
 * 推送消息item对象信息
 */

public class PushInfoItem implements Serializable {
    public int msgType; //消息类型
    public String title;      //标题
    public String content;
    public String headPhoto; //头像地址
    public String conversationId;
    public String webUrl;
    /**
     * toString prints this map through the map's own toString, and a null map appears as null.
     */
    public Map<String, String> urlParams; //webview 地址对应的参数


    @Override
    public String toString() {
        return "PushInfoItem{" +
                "msgType=" + msgType +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", headPhoto='" + headPhoto + '\'' +
                ", conversationId='" + conversationId + '\'' +
                ", webUrl='" + webUrl + '\'' +
                ", urlParams=" + urlParams +
                '}';
    }
}
