/*
 * Parses the result of joining a class: the class id and name, plus the class's teachers from
 * data.classTeacherList, each kept as a ClassTeacher with a chat username, an avatar URL and a
 * name. A missing teacher list leaves teachers empty.
 */
package com.cyvorio.fs.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ONlineJoinClassResultInfo extends BaseObject implements Serializable {
    public String classId;
    public String className;
    public List<ClassTeacher> teachers;

    public ONlineJoinClassResultInfo() {
        teachers = new ArrayList<>();
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject obj = json.optJSONObject("data");
        classId = obj.optString("classId");
        className = obj.optString("className");
        JSONArray array = obj.optJSONArray("classTeacherList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                ClassTeacher teacher = new ClassTeacher();
                teacher.easemobUsername = object.optString("easemobUsername");
                teacher.headUrl = object.optString("headUrl");
                teacher.name = object.optString("name");
                teachers.add(teacher);
            }
        }
    }

    /**
     * An inner, not static, class, so each ClassTeacher holds a reference to its enclosing result
     * object and is serialized together with it.
     */
    public class ClassTeacher implements Serializable {
        public String easemobUsername;
        public String headUrl;
        public String name;
    }
}
