/*
 * Reads the teacher's invite code and the share URL, title and text for it from the data object of
 * a response; a null response leaves all four fields null.
 */
package com.cyvorio.fs.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class OnLineTeachInviteCodeInfo extends BaseObject implements Serializable {


    public String myCode;
    public String shareUrl;
    public String shareTitle;
    public String shareContent;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            JSONObject json = jsonObject.optJSONObject("data");
            myCode = json.optString("myCode");
            shareUrl = json.optString("shareUrl");
            shareTitle = json.optString("shareTitle");
            shareContent = json.optString("shareContent");
        }
    }
}
