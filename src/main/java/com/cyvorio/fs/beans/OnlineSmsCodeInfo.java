/*
 * Reads lastTime, currentTime and a mobileCode field from the data object, splitting a
 * comma-separated code into a first and a second part.
 */
package com.cyvorio.fs.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineSmsCodeInfo extends BaseObject {
    public int lastTime;
    public long currentTime;
    public String mobileCode;
    public String secondCode;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObj = jsonObject.optJSONObject("data");
        lastTime = dataObj.optInt("lastTime");
        currentTime = dataObj.optLong("currentTime");
        String code = dataObj.optString("mobileCode");
        if (!TextUtils.isEmpty(code)) {
            // For "123,456" this gives mobileCode "123" and secondCode "456"; "123," splits to one
            // element, so neither field is set, and any parts after the second are dropped.
            if (code.contains(",")) {
                String[] codes = code.split(",");
                if (codes != null && codes.length >= 2) {
                    mobileCode = codes[0];
                    secondCode = codes[1];
                }
            } else {
                mobileCode = code;
            }
        }
    }
}
