/*
 * Turns one oral-homework list entry into display fields: the entry's work value is itself a JSON
 * string, parsed a second time for text, audio and pictures. A null entry or a work value that
 * does not parse leaves those fields at their defaults.
 */
package com.cyvorio.fs.modules.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 口算作业详情列表条目item数据bean
 */
public class OrialHomeworkBean {
    public String name;
    public boolean selected = false;
    public boolean repaired;

    public String text;//文本内容

    public String firstPicUrl;
    public int picCount;
    private List<String> picUrls;

    public int duration;//时间

    public String audioUrl = null;//语音地址
    public int audioLength;//语音长度

    public OrialHomeworkBean(JSONObject jsonObject) {
        if (jsonObject != null) {
            name = jsonObject.optString("name");
            // Only repair equal to 1 counts as repaired; 0, 2 or a missing key give false.
            repaired = jsonObject.optInt("repair") == 1 ? true : false;
            String content = jsonObject.optString("work");
            //解析content
            JSONObject object = null;
            // When work is not a JSON object the exception is printed rather than thrown, object
            // stays null and the content fields are skipped.
            try {
                object = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (object != null) {
                text = object.optString("text");
                JSONObject jsonAudio = object.optJSONObject("audio");
                if (jsonAudio != null) {
                    audioUrl = jsonAudio.optString("url");
                    audioLength = jsonAudio.optInt("length");
                }
                JSONArray picArray = object.optJSONArray("pic");
                if (picArray != null) {
                    picUrls = new ArrayList<>();
                    // picCount is the array length and firstPicUrl its element 0, so an empty pic
                    // array gives a count of 0 and leaves firstPicUrl null.
                    picCount = picArray.length();
                    for (int i = 0, length = picCount; i < length; i++) {
                        String picUrl = picArray.optString(i);
                        if (i == 0) {
                            firstPicUrl = picUrl;
                        }
                        picUrls.add(picUrl);
                    }
                }
            }
        }
    }

    public List<String> getPicList() {
        // Entries without a pic array get a new empty list; otherwise the internal list itself is
        // returned.
        return picUrls == null ? new ArrayList<String>(0) : picUrls;
    }

}
