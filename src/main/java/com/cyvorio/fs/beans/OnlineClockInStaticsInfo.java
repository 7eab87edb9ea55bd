/*
 * Parses clock-in statistics for a task: total and elapsed days, item count, creator and notice
 * flags, and two user lists, those who replied and those who did not. Each list is rebuilt on
 * every parse and its count taken from that parse's array, so counts and lists agree. Remind flags
 * come from allRemindInfo for the whole task and from remindInfo for each user.
 */
package com.cyvorio.fs.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineClockInStaticsInfo extends BaseObject implements Serializable {
    public int totalDay;
    public int undergoDay;
    public int replyCount;
    public int noReplyCount;
    public int clockItems;

    public int type;
    public int noticeStatus;

    public boolean isCreator;

    public boolean msgRemind;

    public boolean voiceRemind;

    public List<ClockInUserInfo> replyList;

    public List<ClockInUserInfo> noReplyList;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        totalDay = data.optInt("totalDay");
        undergoDay = data.optInt("undergoDay");
        // Counts are reset to 0 first, so a missing array gives a count of 0 instead of the
        // previous parse's value.
        replyCount = 0;
        noReplyCount = 0;
        clockItems = data.optInt("clockItems");
        isCreator = data.optInt("isCreator") == 1;
        noticeStatus = data.optInt("noticeStatus");
        type = data.optInt("type");

        noReplyList = new ArrayList<>();
        JSONArray noReplyArray = data.optJSONArray("noReplyList");
        if (noReplyArray != null) {
            for (int i = 0; i < noReplyArray.length(); i++) {
                ClockInUserInfo userInfo = new ClockInUserInfo(noReplyArray.optJSONObject(i));
                noReplyList.add(userInfo);
            }
            // Example: a noReplyList with 4 entries gives noReplyCount 4 and a noReplyList of 4
            // users.
            noReplyCount = noReplyArray.length();
        }
        replyList = new ArrayList<>();
        JSONArray replyArray = data.optJSONArray("replyList");
        if (replyArray != null) {
            for (int i = 0; i < replyArray.length(); i++) {
                ClockInUserInfo userInfo = new ClockInUserInfo(replyArray.optJSONObject(i));
                replyList.add(userInfo);
            }
            replyCount = replyList.size();
        }

        JSONObject allRemind = data.optJSONObject("allRemindInfo");
        // A missing allRemindInfo leaves msgRemind and voiceRemind at their earlier values, false
        // on a new instance.
        if (allRemind != null) {
            msgRemind = allRemind.optInt("msgRemind") == 1;
            voiceRemind = allRemind.optInt("voiceRemind") == 1;
        }
    }

    public static class ClockInUserInfo implements Serializable {

        public String userId;

        public String headUrl;

        public String name;

        public String mobile;

        public boolean msgRemind;

        public boolean voiceRemind;

        public boolean isRead;

        public boolean repair;

        public ClockInUserInfo(JSONObject jsonObject) {
            userId = jsonObject.optString("userId");
            headUrl = jsonObject.optString("headUrl");
            name = jsonObject.optString("name");
            mobile = jsonObject.optString("mobile");
            JSONObject remind = jsonObject.optJSONObject("remindInfo");
            // Without remindInfo, both of the user's remind flags stay false.
            if (remind != null) {
                msgRemind = remind.optInt("msgRemind") == 1;
                voiceRemind = remind.optInt("voiceRemind") == 1;
            }
            // isRead and repair are true only when their values are exactly 1.
            isRead = jsonObject.optInt("isRead") == 1;
            repair = jsonObject.optInt("repair") == 1;
        }

    }

    /**
     * Takes a JSON object but reads nothing from it and has no fields.
     */
    public static class RemindInfo implements Serializable {

        public RemindInfo(JSONObject jsonObject) {
        }
    }
}
