/*
 * Collects the strings of data.mobileList in order; a missing data object or array leaves
 * mobileList empty.
 */
package com.cyvorio.fs.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineServicePhoneInfo extends BaseObject {
    public ArrayList<String> mobileList = new ArrayList<String>(0);

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObj = jsonObject.optJSONObject("data");

        if (dataObj != null) {
            JSONArray jsonArray = dataObj.optJSONArray("mobileList");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Appends without clearing, so repeated parse calls accumulate entries.
                    mobileList.add(jsonArray.optString(i));
                }
            }
        }
    }
}
