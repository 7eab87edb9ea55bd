/*
 * Parses a poem's description response into a title, an author and a list of content items from
 * data.poem.models, keeping only items whose type is 1, 2 or 3. getItemByType then finds the first
 * kept item of a given type. ItemInfo also serves as a list row whose view type is its type.
 */
package com.cyvorio.fs.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.fs.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineClockInDescInfo extends BaseObject {

    public String title;
    public String author;
    public List<ItemInfo> items;

    public OnlineClockInDescInfo() {
        items = new ArrayList<>();
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Each level, data, poem and models, is checked with has before use; a missing level
        // leaves title and author null and items empty.
        if (jsonObject.has("data")) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data.has("poem")) {
                JSONObject poem = data.optJSONObject("poem");
                title = poem.optString("title");
                author = poem.optString("author");
                if (poem.has("models")) {
                    JSONArray models = poem.optJSONArray("models");
                    for (int i = 0; i < models.length(); i++) {
                        ItemInfo itemInfo = new ItemInfo(models.optJSONObject(i));
                        // Other types are dropped here, so getItemType only ever returns 1, 2 or 3
                        // for items in the list.
                        if (itemInfo.isSupportedType()) {
                            items.add(itemInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans items in response order and returns the first one with that type, or null when none
     * matches.
     */
    public ItemInfo getItemByType(int type) {
        for (int i = 0; i < items.size(); i++) {
            if (type == items.get(i).type) {
                return items.get(i);
            }
        }
        return null;
    }

    public static class ItemInfo implements MultiItemEntity, Serializable {
        public int type;

        public String title;

        public String text;

        public String author;

        public String coverImage;

        public String authorImage;

        public String audioUrl;

        public String videoUrl;

        public int mediaType;

        public ItemInfo(JSONObject jsonObject) {
            title = jsonObject.optString("title");
            text = jsonObject.optString("text");
            author = jsonObject.optString("author");
            // Keys inside each model use snake_case, unlike the camelCase keys elsewhere in the
            // response.
            coverImage = jsonObject.optString("cover_image");
            authorImage = jsonObject.optString("author_image");
            videoUrl = jsonObject.optString("video_url");
            audioUrl = jsonObject.optString("audio_url");
            // mediaType is read separately from type and plays no part in the type filter.
            mediaType = jsonObject.optInt("media_type");
            type = jsonObject.optInt("type");
        }

        public boolean isSupportedType() {
            return type == 1
                    || type == 2
                    || type == 3;
        }

        @Override
        public int getItemType() {
            return type;
        }
    }

}
