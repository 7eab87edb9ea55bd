/*
 * Holds the class and notice details shared by the home-school detail screens, read from a
 * response's data object. The no-argument constructor fills placeholder values. The JSON
 * constructor reads the role, the class block and the notice block, converting second timestamps
 * to milliseconds.
 */
package com.cyvorio.fs.modules.detail.beans;

import com.cyvorio.fs.modules.messages.beans.DetailContentBean;
import com.cyvorio.fs.xutils.Utils;

import org.json.JSONObject;

public class OnlineBaseHomeSchoolInfo {
    public int userNoticeRole; // 用户是老师还是家长
    public String classId;
    public String classSignUrl; // 班级图像
    public String className;
    public String masterName;
    public DetailContentBean content;
    public String noticeId;
    public long startTime;
    public long endTime;
    public boolean finished;

    /**
     * Unlike the JSON constructor, this one leaves classId and noticeId null and finished false.
     */
    public OnlineBaseHomeSchoolInfo() {
        userNoticeRole = 1;
        classSignUrl = "";
        className = "className";
        masterName = "masterName";
        content = new DetailContentBean();
        endTime = System.currentTimeMillis();
        startTime = System.currentTimeMillis();
    }

    /**
     * With null data, every field stays at its Java default, content included.
     */
    public OnlineBaseHomeSchoolInfo(JSONObject data) {
        if (data != null) {

            userNoticeRole = data.optInt("userNoticeRole");
            JSONObject classBaseInfo = data.optJSONObject("classBaseInfo");
            // classBaseInfo may arrive either as a nested object or as a JSON string; the string
            // form is parsed through Utils.parseJsonObject.
            if(classBaseInfo==null){
                classBaseInfo = Utils.parseJsonObject(data.optString("classBaseInfo"));
            }
            if (classBaseInfo != null) {
                classId = classBaseInfo.optString("classId");
                classSignUrl = classBaseInfo.optString("classSignUrl");
                className = classBaseInfo.optString("className");
                masterName = classBaseInfo.optString("masterName");
            }
            JSONObject notice = data.optJSONObject("notice");
            if (notice != null) {
                String jsonString = notice.optString("text");
                content = new DetailContentBean(jsonString);
                noticeId = notice.optString("noticeId");
                startTime = notice.optLong("startTime");
                // Server times are in seconds; multiplying by 1000 gives milliseconds, so
                // 1500000000 becomes 1500000000000. The multiplication is done in long, so it does
                // not overflow.
                startTime = 1000 * startTime;
                endTime = notice.optLong("endTime");
                endTime = 1000 * endTime;
                finished = notice.optInt("isFinish") == 1;
            }
        }
    }

}
