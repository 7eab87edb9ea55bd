package com.cyvorio.fs.server;

import com.cyvorio.fs.server.StandInServer.Member;
import com.cyvorio.fs.server.StandInServer.Refusal;
import com.cyvorio.fs.server.StandInServer.Request;
import com.cyvorio.fs.server.StandInServer.SchoolClass;
import com.cyvorio.fs.server.StandInServer.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the app server's class paths (/common/class/..., the class roster /common/contact/lists,
 * the class's notices and the schools of a city), on the classes and members that {@link StandInServer} keeps.
 * The class's creator has roleType 99 (owner), a teacher who joins 3, anyone else 1. Grades, subjects,
 * relations and the schools of each city are the server's own small catalogues.
 */
final class ClassPaths {

    static final String[] GRADES = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};
    static final String[] SUBJECTS = {"语文", "数学", "英语", "科学", "音乐", "体育", "美术"};
    static final String[] RELATIONS = {"爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆"};

    /** The schools of each city (the ids of assets/city.json), each as {id, name, pinyin}. */
    static final Map<String, String[][]> SCHOOLS = new HashMap<>();

    static {
        SCHOOLS.put("110101", new String[][]{{"1101011", "东城区第一实验小学", "dongchengqudiyishiyanxiaoxue"},
                {"1101012", "和平里小学", "hepinglixiaoxue"}});
        SCHOOLS.put("110102", new String[][]{{"1101021", "西城区育民小学", "xichengquyuminxiaoxue"}});
        SCHOOLS.put("110108", new String[][]{{"1101081", "海淀区中关村第一小学", "haidianquzhongguancundiyixiaoxue"},
                {"1101082", "北京大学附属小学", "beijingdaxuefushuxiaoxue"}});
        SCHOOLS.put("310101", new String[][]{{"3101011", "黄浦区蓬莱路小学", "huangpuqupenglailuxiaoxue"}});
        SCHOOLS.put("310104", new String[][]{{"3101041", "徐汇区汇师小学", "xuhuiquhuishixiaoxue"}});
        SCHOOLS.put("310115", new String[][]{{"3101151", "浦东新区明珠小学", "pudongxinqumingzhuxiaoxue"},
                {"3101152", "上海市实验小学", "shanghaishishiyanxiaoxue"}});
        SCHOOLS.put("440104", new String[][]{{"4401041", "越秀区东风西路小学", "yuexiuqudongfengxiluxiaoxue"}});
        SCHOOLS.put("440106", new String[][]{{"4401061", "天河区华阳小学", "tianhequhuayangxiaoxue"},
                {"4401062", "广州市体育东路小学", "guangzhoushitiyudongluxiaoxue"}});
        SCHOOLS.put("440304", new String[][]{{"4403041", "福田区福田小学", "futianqufutianxiaoxue"}});
        SCHOOLS.put("440305", new String[][]{{"4403051", "南山区南山实验学校", "nanshanqunanshanshiyanxuexiao"}});
    }

    private final StandInServer server;

    private ClassPaths(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        ClassPaths paths = new ClassPaths(server);
        server.route("/common/class/get-class-attribute", true, "{\"list\":[],\"subject\":[]}", r -> paths.attributes());
        server.route("/common/common/city-schools", true, "{\"schoolList\":[]}", paths::citySchools);
        server.route("/common/class/search-class", true, "[]", paths::searchClass);
        server.route("/common/class/class-detail", true, "{}", paths::classDetail);
        server.route("/notice/notice/get-class-notice-list", true, "{\"noticeList\":[]}", paths::classNotices);
        server.route("/common/contact/lists", true, "{\"list\":[]}", paths::contacts);
        server.route("/common/class/get-family-list", true, "{\"list\":[]}", r -> paths.familyList());
        server.route("/common/class/share-info", true, "{}", paths::shareInfo);
        server.route("/common/class/kick-member", true, "{}", paths::kickMember);
        server.route("/common/class/turn-out-class", true, "{}", paths::turnOutClass);
        server.route("/common/class/switch-role-type", true, "{}", paths::switchRoleType);
        server.route("/common/class/change-my-name", true, "{}", paths::changeMyName);
        server.route("/common/class/change-subject", true, "{}", paths::changeSubject);
        server.route("/common/class/hide-mobile", true, "{}", paths::hideMobile);
        server.route("/common/class/quit-class", true, "{}", paths::quitClass);
        server.route("/common/class/close-class", true, "{}", paths::closeClass);
        server.route("/common/class/update-class-info", true, "{}", paths::updateClassInfo);
    }

    /** The name of a school of the catalogue by its id; any other text (a name) as it is. */
    static String schoolName(String schoolId) {
        for (String[][] schools : SCHOOLS.values()) {
            for (String[] school : schools) {
                if (school[0].equals(schoolId)) {
                    return school[1];
                }
            }
        }
        return schoolId;
    }

    Object attributes() throws JSONException {
        JSONArray classList = new JSONArray();
        for (int i = 1; i <= 10; i++) {
            classList.put(i + "班");
        }
        JSONArray grades = new JSONArray();
        for (String grade : GRADES) {
            grades.put(new JSONObject().put("grade", grade).put("classList", classList));
        }
        return new JSONObject().put("list", grades).put("subject", new JSONArray(SUBJECTS));
    }

    Object citySchools(Request r) throws Refusal, JSONException {
        JSONArray list = new JSONArray();
        String[][] schools = SCHOOLS.get(r.require("cityId"));
        for (int i = 0; schools != null && i < schools.length; i++) {
            list.put(new JSONObject().put("id", schools[i][0]).put("name", schools[i][1]).put("pinyin", schools[i][2]));
        }
        return new JSONObject().put("schoolList", list);
    }

    /** By a class code, that class; by a mobile, the classes where that user teaches and shows the mobile. */
    Object searchClass(Request r) throws Refusal, JSONException {
        String key = r.require("keyNumber");
        User owner = server.usersByMobile.get(key);
        JSONArray list = new JSONArray();
        for (SchoolClass schoolClass : server.classes.values()) {
            Member teacher = owner == null ? null : schoolClass.member(owner);
            boolean byMobile = teacher != null && teacher.roleType != 1 && !teacher.hideMobile;
            if (byMobile || String.valueOf(schoolClass.classCode).equals(key)) {
                Member viewer = schoolClass.member(r.user);
                list.put(server.classJson(schoolClass, viewer == null ? new Member() : viewer)
                        .put("isJoin", viewer == null ? 0 : 1));
            }
        }
        return list;
    }

    Object classDetail(Request r) throws Refusal, JSONException {
        SchoolClass schoolClass = classOf(r);
        Member viewer = memberOf(schoolClass, r.user);
        return server.classJson(schoolClass, viewer).put("userName", viewer.userName);
    }

    /**
     * The class's notices, newest first, 20 older than lastNoticeId ("0": the first page). An empty lastNoticeId
     * (the feed asks for more before its first page has come) is after no notice: an empty page.
     */
    Object classNotices(Request r) throws Refusal, JSONException {
        SchoolClass schoolClass = classOf(r);
        Member viewer = memberOf(schoolClass, r.user);
        int lastNoticeId = StandInServer.parseInt(r.param("lastNoticeId"));
        JSONArray list = new JSONArray();
        for (int i = server.notices.size() - 1; i >= 0 && list.length() < StandInServer.NOTICE_PAGE_SIZE
                && !r.param("lastNoticeId").isEmpty(); i--) {
            StandInServer.Notice notice = server.notices.get(i);
            if (notice.classId == schoolClass.classId && (lastNoticeId <= 0 || notice.noticeId < lastNoticeId)) {
                list.put(server.noticeJson(notice, schoolClass, viewer, r.user));
            }
        }
        return new JSONObject().put("updateTime", StandInServer.now()).put("noticeList", list);
    }

    /** The roster in two groups, 老师 (the owner first) and 家长; roleType is the viewer's own. */
    Object contacts(Request r) throws Refusal, JSONException {
        SchoolClass schoolClass = classOf(r);
        Member viewer = memberOf(schoolClass, r.user);
        JSONArray teachers = new JSONArray();
        JSONArray parents = new JSONArray();
        for (Member member : schoolClass.members) {
            if (member.roleType == StandInServer.ROLE_OWNER) {
                teachers.put(contact(member, viewer));
            }
        }
        for (Member member : schoolClass.members) {
            if (member.roleType != StandInServer.ROLE_OWNER) {
                (member.roleType == 1 ? parents : teachers).put(contact(member, viewer));
            }
        }
        JSONArray groups = new JSONArray().put(new JSONObject().put("name", "老师").put("list", teachers))
                .put(new JSONObject().put("name", "家长").put("list", parents));
        return new JSONObject().put("roleType", viewer.roleType).put("list", groups);
    }

    JSONObject contact(Member member, Member viewer) throws Refusal, JSONException {
        Request rest = new Request(new HashMap<>(), new JSONObject());
        rest.params.put("easemobUsername", member.user.easemobUsername);
        int restStatus = ((JSONObject) server.restStatus(rest)).optInt("restStatus");
        return new JSONObject().put("userId", member.user.userId).put("userPhoto", member.user.headUrl)
                .put("userName", member.userName).put("family", member.family).put("roleType", member.roleType)
                .put("subjectName", member.subjectName).put("userType", member.user.userType)
                .put("userFullName", member.userName + member.family)
                .put("easemobUsername", member.user.easemobUsername)
                .put("canChat", member == viewer ? 0 : 1).put("restStatus", restStatus);
    }

    Object familyList() throws JSONException {
        return new JSONObject().put("list", new JSONArray(RELATIONS));
    }

    /** The invitation the user shares: the app appends ?classCode= to the URL. */
    Object shareInfo(Request r) throws JSONException {
        String title = r.user.name + "邀请您加入班级";
        String description = "用班级号加入班级，及时收到老师发布的通知和作业";
        String url = StandInServer.BASE_URL + "/share/join-class";
        return new JSONObject().put("shareUrl", url).put("shareTitle", title).put("shareDescription", description)
                .put("exceptWechatShareUrl", url).put("exceptWechatShareTitle", title)
                .put("exceptWechatShareDescription", description);
    }

    Object kickMember(Request r) throws Refusal, JSONException {
        SchoolClass schoolClass = ownClass(r);
        Member member = memberOf(schoolClass, server.usersById.get(r.require("kickUserId")));
        if (member.roleType == StandInServer.ROLE_OWNER) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "不能移除班级管理员");
        }
        schoolClass.members.remove(member);
        return new JSONObject();
    }

    /** Hands the class to one of its teachers, who becomes the owner; the old owner becomes a subject teacher. */
    Object turnOutClass(Request r) throws Refusal, JSONException {
        SchoolClass schoolClass = ownClass(r);
        Member member = memberOf(schoolClass, server.usersById.get(r.require("userId")));
        if (member.user.userType != 1 || member.roleType == StandInServer.ROLE_OWNER) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "该成员不是任课教师，无法转让");
        }
        schoolClass.member(r.user).roleType = 3;
        member.roleType = StandInServer.ROLE_OWNER;
        return new JSONObject();
    }

    Object switchRoleType(Request r) throws Refusal, JSONException {
        SchoolClass schoolClass = ownClass(r);
        Member member = memberOf(schoolClass, server.usersById.get(r.require("userId")));
        String roleType = r.require("roleType");
        if (member.roleType == StandInServer.ROLE_OWNER || !roleType.matches("[13]")) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "不能更改该成员的权限");
        }
        if ("3".equals(roleType) && member.user.userType != 1) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "用户不是教师角色");
        }
        member.roleType = Integer.parseInt(roleType);
        return new JSONObject();
    }

    Object changeMyName(Request r) throws Refusal, JSONException {
        Member member = memberOf(classOf(r), r.user);
        member.userName = r.require("userName");
        member.family = r.param("family");
        return new JSONObject();
    }

    Object changeSubject(Request r) throws Refusal, JSONException {
        memberOf(classOf(r), r.user).subjectName = r.require("subject");
        return new JSONObject();
    }

    Object hideMobile(Request r) throws Refusal, JSONException {
        memberOf(classOf(r), r.user).hideMobile = "1".equals(r.require("isHide"));
        return new JSONObject();
    }

    Object quitClass(Request r) throws Refusal, JSONException {
        SchoolClass schoolClass = classOf(r);
        Member member = memberOf(schoolClass, r.user);
        if (member.roleType == StandInServer.ROLE_OWNER) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "请先将班级转让给其他任课教师");
        }
        schoolClass.members.remove(member);
        return new JSONObject();
    }

    Object closeClass(Request r) throws Refusal, JSONException {
        server.classes.remove(ownClass(r).classId);
        return new JSONObject();
    }

    /** type 1 badge URL, 2 class name, 3 school name, 4 "grade|class". */
    Object updateClassInfo(Request r) throws Refusal, JSONException {
        SchoolClass schoolClass = ownClass(r);
        String type = r.require("type");
        String field = r.require("updateField");
        if ("1".equals(type)) {
            schoolClass.signUrl = field;
        } else if ("2".equals(type)) {
            schoolClass.className = field;
        } else if ("3".equals(type)) {
            schoolClass.schoolName = field;
        } else if ("4".equals(type) && field.contains("|")) {
            schoolClass.grade = field.substring(0, field.indexOf('|'));
            schoolClass.gradeClass = field.substring(field.indexOf('|') + 1);
        } else {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "修改类型不正确");
        }
        return new JSONObject();
    }

    SchoolClass classOf(Request r) throws Refusal {
        SchoolClass schoolClass = server.classes.get(StandInServer.parseInt(r.require("classId")));
        if (schoolClass == null) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "班级不存在");
        }
        return schoolClass;
    }

    static Member memberOf(SchoolClass schoolClass, User user) throws Refusal {
        Member member = user == null ? null : schoolClass.member(user);
        if (member == null) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "不是该班级的成员");
        }
        return member;
    }

    /** The request's class, when the caller is its owner. */
    SchoolClass ownClass(Request r) throws Refusal {
        SchoolClass schoolClass = classOf(r);
        if (memberOf(schoolClass, r.user).roleType != StandInServer.ROLE_OWNER) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "只有班级管理员可以操作");
        }
        return schoolClass;
    }
}
