/*
 * Parses the online config response, a "data" array of items tagged by key, keeping the chat login
 * settings and a voice version number. The nested classes each read one item's inner object; parse
 * builds ConfigHuanxin but not ConfigWechat.
 */
package com.cyvorio.fs.services.config;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineConfigInfo extends BaseObject {

    /**
     * Not touched by parse, so it stays true.
     */
    public boolean enabled = true;

    public ConfigHuanxin huanxinConfig;

    /**
     * Stays 0 when no voiceMobileVersion item is present.
     */
    public int voiceMobileVersion;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONArray array = jsonObject.optJSONArray("data");
        if (array != null && array.length() != 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonItem = array.optJSONObject(i);
                if (jsonItem != null) {
                    // Items are matched by key; if a key repeats, the later item wins.
                    String key = jsonItem.optString("key");
                    if ("easemobConfig".equals(key)) {
                        huanxinConfig = new ConfigHuanxin(jsonItem);
                    }
                    if (TextUtils.equals("voiceMobileVersion", key)) {
                        voiceMobileVersion = jsonItem.optInt("value");
                    }
                }
            }
        }

    }

    /**
     * Chat registration state and credentials, read from the item's "easemobInfo" object; all
     * three fields keep their defaults when that object is missing.
     */
    public static final class ConfigHuanxin {
        public boolean registered = false;

        public String username;
        public String password;

        public ConfigHuanxin(JSONObject jsonItem) {

            if (jsonItem != null) {
                JSONObject value = jsonItem.optJSONObject("easemobInfo");

                if (value != null) {
                    this.registered = value.optBoolean("easemobRegisterStatus");
                    this.username = value.optString("easemobUsername");
                    this.password = value.optString("easemobPassword");
                }
            }

        }
    }
    //微信分享配置相关
    public static final class ConfigWechat {
        /**
         * 通用微信分享配置
         */
        public boolean canShare = true;
        public boolean canShareMiniProgram = true;

        public ConfigWechat(JSONObject jsonItem) {

            if (jsonItem != null) {
                JSONObject value = jsonItem.optJSONObject("value");

                if (value != null) {
                    // When the value object is present, canShare is true only if its canShare is
                    // 1. canShareMiniProgram stays true unless its key is present.
                    this.canShare = value.optInt("canShare") == 1;
                    if (value.has("canShareMiniProgram")) {
                        this.canShareMiniProgram = value.optInt("canShareMiniProgram") == 1;
                    }
                }
            }

        }
    }
}
