/*
 * Parses a notice detail response, building an OnlineBaseHomeSchoolInfo from the data object and
 * reading its hasReply flag, where 1 means true. If there is no data object, info stays null.
 */
package com.cyvorio.fs.modules.detail.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineDetailNotice extends BaseObject {

    public OnlineBaseHomeSchoolInfo info;
    public boolean hasReply;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            info = new OnlineBaseHomeSchoolInfo(data);
            hasReply = data.optInt("hasReply") == 1;
        }

    }

}
