/*
 * Runs the base BaseObject parsing and looks up the data object, but stores no fields of its own.
 */
package com.cyvorio.fs.modules.detail.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class OnlineDetailNotificationInfo extends BaseObject {


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if(data!=null){

        }

    }
}
