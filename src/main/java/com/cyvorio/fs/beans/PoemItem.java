/*
 * Represents one list row for a multi-type adapter, filled from a JSON object and compared by
 * poemId alone.
 */
package com.cyvorio.fs.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.fs.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.io.Serializable;

import org.json.JSONObject;

public class PoemItem extends BaseObject implements MultiItemEntity, Serializable {
    public String poemId;
    public String poemName;
    public String author;
    public int displayFlag;
    public String coverImg;
    public String videoUrl;
    public String clockInDate;
    public int itemType;
    public int grade;
    public boolean isCheck;

    public PoemItem(JSONObject jsonObject) {
        // Set before the null check, so even an item built from null reports item type 1, with all
        // text fields null.
        itemType = 1;
        if (jsonObject != null) {
            poemId = jsonObject.optString("poemId");
            poemName = jsonObject.optString("poemName");
            author = jsonObject.optString("author");
            coverImg = jsonObject.optString("coverImg");
            videoUrl = jsonObject.optString("videoUrl");
            clockInDate = jsonObject.optString("clockInDate");
            grade = jsonObject.optInt("grade");
            // Only the integer 1 sets isCheck; any other value or a missing key leaves it false.
            isCheck = jsonObject.optInt("isCheck") == 1;
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj != null) {
            if (this == obj) {
                ret = true;
            } else {
                // Two items with the same poemId are equal whatever their other fields hold, and
                // TextUtils.equals also treats two null ids as equal. List methods such as
                // contains, indexOf and remove rely on this.
                if (obj instanceof PoemItem && TextUtils.equals(((PoemItem) obj).poemId, poemId)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
