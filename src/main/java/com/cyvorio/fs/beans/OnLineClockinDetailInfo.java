/*
 * Parses a clock-in task's detail response: class and author info, start and end times, day
 * counts, whether the user can clock in, rich content, share data, a per-day result list and the
 * poems of the task. Every field is read from the data object. content and shareInfo are
 * constructed on each parse even when their keys are missing, while dayList and poems are replaced
 * only when their arrays exist.
 */
package com.cyvorio.fs.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.fs.modules.messages.beans.DetailContentBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnLineClockinDetailInfo extends BaseObject implements Serializable {

    public String classId;

    public String classUrl;

    public String className;

    public String authorName;

    public long startTime;

    public long endTime;

    public int leftDays;

    public int days;

    public int userNum;

    public String currentTime;

    public int taskStatus;

    // 诗歌id
    public String currentPoemId;

    public ArrayList<PoemItem> poems;

    /**
     * Stays null until a response with dayListInfo is parsed, unlike poems, which starts as an
     * empty list.
     */
    public List<ClickTaskResultItemBean> dayList;

    public boolean canClock;

    public int userNoticeRole;

    public DetailContentBean content;

    public ShareInfo shareInfo;

    public OnLineClockinDetailInfo() {
        poems = new ArrayList<>();
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            JSONObject objData = jsonObject.optJSONObject("data");
            classId = objData.optString("classId");
            classUrl = objData.optString("classUrl");
            className = objData.optString("className");
            authorName = objData.optString("authorName");
            currentTime = objData.optString("currentTime");
            startTime = objData.optLong("startTime");
            endTime = objData.optLong("endTime");
            leftDays = objData.optInt("leftDays");
            days = objData.optInt("days");
            userNum = objData.optInt("userNum");
            userNoticeRole = objData.optInt("userNoticeRole");
            // canClock is true only when the value is exactly 1.
            canClock = objData.optInt("canClock") == 1;
            taskStatus = objData.optInt("taskStatus");
            // content is passed as a string, so a missing key gives DetailContentBean an empty
            // string.
            content = new DetailContentBean(objData.optString("content"));
            // optJSONObject gives null for a missing shareInfo, and that null is what ShareInfo's
            // constructor receives.
            shareInfo = new ShareInfo(objData.optJSONObject("shareInfo"));
            JSONArray array = objData.optJSONArray("dayListInfo");
            if (array != null) {
                dayList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    ClickTaskResultItemBean resultItemBean = new ClickTaskResultItemBean(item);
                    dayList.add(resultItemBean);
                }
            }
            JSONObject objPoemInfo = objData.optJSONObject("poemInfo");
            if (objPoemInfo != null) {
                JSONArray listPoems = objPoemInfo.optJSONArray("poemList");
                if (listPoems != null) {
                    // A fresh list replaces the one from the constructor, so a repeat parse does
                    // not duplicate poems.
                    poems = new ArrayList<>();
                    for (int i = 0; i < listPoems.length(); i++) {
                        PoemItem poem = new PoemItem(listPoems.optJSONObject(i));
                        poems.add(poem);
                    }
                }
                // currentPoemId is read whenever poemInfo exists, even when it has no poemList.
                currentPoemId = objPoemInfo.optString("currentPoemId");
            }
        }
    }
}
