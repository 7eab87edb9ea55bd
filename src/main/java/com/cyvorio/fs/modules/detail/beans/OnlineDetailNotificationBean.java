/*
 * Parses a notification detail response: the "data" object becomes an OnlineBaseHomeSchoolInfo,
 * and hasReply is true only when its hasReply value is 1.
 */
package com.cyvorio.fs.modules.detail.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineDetailNotificationBean extends BaseObject {
    public OnlineBaseHomeSchoolInfo homeSchoolInfo;
    public boolean hasReply;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject jsonObject = json.optJSONObject("data");
        if (jsonObject != null) {
            homeSchoolInfo = new OnlineBaseHomeSchoolInfo(jsonObject);
            hasReply = jsonObject.optInt("hasReply") == 1;
        }
    }
}
