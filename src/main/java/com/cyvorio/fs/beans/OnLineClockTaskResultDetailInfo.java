/*
 * Fills a clock-task result detail from a response whose fields sit under a "data" object. Scalar
 * fields are copied directly, the "canClock" integer flag becomes a boolean, and the nested
 * content, share info and per-day entries are each wrapped in their own bean.
 */
package com.cyvorio.fs.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.fs.modules.messages.beans.DetailContentBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnLineClockTaskResultDetailInfo extends BaseObject {
    public String classId;
    public String classUrl;
    public String className;
    public String authorName;
    public long startTime;
    public long endTime;
    public int leftDays;
    public int days;
    public int userNum;
    public int userNoticeRole;
    public boolean canClock;
    public int taskStatus;
    public ShareInfo shareInfo;
    public DetailContentBean detailContent;
    public List<ClickTaskResultItemBean> dayListItems;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            JSONObject data = jsonObject.optJSONObject("data");
            classId = data.optString("classId");
            classUrl = data.optString("classUrl");
            className = data.optString("className");
            authorName = data.optString("authorName");
            startTime = data.optLong("startTime");
            endTime = data.optLong("endTime");
            leftDays = data.optInt("leftDays");
            days = data.optInt("days");
            userNum = data.optInt("userNum");
            userNoticeRole = data.optInt("userNoticeRole");
            // Only the exact value 1 counts as true; a missing key reads as 0 through optInt and
            // gives false.
            canClock = data.optInt("canClock") == 1;
            taskStatus = data.optInt("taskStatus");
            detailContent = new DetailContentBean(data.optString("content"));
            shareInfo = new ShareInfo(data.optJSONObject("shareInfo"));
            JSONArray dayListInfo = data.optJSONArray("dayListInfo");
            // When "dayListInfo" is absent, dayListItems is left unchanged (null on a fresh
            // object); a present but empty array yields an empty list.
            if (dayListInfo != null) {
                dayListItems = new ArrayList<>();
                for (int i = 0; i < dayListInfo.length(); i++) {
                    // optJSONObject returns null for an element that is not an object, and that
                    // null goes straight into the item constructor.
                    JSONObject obj = dayListInfo.optJSONObject(i);
                    ClickTaskResultItemBean itemBean = new ClickTaskResultItemBean(obj);
                    dayListItems.add(itemBean);
                }

            }
        }
    }
}
