/*
 * Adds school name, teacher code and an invite flag to UserItem's parsing, read from the
 * response's data object after UserItem.parse runs.
 */
package com.cyvorio.fs.beans;

import org.json.JSONObject;

public class OnLineUserItemInfo extends UserItem {

    public String schoolName;

    public String teacherCode;

    public boolean isInvited;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            JSONObject json = jsonObject.optJSONObject("data");
            schoolName = json.optString("schoolName");
            teacherCode = json.optString("teacherCode");
            // isInvited is true only when the value is exactly 1.
            isInvited = json.optInt("isInvited") == 1;
        }
    }
}
