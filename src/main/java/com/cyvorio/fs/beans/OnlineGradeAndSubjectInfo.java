/*
 * Splits a response's data object into a GradeModel built from its list array and a plain list of
 * subject strings, one per element of the subject array, in order.
 */
package com.cyvorio.fs.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineGradeAndSubjectInfo extends BaseObject implements Serializable {

    public GradeModel gradeModel;

    public List<String> subjects = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject obj = jsonObject.optJSONObject("data");
        JSONArray grades = obj.optJSONArray("list");
        gradeModel = new GradeModel(grades);

        // Both data and subject must be present, since parse dereferences them directly.
        JSONArray subArray = obj.optJSONArray("subject");
        for (int i = 0; i < subArray.length(); i++) {
            subjects.add(subArray.optString(i));
        }
    }
}
