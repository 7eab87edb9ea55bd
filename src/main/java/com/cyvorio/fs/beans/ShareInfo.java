/*
 * Holds share text in two sets: the base url, title and description, and an exceptWechat variant
 * of each that falls back to the base value when it is empty or absent. parse reads these keys
 * from the response's data object, while the constructor reads them straight from the given
 * object.
 */
package com.cyvorio.fs.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class ShareInfo extends BaseObject implements Serializable{

    public String shareUrl;
    public String exceptWechatShareUrl;//去除微信的链接
    public String shareTitle;
    public String exceptWechatShareTitle;
    public String shareDescription;
    public String exceptWechatShareDescription;//去除微信描述

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject obj = jsonObject.optJSONObject("data");
        shareUrl = obj.optString("shareUrl");
        // Example: shareUrl "a" with no exceptWechatShareUrl key sets both fields to "a"; a
        // non-empty exceptWechatShareUrl "b" is kept as "b".
        exceptWechatShareUrl = TextUtils.isEmpty(obj.optString("exceptWechatShareUrl")) ? shareUrl : obj.optString("exceptWechatShareUrl");
        shareTitle = obj.optString("shareTitle");
        exceptWechatShareTitle = TextUtils.isEmpty(obj.optString("exceptWechatShareTitle")) ? shareTitle : obj.optString("exceptWechatShareTitle");
        shareDescription = obj.optString("shareDescription");
        exceptWechatShareDescription = TextUtils.isEmpty(obj.optString("exceptWechatShareDescription")) ? shareDescription : obj.optString("exceptWechatShareDescription");
    }

    /**
     * A null object leaves every field null; unlike parse, no data wrapper is expected here.
     */
    public ShareInfo(JSONObject object){
        if(object != null){
            shareUrl = object.optString("shareUrl");
            exceptWechatShareUrl = TextUtils.isEmpty(object.optString("exceptWechatShareUrl")) ? shareUrl : object.optString("exceptWechatShareUrl");
            shareTitle = object.optString("shareTitle");
            exceptWechatShareTitle = TextUtils.isEmpty(object.optString("exceptWechatShareTitle")) ? shareTitle : object.optString("exceptWechatShareTitle");
            shareDescription = object.optString("shareDescription");
            exceptWechatShareDescription = TextUtils.isEmpty(object.optString("exceptWechatShareDescription")) ? shareDescription : object.optString("exceptWechatShareDescription");
        }
    }
}
