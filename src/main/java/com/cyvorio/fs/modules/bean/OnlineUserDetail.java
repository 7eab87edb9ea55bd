/*
 * Parses a user's profile response: parse reads the chat user name, avatar url and name from data,
 * then fills two lists with UserDetailClass entries from the teachClass and joinClass arrays. Both
 * arrays are read the same way, each element becoming one entry in order.
 */
package com.cyvorio.fs.modules.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineUserDetail extends BaseObject implements Serializable {

    public String easemobUsername;
    public String headUrl;
    public String name;

    public List<UserDetailClass> teachClasses = new ArrayList<>();
    public List<UserDetailClass> joinClasses = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // Without a data key every field stays null and both lists stay empty.
        if (json != null && json.has("data")) {
            JSONObject dataObj = json.optJSONObject("data");
            easemobUsername = dataObj.optString("easemobUsername");
            headUrl = dataObj.optString("headUrl");
            name = dataObj.optString("name");
            if (dataObj.has("teachClass")) {
                JSONArray jsonArray = dataObj.optJSONArray("teachClass");
                for (int i = 0; i < jsonArray.length(); i ++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                    UserDetailClass ccc = new UserDetailClass(jsonObject);
                    teachClasses.add(ccc);
                }
            }
            if (dataObj.has("joinClass")) {
                JSONArray jsonArray = dataObj.optJSONArray("joinClass");
                for (int i = 0; i < jsonArray.length(); i ++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                    UserDetailClass ccc = new UserDetailClass(jsonObject);
                    joinClasses.add(ccc);
                }
            }
        }
    }

    public static class UserDetailClass {
        public String className;
        public String signUrl;
        public String subject;

        public UserDetailClass(JSONObject jsonObject) {
            className = jsonObject.optString("className");
            signUrl = jsonObject.optString("signUrl");
            // subject comes from the subject key when present, otherwise from name; for example an
            // entry with only name Math gives subject Math, while an entry that has subject keeps
            // it even if empty.
            if (jsonObject.has("subject")) {
                subject = jsonObject.optString("subject");
            } else {
                subject = jsonObject.optString("name");
            }
        }

        /**
         * The empty constructor leaves every field null.
         */
        public UserDetailClass() {
        }
    }
}
