/*
 * Reads a response's data object into userId, endTime, noticeStatus and a list with one
 * OnlineClockStatisticResultInfo per clockInList element, in array order.
 */
package com.cyvorio.fs.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计结果的bean
 */
public class OnlineClockStatisticResultListInfo extends BaseObject implements Serializable {
    public String userId;
    public long endTime;//截止时间
    public String noticeStatus;
    public List<OnlineClockStatisticResultInfo> clockInList = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Only jsonObject is null-checked; data and its clockInList array must both be present,
        // since they are dereferenced without checks.
        if(jsonObject!=null){
            JSONObject dataObj = jsonObject.optJSONObject("data");
            userId = dataObj.optString("userId");
            endTime = dataObj.optLong("endTime");
            noticeStatus = dataObj.optString("noticeStatus");
            JSONArray detailsArray = dataObj.optJSONArray("clockInList");
            // Entries are appended, so a second parse on the same instance adds to the existing
            // list rather than replacing it.
            for (int i = 0; i < detailsArray.length(); i++) {
                OnlineClockStatisticResultInfo detailBean = new OnlineClockStatisticResultInfo(detailsArray.optJSONObject(i));
                clockInList.add(detailBean);
            }
        }
    }



}
