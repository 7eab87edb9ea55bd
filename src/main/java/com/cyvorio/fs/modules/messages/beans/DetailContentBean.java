/*
 * Parses a notice's content string, which may be JSON or plain text. From JSON it fills the title,
 * subject, audio url and length, and picture urls, then derives a one-line summary from them.
 * Non-JSON input becomes the title unchanged, and the summary stays null.
 */
package com.cyvorio.fs.modules.messages.beans;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailContentBean{
    public String subject;

    public String summary;
    public String title;
    public String audioUrl = null;//发布语音url
    public int audioLength;//语音时间

    public ArrayList<String> picUrls;//发布的图片url


    /**
     * The no-argument constructor fills fixed sample values and leaves subject null.
     */
    public DetailContentBean(){
        summary = "Test";
        title = "Title";

        picUrls = new ArrayList<String>();
        picUrls.add("http://img3.imgtn.bdimg.com/it/u=2200166214,500725521&fm=27&gp=0.jpg");
        audioLength = 10;
        audioUrl = "http:";
    }

    public DetailContentBean(String content) {

        JSONObject jsonObject = null;

        // When content is not a JSON object, the raw string becomes the title; subject, audio,
        // pictures and summary keep their defaults of null or 0.
        try {
            jsonObject = new JSONObject(content);
        } catch (JSONException e) {
            title = content;
            e.printStackTrace();

        }
        if (jsonObject != null) {
            // optString gives "" for a missing key, so title is never null on this path.
            title = jsonObject.optString("text");

            //音频信息可能在audio对象中，也可能直接在顶层
            JSONObject audioInfo = jsonObject.optJSONObject("audio");
            if (audioInfo != null) {
                audioUrl = audioInfo.optString("url");
                audioLength = audioInfo.optInt("length");
            }else{
                // The has() checks keep audioUrl null and audioLength 0 when the top level lacks
                // these keys, because optString would otherwise give "".
                if (jsonObject.has("url")){
                    audioUrl = jsonObject.optString("url");
                }

                if (jsonObject.has("length")){
                    audioLength = jsonObject.optInt("length");
                }
            }

            subject = jsonObject.optString("title");

            JSONArray picJsonArray = jsonObject.optJSONArray("pic");
            // picUrls stays null when there is no pic array, while an empty array gives an empty
            // list.
            if (picJsonArray != null) {
                picUrls = new ArrayList<String>();
                int picLength = picJsonArray.length();
                for (int i = 0; i < picLength; i++) {
                    String picUrl = picJsonArray.optString(i);
                    picUrls.add(picUrl);
                }
            }

            // This must run after title, audio and pictures are parsed, because buildSummary reads
            // all three.
            summary = buildSummary();
        }

    }

    public ArrayList<String> getPicUrls(){
        return picUrls;
    }

    private String buildSummary() {
        String summary = "";

        // A non-empty title wins. Otherwise the summary names the media present: audio and
        // pictures, audio only, or pictures only; with none of them it stays "". For example, an
        // empty title with an audio url and two pictures gives the audio-and-picture message.
        if (TextUtils.isEmpty(title)) {
            if (!TextUtils.isEmpty(audioUrl)) {
                if (picUrls!=null && picUrls.size()>0) {
                    summary = "发布内容为语音和图片，请点击到详情页查看";
                } else {
                    summary = "发布内容为语音，请点击到详情页查看";
                }
            } else if (picUrls!=null && picUrls.size()>0) {
                summary = "发布内容为图片，请点击到详情页查看";
            }
        } else {
            summary = title;
        }


        return summary;
    }


}
