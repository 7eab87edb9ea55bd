/*
 * Parses the get-family-list answer into a list of appellation strings, after the base object's
 * own parse.
 */
package com.cyvorio.fs.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The appellations a parent may pick in a class (爸爸, 妈妈, ...), from get-family-list.
 */
public class OnlineFamilyInfo extends BaseObject implements Serializable {

    public List<String> appellations = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject obj = jsonObject.optJSONObject("data");
        // A missing data object or list leaves appellations empty.
        JSONArray array = obj != null ? obj.optJSONArray("list") : null;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Appended in server order; each item is taken as a string, and a second parse
                // adds to the existing list.
                appellations.add(array.optString(i));
            }
        }
    }
}
