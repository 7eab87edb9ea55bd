/*
 * Name and photo URL of a parent user read from a JSON object; a null object leaves both null.
 */
package com.cyvorio.fs.modules.detail.beans;

import org.json.JSONObject;

public class ParentUserInfo {

    public String name;
    public String photoUrl;

    public ParentUserInfo(JSONObject obj) {

        if (obj != null) {
            name = obj.optString("name");
            photoUrl = obj.optString("photo");
        }
    }

}
