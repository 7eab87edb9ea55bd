/*
 * Turns a response whose data field is a JSON array into a list with one ClassInfo per element, in
 * array order.
 */
package com.cyvorio.fs.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询班级信息
 */
public class SearchClassInfo extends BaseObject implements Serializable {
    public List<ClassInfo> classList = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            // data must be an array here, not an object; if it is absent, listArray is null and
            // the loop dereferences it.
            JSONArray listArray = jsonObject.optJSONArray("data");
            for (int i = 0; i < listArray.length(); i++) {
                ClassInfo info = new ClassInfo(listArray.optJSONObject(i));
                classList.add(info);
            }
        }
    }
}
