/*
 * One survey option parsed from a JSON object, with its text, title, image, vote count, percentage
 * and the users who chose it. The fields viewType, noticeType, isShow, endTime, answered and
 * chosen are set afterwards by OnlineResearchBean from the header and result data.
 */
package com.cyvorio.fs.modules.detail.beans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <b>功能描述：</b>调研问卷选项. <br/>
 */
public class ResearchOptionBean extends ResearchBaseBean {

    public String option;
    public String title;
    public String imageUrl;
    public boolean chosen = false;
    public int num;
    public int noticeType;
    public boolean isShow;
    public boolean answered = false;
    public long endTime;
    public int percent;
    public List<ParentUserInfo> users;

    public ResearchOptionBean(JSONObject obj) {
        super();
        // Starts as the parent answer row until OnlineResearchBean decides otherwise.
        viewType = 0;// 默认家长
        if (obj != null) {
            option = obj.optString("option");
            title = obj.optString("title");
            imageUrl = obj.optString("img");
            num = obj.optInt("num");
            percent = obj.optInt("percent");
            JSONArray array = obj.optJSONArray("userList");
            // users stays null, not empty, when userList is absent or obj is null, so readers have
            // to check for null.
            if (array != null) {
                int size = array.length();
                users = new ArrayList<ParentUserInfo>();
                for (int i = 0; i < size; i++) {
                    JSONObject object = array.optJSONObject(i);
                    ParentUserInfo item = new ParentUserInfo(object);
                    users.add(item);
                }
            }
        }

    }
}
