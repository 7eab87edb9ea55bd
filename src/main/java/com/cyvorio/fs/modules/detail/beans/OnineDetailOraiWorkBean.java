/*
 * Parses an oral-work notice detail response into flat fields. The shared header fields come from
 * an OnlineBaseHomeSchoolInfo built on the "data" object, and the rest are read from its optional
 * noticeExtend, statisticsInfo and replyInfo sub-objects. When "data" is missing, every field
 * keeps its default: false, 0, null or an empty replyList.
 */
package com.cyvorio.fs.modules.detail.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.fs.modules.messages.beans.DetailContentBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnineDetailOraiWorkBean extends BaseObject {

    public OnlineBaseHomeSchoolInfo homeSchoolInfo;
    public boolean showNotice;
    public boolean multiChoice;
    public boolean hasReply;
    public int replyNum;
    public int maxChoice;
    public String title;
    public String subtitle;
    public String teacherName;
    public long startTime;
    public long endTime;
    public String avatarUrl;
    public DetailContentBean detailContent;
    /**
     * Filled by parse in replyInfo.replyList order; parse appends to it without clearing it first.
     */
    public List<OralWorkCommitParentBean> replyList = new ArrayList<>(0);

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject dataObj = json.optJSONObject("data");
        if (dataObj != null) {
            homeSchoolInfo = new OnlineBaseHomeSchoolInfo(dataObj);
            // Copies some of the info object's fields so callers can read them directly, while
            // homeSchoolInfo keeps the full object.
            maxChoice = homeSchoolInfo.maxChoice;
            detailContent = homeSchoolInfo.detailContent;
            avatarUrl = homeSchoolInfo.avatarUrl;
            title = homeSchoolInfo.title;
            subtitle = homeSchoolInfo.subtitle;
            teacherName = homeSchoolInfo.teacherName;
            startTime = homeSchoolInfo.startTime;
            endTime = homeSchoolInfo.endTime;
            JSONObject extendObject = dataObj.optJSONObject("noticeExtend");
            if (extendObject != null) {
                // Both flags are true only for the integer 1; a missing key reads as 0 and gives
                // false.
                showNotice = extendObject.optInt("show") == 1;
                multiChoice = extendObject.optInt("type") == 1;
            }
            JSONObject statisticsObject = dataObj.optJSONObject("statisticsInfo");
            if (statisticsObject != null) {
                replyNum = statisticsObject.optInt("replyNum");
            }
            JSONObject replyObject = dataObj.optJSONObject("replyInfo");
            if (replyObject != null) {
                hasReply = replyObject.optInt("hasReply") == 1;
                JSONArray list = replyObject.optJSONArray("replyList");
                if (list != null) {
                    int len = list.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = list.optJSONObject(i);
                        OralWorkCommitParentBean bean = new OralWorkCommitParentBean(obj);
                        replyList.add(bean);
                    }
                }
            }
        }
    }

}
