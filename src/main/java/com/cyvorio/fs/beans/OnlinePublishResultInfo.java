/*
 * Extracts classId and noticeId from the first element of the data object's noticeList; any
 * further elements are ignored.
 */
package com.cyvorio.fs.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlinePublishResultInfo extends BaseObject implements Serializable {

    public String classId;
    public String noticeId;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObj = jsonObject.optJSONObject("data");
        if (dataObj != null) {
            JSONArray jsonArray = dataObj.optJSONArray("noticeList");
            // A missing data object, a missing noticeList or an empty one leaves both ids null
            // instead of throwing.
            if (jsonArray != null && jsonArray.length() > 0) {
                noticeId = jsonArray.optJSONObject(0).optString("noticeId");
                classId = jsonArray.optJSONObject(0).optString("classId");
            }
        }
    }
}
