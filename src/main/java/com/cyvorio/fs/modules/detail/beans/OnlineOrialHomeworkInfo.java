/*
 * Parses a list of oral homework items into list. Two response shapes are accepted: data as an
 * object holding a list array, or data itself as the array. Each element becomes an
 * OrialHomeworkBean, in order.
 */
package com.cyvorio.fs.modules.detail.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.fs.modules.bean.OrialHomeworkBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineOrialHomeworkInfo extends BaseObject {

    public List<OrialHomeworkBean> list = new ArrayList<OrialHomeworkBean>(0);

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");

        OrialHomeworkBean item;
        JSONObject obj;
        if (data != null) {
            JSONArray array = data.optJSONArray("list");
            if (array != null) {

                int size = array.length();
                for (int i = 0; i < size; i++) {
                    obj = array.optJSONObject(i);
                    item = new OrialHomeworkBean(obj);
                    list.add(item);
                }

            }

        } else {
            // Reached whenever data is not an object, which covers a bare array; if neither shape
            // matches, list stays empty.
            JSONArray array = jsonObject.optJSONArray("data");
            if (array != null) {
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    obj = array.optJSONObject(i);
                    item = new OrialHomeworkBean(obj);
                    list.add(item);
                }
            }
        }
    }
}
