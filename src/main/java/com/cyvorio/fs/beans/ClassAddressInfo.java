/*
 * Turns a class contact-list response into one flat list for a list view. For each group in
 * data.list it adds a header entry and then one entry per member. parse reads roleType once from
 * data and stamps it on every header and member, along with the group's name. AddressMemberInfo
 * serves as both the header, with isGroupHeader true and groupSize set, and the member row built
 * from JSON.
 */
package com.cyvorio.fs.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.fs.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级的通讯录
 */
public class ClassAddressInfo extends BaseObject implements Serializable {

    /**
     * Headers and members interleave in response order. For example, group A with 2 members and
     * group B with none yield A-header, A1, A2, B-header.
     */
    public List<AddressMemberInfo> members;

    public ClassAddressInfo() {
        members = new ArrayList<AddressMemberInfo>();
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json != null) {
            JSONObject data = json.optJSONObject("data");
            // roleType comes from the top of data, not from each group, so every entry shares one
            // value.
            int roleType = data.optInt("roleType");
            JSONArray array = data.optJSONArray("list");

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                addGroup(roleType, object);
            }

        }
    }

    private void addGroup(int roleType, JSONObject object) {
        String groupName = object.optString("name");
        JSONArray array = object.optJSONArray("list");

        AddressMemberInfo header = new AddressMemberInfo();
        header.isGroupHeader = true;
        header.groupName = groupName;
        header.groupRoleType = roleType;
        // groupSize is the group's member count, so a header can show it before its rows.
        header.groupSize = array.length();
        this.members.add(header);

        // An empty group still keeps its header, added above, and adds no member rows.
        if (array.length() == 0) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            AddressMemberInfo item = new AddressMemberInfo(array.optJSONObject(i));
            item.groupRoleType = roleType;
            item.groupName = groupName;
            this.members.add(item);
        }
    }

    public static class AddressMemberInfo implements MultiItemEntity, Serializable {

        public String userId;

        public String userPhoto;

        public String userName;

        public int roleType;

        public String family;

        public int userType;

        public String subjectName;

        public String userFullName;

        /**
         * 3 is the value kept when the server sends no restStatus or sends 0.
         */
        public int restStatus = 3;

        public boolean isGroupHeader;

        public String groupName;

        public int groupSize;

        public int groupRoleType;

        public String easemobUsername;

        public boolean canChat;

        public int itemIndex;

        // The class this roster entry belongs to; set by the roster screen, not sent per member.
        public int classId;

        /**
         * Used for group headers; no JSON is read, and restStatus starts at 3 as in the field
         * initializer.
         */
        public AddressMemberInfo() {
            isGroupHeader = false;
            restStatus = 3;
        }

        public AddressMemberInfo(JSONObject json) {
            isGroupHeader = false;
            restStatus = 3;
            userId = json.optString("userId");
            userPhoto = json.optString("userPhoto");
            userName = json.optString("userName");
            family = json.optString("family");
            // A missing family, or the literal text "null", becomes an empty string.
            if (TextUtils.isEmpty(family) || family.equalsIgnoreCase("null")) {
                family = "";
            }
            roleType = json.optInt("roleType");
            subjectName = json.optString("subjectName");
            userType = json.optInt("userType");
            userFullName = json.optString("userFullName");
            easemobUsername = json.optString("easemobUsername");
            // Only the integer 1 enables chat; any other value or a missing key gives false.
            canChat = json.optInt("canChat") == 1;
            // A 0 or missing restStatus keeps the default 3.
            if (json.optInt("restStatus") != 0) {
                restStatus = json.optInt("restStatus");
            }
        }

        @Override
        public int getItemType() {
            // Every entry, header or member, reports view type 0.
            return 0;
        }
    }
}
