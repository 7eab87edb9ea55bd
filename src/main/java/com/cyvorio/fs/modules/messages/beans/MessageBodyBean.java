/*
 * Builds one notice row from a server JSON object. It copies sender, class, text, role, counts and
 * state, converts second timestamps to milliseconds, formats the display times, and builds the
 * read-count text and clock-in info. Depending on the notice type, it parses the subtitle or text
 * into a DetailContentBean and, for research notices, joins the options into a summary.
 * normalizeState can later override the state for parents.
 */
package com.cyvorio.fs.modules.messages.beans;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.cyvorio.fs.modules.detail.beans.ResearchOptionBean;
import com.cyvorio.fs.xutils.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBodyBean extends MessageBean{
    public String timeText;
    public String sectionDate;//通知分类日期标签
    public long startTime;//开始时间
    public long endTime;//截止时间

    public String senderId;
    public String toClassId;//接收课程的id
    public String className;
    public String teacherName;
    public String text;//通知内容

    public int noticeType;//通知类型

    public int userNoticeRole;//自己在此通知中的角色：1老师 2 班主任 3家长

    public int state;//通知状态
    public int totalCount;//接受通知的人数
    public int readCount;//已阅读的人数
    public SpannableStringBuilder readStatusText;
    public boolean hasUpdate;//通知是否更新

    public int noticeSubmitState;//提交状态

    public DetailContentBean detail ;

    public ClockIn clockIn;

    public String researchSummary;//调研概要

    /**
     * Role 3 is the parent role, as the userNoticeRole field records. Call this after
     * construction, because the constructor sets state from JSON and would otherwise overwrite the
     * forced 2.
     */
    public void normalizeState() {
        //当是家长的时候
        if (userNoticeRole == 3){
            state = 2;
        }
    }

    public MessageBodyBean(JSONObject jsonObject) {
        // type is set even when the JSON object is null, which leaves every other field at its
        // default.
        type = 1;
        if (jsonObject != null) {
            id = jsonObject.optString("id");
            noticeType = jsonObject.optInt("type");
            senderId = jsonObject.optString("fromUserId");
            teacherName = jsonObject.optString("teacherName");
            // optString yields "" when the key is missing, so an absent name gets the fixed
            // default.
            if (TextUtils.isEmpty(teacherName)){
                teacherName = "示例班级老师" ;
            }
            className = jsonObject.optString("className");
            toClassId = jsonObject.optString("toClassId");
            text = jsonObject.optString("text");
            userNoticeRole = jsonObject.optInt("userNoticeRole");
            // Times arrive in seconds and are scaled to milliseconds; for example, 1500000000
            // becomes 1500000000000. A missing field gives 0.
            startTime = jsonObject.optLong("startTime")*1000;
            createTime = jsonObject.optLong("createTime")*1000;
            endTime = jsonObject.optLong("endTime")*1000;

            // Both display strings are derived from the already-converted millisecond createTime.
            displayDate = DateUtils.formatChatTime(createTime);

            timeText = DateUtils.formatShortTime(createTime);

            readCount = jsonObject.optInt("readCount");
            totalCount = jsonObject.optInt("totalCount");

            // For example, readCount 3 and totalCount 20 give "3/20", with "3" highlighted.
            readStatusText = buildReadCountText(readCount , totalCount);
            // hasUpdate is true only for the value 1.
            hasUpdate = jsonObject.optInt("hasUpdate") == 1;

            state = jsonObject.optInt("state");

            noticeSubmitState = jsonObject.optInt("noticeSubmitState");

            // ClockIn is always created, even when the clockIn object is absent, so clockIn is
            // never null after parsing; its fields then stay false and null.
            clockIn = new ClockIn(jsonObject.optJSONObject("clockIn"));

            // Types 1 and 3 parse subTitle; type 2 also builds researchSummary; types 5 and 6
            // parse text instead. Any other type leaves detail null.
            if (noticeType == 1 || noticeType == 3) {
                String subTitle = jsonObject.optString("subTitle");
                detail = new DetailContentBean(subTitle);
            } else if ( noticeType == 2 ){
                String subTitle = jsonObject.optString("subTitle");
                detail = new DetailContentBean(subTitle);
                StringBuilder builder = new StringBuilder();
                String researchsStr = jsonObject.optString("content");
                JSONArray dataJsonArray = null;
                try {
                    // content is expected to be a JSON array string; if it fails to parse,
                    // researchSummary ends up "".
                    dataJsonArray = new JSONArray(researchsStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (dataJsonArray != null){
                    int length = dataJsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject object = dataJsonArray.optJSONObject(i);
                        ResearchOptionBean optionBean = new ResearchOptionBean(object);
                        // Each entry is written as option, "、", title, then a run of spaces as a
                        // separator, so the summary ends with trailing spaces, as in "X、Y       "
                        // for a single option X titled Y.
                        builder.append(optionBean.option).append("、").append(optionBean.title).append("       ");
                    }
                }
                researchSummary = builder.toString();
            }else if (noticeType == 5
                    || noticeType == 6){
                String subTitle = jsonObject.optString("text");
                detail = new DetailContentBean(subTitle);
            }

        }
    }

    /**
     * 创建阅读状态的文本，已读数高亮显示
     */
    public static SpannableStringBuilder buildReadCountText(int readCount,int totalCount) {

        // Only the length of the read count sets the highlighted range, so just the digits before
        // "/" are colored. SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the span's end would
        // also take the color.
        String countString = "" + readCount;
        StringBuffer buffer = new StringBuffer(countString);
        buffer.append("/").append(totalCount);

        String countDisplay = buffer.toString();
        int readLength = countString.length();

        SpannableStringBuilder builder = new SpannableStringBuilder(countDisplay);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#50b3ff"));
        builder.setSpan(span, 0, readLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * Clock-in state of a notice; a null object leaves clockedIn false and message null.
     */
    public static final class ClockIn{
        public boolean clockedIn;
        public String message; // 打卡提示文本
        public ClockIn(JSONObject clockInObj){
            if (clockInObj != null){
                // Only the value 1 counts as clocked in.
                clockedIn = clockInObj.optInt("isClockIn") == 1;
                message = clockInObj.optString("clockInMessage");
            }
        }
    }
}
