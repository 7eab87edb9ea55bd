/*
 * Holds one class's summary, filled from JSON either by the JSONObject constructor, used for
 * entries inside a list, or by parse, used for a whole response. parse unwraps a data object if
 * present, and it reads userName and cleans family, which the constructor does not. The
 * constructor tolerates a null object. isSelected, rank, extraInfo and title are not read from
 * JSON by either path.
 */
package com.cyvorio.fs.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.fs.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.io.Serializable;

import org.json.JSONObject;

public class ClassInfo extends BaseObject implements MultiItemEntity, Serializable {
    public String signUrl;
    public String className;
    public int classCode;
    public int classId;
    public String schoolName;
    public int teacherCount;
    public int memberCount;
    public boolean isSelected;
    public int roleType;
    public int isJoin;
    public String teacherName;
    public String roleTypeName;
    public String grade;
    public String gradeClass;
    public boolean hideMobile;
    public String family;
    public String userName;
    public int rank;
    public String extraInfo;
    // Heading shown above this row in a class list; not sent by the server.
    public String title;

    public ClassInfo() {

    }

    /**
     * Unlike parse, leaves userName unset and keeps family as received, including the literal text
     * "null".
     */
    public ClassInfo(JSONObject json) {
        if (json != null) {
            signUrl = json.optString("signUrl");
            className = json.optString("className");
            classCode = json.optInt("classCode");
            classId = json.optInt("classId");
            teacherCount = json.optInt("teacherCount");
            memberCount = json.optInt("memberCount");
            teacherName = json.optString("teacherName");
            roleType = json.optInt("roleType");
            isJoin = json.optInt("isJoin");
            schoolName = json.optString("schoolName");
            roleTypeName = json.optString("roleTypeName");
            grade = json.optString("grade");
            gradeClass = json.optString("gradeClass");
            // hideMobile is true only when the value is exactly 1.
            hideMobile = json.optInt("hideMobile") == 1;

            family = json.optString("family");
        }
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // Accepts either a wrapped response with data or the class object itself; the local json
        // is replaced, so all later reads come from the inner object.
        if (json.has("data")) {
            json = json.optJSONObject("data");
        }
        signUrl = json.optString("signUrl");
        className = json.optString("className");
        classCode = json.optInt("classCode");
        classId = json.optInt("classId");
        teacherCount = json.optInt("teacherCount");
        memberCount = json.optInt("memberCount");
        teacherName = json.optString("teacherName");
        roleType = json.optInt("roleType");
        schoolName = json.optString("schoolName");
        roleTypeName = json.optString("roleTypeName");
        grade = json.optString("grade");
        gradeClass = json.optString("gradeClass");
        hideMobile = json.optInt("hideMobile") == 1;
        userName = json.optString("userName");
        isJoin = json.optInt("isJoin");


        family = json.optString("family");
        // An empty family, or the literal text "null", becomes an empty string.
        if (TextUtils.isEmpty(family) || family.equalsIgnoreCase("null")) {
            family = "";
        }
    }

    @Override
    public int getItemType() {
        // Every class uses one row type.
        return 0;
    }
}
