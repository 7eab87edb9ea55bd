/*
 * Builds a list of grades, each with its class names, from a JSON array, keeping the array's
 * order. Every element is read as an object with a grade string and a classList array.
 */
package com.cyvorio.fs.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GradeModel implements Serializable {
    public List<GradeInfo> grades;

    public GradeModel(JSONArray array) {
        grades = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            GradeInfo info = new GradeInfo(object);
            grades.add(info);
        }
    }

    public static class GradeInfo implements Serializable {

        public String grade;

        public String[] classList;

        public GradeInfo(JSONObject object) {
            grade = object.optString("grade");
            JSONArray array = object.optJSONArray("classList");
            // The array is sized to the JSON array, so index i holds the entry at i; optString
            // turns non-string entries into their text form.
            classList = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                classList[i] = array.optString(i);
            }
        }
    }

}
