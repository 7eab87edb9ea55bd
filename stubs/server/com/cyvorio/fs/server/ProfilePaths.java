package com.cyvorio.fs.server;

import com.cyvorio.fs.server.StandInServer.Member;
import com.cyvorio.fs.server.StandInServer.Refusal;
import com.cyvorio.fs.server.StandInServer.Request;
import com.cyvorio.fs.server.StandInServer.SchoolClass;
import com.cyvorio.fs.server.StandInServer.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * Stands in for the app's server on the profile paths (photo, school, feedback, invite codes), the
 * main page's service numbers and the IM contact paths (a user's detail, the contact picker), on the
 * users and classes that {@link StandInServer} keeps. Registered from StandInServer.registerRoutes().
 */
final class ProfilePaths {

    private final StandInServer server;

    private ProfilePaths(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        ProfilePaths paths = new ProfilePaths(server);
        server.route("/xuser/info/head-photo-set", true, "{}", paths::setHeadPhoto);
        server.route("/xuser/info/school-set", true, "{}", paths::setSchool);
        server.route("/xuser/info/feedback-submit", true, "{}", paths::submitFeedback);
        server.route("/xteacher/user/get-my-invite-code", true, "{}", paths::myInviteCode);
        server.route("/xteacher/user/bind-invite-code", true, "{}", paths::bindInviteCode);
        server.route("/common/app/voice-mobile-list", true, "{\"mobileList\":[]}", paths::voiceMobiles);
        server.route("/xuser/info/user-detail-info", true, "{}", paths::userDetail);
        server.route("/xuser/info/choice-contacts", true, "{\"groupList\":[]}", paths::contacts);
    }

    Object setHeadPhoto(Request r) throws Refusal, JSONException {
        r.user.headUrl = r.require("headUrl");
        return new JSONObject();
    }

    Object setSchool(Request r) throws Refusal, JSONException {
        String schoolId = r.require("schoolId");
        String schoolName = ClassPaths.schoolName(schoolId);
        if (schoolName.equals(schoolId)) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "学校不存在");
        }
        r.user.schoolId = schoolId;
        r.user.schoolName = schoolName;
        return new JSONObject();
    }

    Object submitFeedback(Request r) throws Refusal, JSONException {
        String content = r.require("content");
        if (content.length() > 120) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "最多输入120个字符");
        }
        r.user.feedback.add(content);
        return new JSONObject();
    }

    /** The user's own code, six digits, made on the first ask and the same ever after. */
    Object myInviteCode(Request r) throws JSONException {
        while (r.user.inviteCode.isEmpty()) {
            String code = String.valueOf(100000 + server.random.nextInt(900000));
            if (userByInviteCode(code) == null) {
                r.user.inviteCode = code;
            }
        }
        return new JSONObject().put("myCode", r.user.inviteCode)
                .put("shareUrl", StandInServer.BASE_URL + "/invite/" + r.user.inviteCode)
                .put("shareTitle", r.user.name + "的教师邀请码")
                .put("shareContent", "我的教师邀请码：" + r.user.inviteCode);
    }

    Object bindInviteCode(Request r) throws Refusal, JSONException {
        String code = r.require("inviteCode");
        if (userByInviteCode(code) == null) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "培训师ID不存在");
        }
        r.user.teacherCode = code;
        return new JSONObject();
    }

    User userByInviteCode(String code) {
        for (User user : server.usersById.values()) {
            if (user.inviteCode.equals(code)) {
                return user;
            }
        }
        return null;
    }

    Object voiceMobiles(Request r) throws JSONException {
        return new JSONObject().put("mobileList", new JSONArray(server.voiceMobiles));
    }

    /** Another user (by IM name) and the classes they teach and joined, with their subject or their name there. */
    Object userDetail(Request r) throws Refusal, JSONException {
        User user = server.userByEasemob(r.require("seeUserId"));
        if (user == null) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "用户不存在");
        }
        JSONArray teachClass = new JSONArray();
        JSONArray joinClass = new JSONArray();
        for (SchoolClass schoolClass : server.classes.values()) {
            Member member = schoolClass.member(user);
            if (member == null) {
                continue;
            }
            JSONObject item = new JSONObject().put("className", schoolClass.className)
                    .put("signUrl", schoolClass.signUrl);
            if (member.roleType == 1) {
                joinClass.put(item.put("name", member.userName + member.family));
            } else {
                teachClass.put(item.put("subject", member.subjectName));
            }
        }
        return new JSONObject().put("easemobUsername", user.easemobUsername).put("headUrl", user.headUrl)
                .put("name", user.name).put("teachClass", teachClass).put("joinClass", joinClass);
    }

    /** For each class of the viewer, whom they can chat with: everyone else in it. */
    Object contacts(Request r) throws Refusal, JSONException {
        JSONArray groups = new JSONArray();
        for (SchoolClass schoolClass : server.classes.values()) {
            Member viewer = schoolClass.member(r.user);
            if (viewer == null) {
                continue;
            }
            JSONArray list = new JSONArray();
            for (Member member : schoolClass.members) {
                if (member == viewer) {
                    continue;
                }
                Request status = new Request(Collections.singletonMap("easemobUsername",
                        member.user.easemobUsername), new JSONObject());
                list.put(new JSONObject().put("easemobUsername", member.user.easemobUsername)
                        .put("headUrl", member.user.headUrl).put("userName", member.userName + member.family)
                        .put("restStatus", ((JSONObject) server.restStatus(status)).optInt("restStatus")));
            }
            groups.put(new JSONObject().put("classId", String.valueOf(schoolClass.classId))
                    .put("signUrl", schoolClass.signUrl).put("className", schoolClass.className)
                    .put("memberCount", list.length()).put("list", list));
        }
        return new JSONObject().put("groupList", groups);
    }
}
