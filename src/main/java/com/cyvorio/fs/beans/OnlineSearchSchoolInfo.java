/*
 * Turns a city's school list answer into PinyinIndexModel entries in server order, each with an
 * id, a name and a pinyin sort key.
 */
package com.cyvorio.fs.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The schools of one city: data{schoolList:[{id, name, pinyin}]}.
 */
public class OnlineSearchSchoolInfo extends BaseObject {
    public List<PinyinIndexModel> schoolList = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // A null answer, a missing data object or a missing schoolList leaves the list empty.
        JSONObject data = jsonObject == null ? null : jsonObject.optJSONObject("data");
        JSONArray array = data == null ? null : data.optJSONArray("schoolList");
        if (array == null) {
            return;
        }
        // Each call appends; the list is not cleared first.
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // A missing id or name becomes "", and a school without pinyin sorts under its name,
            // so {name: "X"} gets pinyin "X".
            PinyinIndexModel model = new PinyinIndexModel(item.optString("id"), item.optString("name"));
            // The pinyin must not be null: the loader sorts by it.
            model.setPinyin(item.optString("pinyin", item.optString("name")));
            schoolList.add(model);
        }
    }
}
