/*
 * Holds a user's profile, filled either from a bare JSON string through the constructor or from a
 * response's data object through parse. Only the string constructor records rawJson, so getRawJson
 * returns the source text after the first route and an empty string after the second.
 */
package com.cyvorio.fs.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserItem extends BaseObject implements Serializable {

    public String uid;
    public String userId;
    public String mobile;
    public String name;
    /**
     * headUrl and token start as empty strings only for the no-argument constructor; the other two
     * paths overwrite them with optString results, which are also empty when the key is missing.
     */
    public String headUrl = "";
    public int userType;

    public String schoolId;
    public String teacherSubjectId;
    public String token = "";
    public String rawJson;
    public boolean hasInitPassword;

    public UserItem() {

    }

    public UserItem(String json) throws JSONException {
        // The JSONObject is built before any field is set, so malformed text throws JSONException
        // out of the constructor before any field is assigned.
        JSONObject obj = new JSONObject(json);
        rawJson = json;
        uid = obj.optString("uid");
        userId = obj.optString("userId");
        mobile = obj.optString("mobile");
        name = obj.optString("name");
        headUrl = obj.optString("headUrl");
        userType = obj.optInt("userType");
        schoolId = obj.optString("schoolId");
        teacherSubjectId = obj.optString("teacherSubjectId");
        token = obj.optString("token");
        hasInitPassword = obj.optInt("hasInitPassword") == 1;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            JSONObject userObj = jsonObject.optJSONObject("data");
            uid = userObj.optString("uid");
            userId = userObj.optString("userId");
            mobile = userObj.optString("mobile");
            name = userObj.optString("name");
            headUrl = userObj.optString("headUrl");
            userType = userObj.optInt("userType");
            schoolId = userObj.optString("schoolId");
            teacherSubjectId = userObj.optString("teacherSubjectId");
            hasInitPassword = userObj.optInt("hasInitPassword") == 1;
            token = userObj.optString("token");
        }
    }

    public String getRawJson() {
        return rawJson != null ? rawJson.toString() : "";
    }
}
