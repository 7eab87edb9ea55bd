/*
 * Parses a contact response into classes and their members: parse reads data.groupList and builds
 * one ContactGroup per entry, and each group in turn builds one Contact per entry of its list
 * array. Groups and members are appended, in array order, to lists that start empty, so a response
 * without these keys leaves them empty.
 */
package com.cyvorio.fs.modules.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineContact extends BaseObject implements Serializable {

    public List<ContactGroup> groups = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // Nothing is parsed when json is null or has no data key; calling parse twice on one
        // object appends the groups a second time, since the list is not cleared.
        if (json != null && json.has("data")) {
            JSONObject dataObj = json.optJSONObject("data");
            if (dataObj.has("groupList")) {
                JSONArray jsonArray = dataObj.optJSONArray("groupList");
                for (int i = 0; i < jsonArray.length(); i ++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                    ContactGroup contactGroup = new ContactGroup(jsonObject);
                    groups.add(contactGroup);
                }
            }
        }
    }

    public static class ContactGroup {
        public String classId;
        public String signUrl;
        public String className;
        public int memberCount;
        public List<Contact> members = new ArrayList<>();

        public ContactGroup(JSONObject dataObj) {
            classId = dataObj.optString("classId");
            signUrl = dataObj.optString("signUrl");
            className = dataObj.optString("className");
            memberCount = dataObj.optInt("memberCount");
            if (dataObj.has("list")) {
                JSONArray jsonArray = dataObj.optJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i ++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                    Contact contact = new Contact(jsonObject);
                    members.add(contact);
                }
            }
        }
    }

    public static class Contact {
        public String easemobUsername;
        public String headUrl;
        public String userName;
        /**
         * 3 is the default rest status; the parsed value replaces it only when non-zero, and
         * optInt gives 0 for a missing key, so a missing or 0 restStatus stays 3 while a value of
         * 2 becomes 2.
         */
        public int restStatus = 3;

        public Contact(JSONObject jsonObject) {
            easemobUsername = jsonObject.optString("easemobUsername");
            headUrl = jsonObject.optString("headUrl");
            userName = jsonObject.optString("userName");
            if (jsonObject.optInt("restStatus") != 0) {
                restStatus = jsonObject.optInt("restStatus");
            }
        }
    }
}
