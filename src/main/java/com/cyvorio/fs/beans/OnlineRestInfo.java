/*
 * Holds rest settings read either from a response, via parse and its data object, or from a JSON
 * string whose top level carries the same keys, via the String constructor; both routes share
 * parseRest.
 */
package com.cyvorio.fs.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存信息的bean
 */
public class OnlineRestInfo extends BaseObject implements Serializable {
    public int restSet;
    public int holidayRest;
    public String beginTime;
    public String endTime;
    public String data;

    public OnlineRestInfo() {
    }

    public OnlineRestInfo(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            parseRest(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObj = jsonObject.optJSONObject("data");
        // Also keeps the data value as text; for an object this is its JSON form, which the String
        // constructor can read back.
        data = jsonObject.optString("data");
        parseRest(dataObj);
    }

    private void parseRest(JSONObject dataObj) {
        if (dataObj != null) {
            // An absent restSet or holidayRest defaults to 2, not 0.
            restSet = dataObj.optInt("restSet", 2);
            holidayRest = dataObj.optInt("holidayRest", 2);
            beginTime = dataObj.optString("beginTime");
            // Times longer than five characters are cut to their first five, e.g. "08:30:00"
            // becomes "08:30"; shorter strings are kept as they are.
            if (beginTime.length() > 5) {
                beginTime = beginTime.substring(0, 5);
            }
            endTime = dataObj.optString("endTime");
            if (endTime.length() > 5) {
                endTime = endTime.substring(0, 5);
            }
        }
    }
}
