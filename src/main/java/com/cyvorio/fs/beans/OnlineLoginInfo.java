/*
 * Handles a login response by turning its data object back into text and handing that to the
 * UserItem string constructor, so userItem also keeps the text as rawJson.
 */
package com.cyvorio.fs.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineLoginInfo extends BaseObject implements Serializable{
    public UserItem userItem;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            try {
                JSONObject userObj = jsonObject.optJSONObject("data");
                this.userItem = new UserItem(userObj.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
