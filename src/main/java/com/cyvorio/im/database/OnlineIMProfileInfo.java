/*
 * Parses a server reply that lists user profiles into a map keyed by chat user name. After the
 * base class parse, it walks data.userInfoList and turns each entry into an IMProfile, mapping
 * easemobUsername, userId, name and headPhoto onto the profile's fields.
 */
package com.cyvorio.im.database;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineIMProfileInfo extends BaseObject implements Serializable {

    /**
     * Starts empty and is filled only by parse; a later entry with the same user name replaces an
     * earlier one.
     */
    public Map<String,IMProfile> profiles = new HashMap<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // A reply without a "data" object makes jsonData null and carries no profiles.
        JSONObject jsonData = jsonObject.optJSONObject("data");
        if (jsonData == null) {
            return;
        }
        JSONArray jsonUserInfoList = jsonData.optJSONArray("userInfoList");
        if (jsonUserInfoList != null) {
            for (int i = 0; i < jsonUserInfoList.length(); i++) {
                JSONObject jsonUserInfo = jsonUserInfoList.optJSONObject(i);
                // optString returns an empty string for an absent field, not null.
                String easemobUsename = jsonUserInfo.optString("easemobUsername");
                String userId = jsonUserInfo.optString("userId");
                String nickname = jsonUserInfo.optString("name");
                String photoUrl = jsonUserInfo.optString("headPhoto");
                IMProfile imProfile = new IMProfile();
                imProfile.photoUrl = photoUrl;
                imProfile.userId = userId;
                imProfile.username = easemobUsename;
                imProfile.nickname = nickname;
                profiles.put(easemobUsename, imProfile);
            }
        }
    }
}
