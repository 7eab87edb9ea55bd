/*
 * Parses an oral homework detail response. The data object is read once into an
 * OnlineBaseHomeSchoolInfo, whose role, content, notice id, class and time fields are copied onto
 * top-level fields. The optional noticeExtend, statisticsInfo and replyInfo sections then fill the
 * flags, the reply count and the replies list. A section that is absent leaves its fields at their
 * Java defaults.
 */
package com.cyvorio.fs.modules.detail.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.fs.modules.messages.beans.DetailContentBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnineDetailOralWork extends BaseObject {

    public int state;

    public OnlineBaseHomeSchoolInfo baseInfo;

    /**
     * Starts empty and is only ever appended to, so calling parse twice on one object accumulates
     * replies.
     */
    public List<OralWorkCommitParentBean> replies = new ArrayList<OralWorkCommitParentBean>(0);

    public int userRole;
    public DetailContentBean content;
    public String noticeId;

    public String classSignUrl;
    public String className;
    public String masterName;
    public long startTime;
    public long endTime;

    public boolean noticeShow;
    public int noticeType;
    public int replyCount;
    public boolean hasReply;
    /**
     * True when late submission (补交) is turned off for this homework.
     */
    public boolean makeUpDisabled;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            state = data.optInt("state");
            baseInfo = new OnlineBaseHomeSchoolInfo(data);
            // These copies share references with baseInfo, so content here is the same
            // DetailContentBean object as baseInfo.content.
            userRole = baseInfo.userNoticeRole;
            content = baseInfo.content;
            noticeId = baseInfo.noticeId;
            classSignUrl = baseInfo.classSignUrl;
            className = baseInfo.className;
            masterName = baseInfo.masterName;
            startTime = baseInfo.startTime;
            endTime = baseInfo.endTime;
            // Flags arrive as integers where 1 means true; a missing key reads as 0 and so becomes
            // false.
            JSONObject noticeExtend = data.optJSONObject("noticeExtend");
            if (noticeExtend != null) {
                noticeShow = noticeExtend.optInt("show") == 1;
                noticeType = noticeExtend.optInt("type");
                makeUpDisabled = noticeExtend.optInt("makeUpDisabled") == 1;
            }

            JSONObject statistics = data.optJSONObject("statisticsInfo");
            if (statistics != null) {
                replyCount = statistics.optInt("replyNum");
            }
            JSONObject replyInfo = data.optJSONObject("replyInfo");
            if (replyInfo != null) {
                hasReply = replyInfo.optInt("hasReply") == 1;
                JSONArray replyList = replyInfo.optJSONArray("replyList");
                if (replyList != null) {
                    OralWorkCommitParentBean item;
                    JSONObject obj;
                    int size = replyList.length();
                    for (int i = 0; i < size; i++) {
                        // A null element still yields a bean, with null fields, because the
                        // OralWorkCommitParentBean constructor skips a null object.
                        obj = replyList.optJSONObject(i);
                        item = new OralWorkCommitParentBean(obj);
                        replies.add(item);
                    }
                }
            }
        }

    }
}
