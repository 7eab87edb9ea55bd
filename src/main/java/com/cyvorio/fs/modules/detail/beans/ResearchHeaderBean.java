/*
 * Survey header built from a detail data object. An OnlineBaseHomeSchoolInfo supplies the class,
 * notice content and times, and the optional noticeExtend section supplies the flags and num.
 * totalCount starts at 0 and is summed by OnlineResearchBean from the option counts.
 */
package com.cyvorio.fs.modules.detail.beans;

import com.cyvorio.fs.modules.messages.beans.DetailContentBean;

import org.json.JSONObject;

public class ResearchHeaderBean extends ResearchBaseBean {

    public OnlineBaseHomeSchoolInfo baseInfo;
    public String masterName;
    public String noticeId;

    public String classSignUrl;
    public String className;
    public DetailContentBean content;
    public boolean special;
    public long startTime;
    public long endTime;

    public int num;
    public boolean show;
    /**
     * True when the submit button is hidden once the user has answered.
     */
    public boolean hideAfterSubmit;
    public int totalCount;

    public ResearchHeaderBean(JSONObject data) {
        // With null data, baseInfo stays null along with every copied field.
        if (data != null) {
            baseInfo = new OnlineBaseHomeSchoolInfo(data);
            masterName = baseInfo.masterName;
            noticeId = baseInfo.noticeId;
            className = baseInfo.className;
            classSignUrl = baseInfo.classSignUrl;
            content = baseInfo.content;
            startTime = baseInfo.startTime;
            endTime = baseInfo.endTime;
            className = baseInfo.className;

            JSONObject noticeExtend = data.optJSONObject("noticeExtend");
            if (noticeExtend != null) {
                special = noticeExtend.optInt("type") == 1;
                // num defaults to 0 when absent; OnlineResearchBean copies it onto each option as
                // noticeType.
                num = noticeExtend.optInt("num", 0);
                show = noticeExtend.optInt("show") == 1;
                hideAfterSubmit = noticeExtend.optInt("hideAfterSubmit") == 1;
            }
        }

    }

}
