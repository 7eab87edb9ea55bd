/*
 * Turns a response's data object into a content string plus a list of templates for a multi-type
 * list adapter. When templateList is present, one blank Template of item type 0 is added first,
 * then one Template of item type 1 per array element, so N elements give N+1 entries.
 */
package com.cyvorio.fs.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.fs.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineClockInTask extends BaseObject {
    public String content;
    public List<Template> templateList = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject.has("data")) {
            JSONObject data = jsonObject.optJSONObject("data");
            content = data.optString("content");

            if (data.has("templateList")) {
                JSONArray jsonArray = data.optJSONArray("templateList");
                // The blank entry keeps its default itemType 0 and sits at index 0, ahead of every
                // parsed template; an empty array still yields this one entry.
                templateList.add(new Template());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    Template template = new Template(obj);
                    templateList.add(template);
                }
            }
        }

    }

    public static class Template implements MultiItemEntity, Serializable {
        public String id;
        public String title;
        public String picUrl;
        public String content;
        public int itemType = 0;

        public Template() {

        }

        public Template(JSONObject obj) {
            id = obj.optString("id");
            title = obj.optString("title");
            picUrl = obj.optString("picUrl");
            content = obj.optString("content");
            itemType = 1;
        }

        @Override
        public int getItemType() {
            return itemType;
        }
    }
}
