/*
 * Builds one result entry from a JSON object: strings default to empty and createTime to 0 when
 * absent, and content is handed to DetailContentBean as raw text.
 */
package com.cyvorio.fs.beans;

import com.cyvorio.fs.modules.messages.beans.DetailContentBean;

import java.io.Serializable;

import org.json.JSONObject;

public class OnlineClockStatisticResultInfo implements Serializable {

    public String userId;
    public String headUrl;
    public String name;
    public long createTime;
    public String detailId;
    public boolean isCreater;
    public DetailContentBean content;

    public OnlineClockStatisticResultInfo(JSONObject jsonObject) {
        userId = jsonObject.optString("userId");
        headUrl = jsonObject.optString("headUrl");
        name = jsonObject.optString("name");
        createTime = jsonObject.optLong("createTime");
        detailId = jsonObject.optString("detailId");
        // Only the integer 1 counts as true; 0, a missing key or any other number gives false.
        isCreater = jsonObject.optInt("isCreater") == 1;
        content = new DetailContentBean(jsonObject.optString("content"));
    }
}
