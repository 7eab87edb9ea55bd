/*
 * Holds one day's clock-in count from a JSON object: the day number comes from the key witchDay
 * and the count from clockInUserNum. A null object leaves both at zero and date null.
 */
package com.cyvorio.fs.beans;

import java.io.Serializable;

import org.json.JSONObject;

public class ClickTaskResultItemBean implements Serializable {

    public int day;

    public int clockInUserCount;

    public String date;

    public ClickTaskResultItemBean(JSONObject jsonObject) {
        if (jsonObject != null) {
            day = jsonObject.optInt("witchDay");
            date = jsonObject.optString("date");
            clockInUserCount = jsonObject.optInt("clockInUserNum");
        }

    }


}
