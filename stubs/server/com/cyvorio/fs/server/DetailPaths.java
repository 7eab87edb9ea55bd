package com.cyvorio.fs.server;

import com.cyvorio.fs.server.StandInServer.Member;
import com.cyvorio.fs.server.StandInServer.Notice;
import com.cyvorio.fs.server.StandInServer.Refusal;
import com.cyvorio.fs.server.StandInServer.Request;
import com.cyvorio.fs.server.StandInServer.SchoolClass;
import com.cyvorio.fs.server.StandInServer.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the stand-in for the app's server (see {@link StandInServer}): the paths that open what was
 * published (the details of notices, oral homework, surveys and clock-in tasks, their statistics and
 * reminders) and take what the class's parents do with it (reads, submissions, answers, clock-ins).
 * Everything is read from the notice's create call's body and from the {@link Records} kept on it.
 */
final class DetailPaths {

    private final StandInServer server;

    private DetailPaths(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        DetailPaths paths = new DetailPaths(server);
        server.route("/notice/normal-notice/detail", true, "{}", paths::noticeDetail);
        server.route("/notice/normal-notice/submit-read", true, "{}", paths::noticeDetail);
        server.route("/notice/normal-notice/detail-statistics", true, "{}", r -> paths.statistics(r, null, 3));
        server.route("/notice/oral/detail-statistics", true, "{}", r -> paths.statistics(r, null, 1));
        server.route("/notice/survey/detail-statistics", true, "{}", r -> paths.statistics(r, null, 2));
        server.route("/notice/clock-in/clock-in-statistics", true, "{}", r -> paths.statistics(r, null, 5, 6));
        server.route("/notice/clock-in/clock-in-daily-statistics", true, "{}", r -> paths.statistics(r, day(r), 5, 6));
        server.route("/notice/notice/remind-no-reply-notice", true, "{}", paths::remind);
        server.route("/notice/oral/oral-detail", true, "{}", paths::oralDetail);
        server.route("/notice/oral/oral-submit-detail", true, "{\"list\":[]}", paths::oralSubmissions);
        server.route("/notice/oral/submit-oral", true, "{}", paths::submitOral);
        server.route("/notice/oral/delete-oral", true, "{}", r -> paths.deleteEntry(r, r.require("oralId")));
        server.route("/notice/survey/survey-detail", true, "{}", paths::surveyDetail);
        server.route("/notice/survey/submit-survey", true, "{}", paths::submitSurvey);
        server.route("/notice/clock-in/clock-in-details", true, "{}", paths::clockInDetail);
        server.route("/notice/clock-in/clock-in", true, "{}", paths::clockIn);
        server.route("/notice/clock-in/clock-in-day", true, "{\"clockInList\":[]}", paths::clockInDay);
        server.route("/notice/clock-in/del-clock-in", true, "{}", r -> paths.deleteEntry(r, r.require("detailId")));
    }

    /** What the class's parents did with a notice after it was published. */
    static final class Records {
        /** The userIds of the parents who opened the detail. */
        final Set<String> viewers = new HashSet<>();
        /** Reads (notices), submissions (oral homework), answers (surveys) and clock-ins, oldest first. */
        final List<Entry> entries = new ArrayList<>();
        /** "userId:channel" for each reminder sent, ":channel" for a reminder to everyone. */
        final Set<String> reminded = new HashSet<>();
    }

    static final class Entry {
        String id;
        User user;
        /** MC JSON text; for a survey, the JSON array of the chosen options. */
        String content;
        long createTime;
        /** The day (yyyy-MM-dd) it was made. */
        String date;
        /** Made after the deadline (补交). */
        boolean late;
    }

    // ---------------------------------------------------------------- notices

    /** The detail, and submit-read: a parent who opens a notice has read it. */
    Object noticeDetail(Request r) throws Refusal, JSONException {
        Notice notice = find(r, 3);
        if (role(notice, r.user) == 3 && !notice.readers.contains(r.user.userId)) {
            addEntry(notice, r.user, "");
        }
        return header(notice, r.user).put("hasReply", notice.readers.contains(r.user.userId) ? 1 : 0);
    }

    /**
     * Who of the class's parents replied (read, submitted, answered, clocked in) and who not, over the
     * whole notice or, for a clock-in task, on one day; with the reminders sent. Anyone in the class may
     * see them; only the sender (isCreator) gets the remind buttons.
     */
    Object statistics(Request r, String day, int... types) throws Refusal, JSONException {
        Notice notice = find(r, types);
        Records records = notice.records;
        Set<String> replied = new HashSet<>();
        Set<String> late = new HashSet<>();
        int items = 0;
        for (Entry entry : records.entries) {
            if (day == null || day.equals(entry.date)) {
                replied.add(entry.user.userId);
                items++;
                if (entry.late) {
                    late.add(entry.user.userId);
                }
            }
        }
        JSONArray replyList = new JSONArray();
        JSONArray noReplyList = new JSONArray();
        for (Member member : parents(notice)) {
            String userId = member.user.userId;
            JSONObject remindInfo = new JSONObject()
                    .put("msgRemind", records.reminded.contains(userId + ":1") ? 1 : 0)
                    .put("voiceRemind", records.reminded.contains(userId + ":2") ? 1 : 0);
            (replied.contains(userId) ? replyList : noReplyList).put(new JSONObject().put("userId", userId)
                    .put("headUrl", member.user.headUrl).put("name", member.userName + member.family)
                    .put("mobile", member.user.mobile).put("isRead", records.viewers.contains(userId) ? 1 : 0)
                    .put("repair", late.contains(userId) ? 1 : 0).put("remindInfo", remindInfo));
        }
        List<String> schedule = notice.type >= 5 ? schedule(notice) : new ArrayList<String>();
        int undergoDay = passedDays(schedule, day == null ? today() : day);
        return new JSONObject().put("type", notice.type).put("isCreator", notice.sender == r.user ? 1 : 0)
                .put("noticeStatus", status(notice)).put("totalDay", schedule.size()).put("undergoDay", undergoDay)
                .put("clockItems", items).put("replyList", replyList).put("noReplyList", noReplyList)
                .put("allRemindInfo", new JSONObject().put("msgRemind", records.reminded.contains(":1") ? 1 : 0)
                        .put("voiceRemind", records.reminded.contains(":2") ? 1 : 0));
    }

    /** remindChannel 1 SMS, 2 voice; to one parent (userId) or to every parent who has not replied. */
    Object remind(Request r) throws Refusal, JSONException {
        Notice notice = find(r);
        String channel = r.require("remindChannel");
        String userId = r.param("userId");
        if (role(notice, r.user) == 3 || !channel.matches("[12]")) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "不能提醒");
        }
        if (!notice.records.reminded.add(userId + ":" + channel)) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "已经提醒过了");
        }
        for (Member member : parents(notice)) {
            if (userId.isEmpty() && !notice.readers.contains(member.user.userId)) {
                notice.records.reminded.add(member.user.userId + ":" + channel);
            }
        }
        return new JSONObject();
    }

    // ---------------------------------------------------------------- oral homework

    Object oralDetail(Request r) throws Refusal, JSONException {
        Notice notice = find(r, PublishPaths.TYPE_ORAL);
        JSONArray replyList = new JSONArray();
        for (Entry entry : visibleEntries(notice, r.user)) {
            replyList.put(new JSONObject().put("id", entry.id).put("headUrl", entry.user.headUrl)
                    .put("name", name(notice, entry.user)).put("repair", entry.late ? 1 : 0)
                    .put("isCreater", entry.user == r.user ? 1 : 0).put("content", entry.content)
                    .put("createTimeStamp", entry.createTime));
        }
        JSONObject body = notice.body;
        return header(notice, r.user).put("state", state(notice, r.user))
                .put("noticeExtend", new JSONObject().put("type", body.optInt("type")).put("show", body.optInt("show"))
                        .put("makeUpDisabled", body.optInt("makeUpDisabled")))
                .put("statisticsInfo", new JSONObject().put("replyNum", notice.records.entries.size()))
                .put("replyInfo", new JSONObject().put("replyList", replyList)
                        .put("hasReply", notice.readers.contains(r.user.userId) ? 1 : 0));
    }

    Object oralSubmissions(Request r) throws Refusal, JSONException {
        Notice notice = find(r, PublishPaths.TYPE_ORAL);
        JSONArray list = new JSONArray();
        for (Entry entry : visibleEntries(notice, r.user)) {
            list.put(new JSONObject().put("name", name(notice, entry.user)).put("repair", entry.late ? 1 : 0)
                    .put("work", entry.content));
        }
        return new JSONObject().put("list", list);
    }

    /** content {pic[]} for a picture homework (type 1), {audio{url, length}} for a voice one (type 2). */
    Object submitOral(Request r) throws Refusal, JSONException {
        Notice notice = find(r, PublishPaths.TYPE_ORAL);
        JSONObject content = r.json.optJSONObject("content");
        int type = notice.body.optInt("type");
        boolean given = content != null && (type == 1 ? content.optJSONArray("pic") != null
                && content.optJSONArray("pic").length() > 0
                : type == 2 && content.optJSONObject("audio") != null
                && !content.optJSONObject("audio").optString("url").isEmpty());
        if (role(notice, r.user) != 3 || !given) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "提交内容不正确");
        }
        if (ended(notice) && notice.body.optInt("makeUpDisabled") == 1) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "作业已截止");
        }
        addEntry(notice, r.user, content.toString());
        return new JSONObject();
    }

    // ---------------------------------------------------------------- surveys

    Object surveyDetail(Request r) throws Refusal, JSONException {
        Notice notice = find(r, PublishPaths.TYPE_SURVEY);
        JSONArray options = new JSONArray(notice.body.optString("details", "[]"));
        List<Entry> answers = notice.records.entries;
        JSONArray result = new JSONArray();
        for (Entry answer : answers) {
            if (answer.user == r.user) {
                result = new JSONArray(answer.content);
            }
        }
        for (int i = 0; i < options.length(); i++) {
            JSONObject option = options.getJSONObject(i);
            JSONArray users = new JSONArray();
            for (Entry answer : answers) {
                if (answer.content.contains("\"" + option.optString("option") + "\"")) {
                    users.put(new JSONObject().put("name", name(notice, answer.user))
                            .put("photo", answer.user.headUrl));
                }
            }
            option.put("num", users.length()).put("userList", users)
                    .put("percent", answers.isEmpty() ? 0 : users.length() * 100 / answers.size());
        }
        JSONObject body = notice.body;
        return header(notice, r.user).put("state", state(notice, r.user)).put("result", result)
                .put("hasReply", result.length() > 0 ? 1 : 0)
                .put("noticeExtend", new JSONObject().put("content", options.toString())
                        .put("type", body.optInt("type"))
                        .put("num", body.optInt("num")).put("show", body.optInt("show"))
                        .put("hideAfterSubmit", body.optInt("hideAfterSubmit")));
    }

    /** result[]: the chosen options' letters, at most num of them (1 for a single-choice survey). */
    Object submitSurvey(Request r) throws Refusal, JSONException {
        Notice notice = find(r, PublishPaths.TYPE_SURVEY);
        JSONArray result = r.json.optJSONArray("result");
        Set<String> letters = new HashSet<>();
        JSONArray options = notice.body.optJSONArray("details");
        for (int i = 0; options != null && i < options.length(); i++) {
            letters.add(options.getJSONObject(i).optString("option"));
        }
        int most = Math.max(notice.body.optInt("num"), 1);
        Set<String> chosen = new LinkedHashSet<>();
        for (int i = 0; result != null && i < result.length(); i++) {
            chosen.add(result.optString(i));
        }
        if (role(notice, r.user) != 3 || chosen.isEmpty() || chosen.size() > most || !letters.containsAll(chosen)) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "请选择正确的选项");
        }
        if (ended(notice)) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "调查已结束");
        }
        removeEntries(notice, r.user, null);
        addEntry(notice, r.user, new JSONArray(chosen).toString());
        return new JSONObject();
    }

    // ---------------------------------------------------------------- clock-in tasks

    Object clockInDetail(Request r) throws Refusal, JSONException {
        Notice notice = find(r, PublishPaths.TYPE_CLOCK_IN, PublishPaths.TYPE_POEM_CLOCK_IN);
        List<String> schedule = schedule(notice);
        String today = today();
        int passed = passedDays(schedule, today);
        JSONArray dayList = new JSONArray();
        for (int i = passed - 1; i >= 0; i--) {
            Set<String> users = new HashSet<>();
            for (Entry entry : notice.records.entries) {
                if (entry.date.equals(schedule.get(i))) {
                    users.add(entry.user.userId);
                }
            }
            dayList.put(new JSONObject().put("witchDay", i + 1).put("date", schedule.get(i))
                    .put("clockInUserNum", users.size()));
        }
        boolean clockedToday = false;
        for (Entry entry : notice.records.entries) {
            clockedToday |= entry.user == r.user && entry.date.equals(today);
        }
        int role = role(notice, r.user);
        int status = status(notice);
        SchoolClass schoolClass = server.classes.get(notice.classId);
        JSONObject data = new JSONObject().put("classId", String.valueOf(notice.classId))
                .put("classUrl", schoolClass.signUrl).put("className", schoolClass.className)
                .put("authorName", name(notice, notice.sender)).put("currentTime", today)
                .put("startTime", notice.startTime).put("endTime", notice.endTime).put("days", schedule.size())
                .put("leftDays", schedule.size() - passed).put("userNum", parents(notice).size())
                .put("userNoticeRole", role).put("canClock", status == 2 && schedule.contains(today) ? 1 : 0)
                .put("taskStatus", role < 3 || status == 3 ? status : clockedToday ? 2 : 1)
                .put("content", notice.content).put("dayListInfo", dayList)
                .put("shareInfo", new JSONObject().put("shareTitle", schoolClass.className + "的打卡")
                        .put("shareDescription", name(notice, notice.sender) + "发布的打卡任务"));
        JSONArray poemIds = notice.body.optJSONArray("poemList");
        if (notice.type == PublishPaths.TYPE_POEM_CLOCK_IN && poemIds != null) {
            JSONArray poems = new JSONArray();
            String current = "";
            int last = Math.min(poemIds.length(), schedule.size()) - 1;
            for (int i = 0; i <= last; i++) {
                poems.put(poem(poemIds.optString(i), r.user).put("clockInDate", schedule.get(i)));
                if (current.isEmpty() && (schedule.get(i).compareTo(today) >= 0 || i == last)) {
                    current = poemIds.optString(i);
                }
            }
            data.put("poemInfo", new JSONObject().put("poemList", poems).put("currentPoemId", current));
        }
        return data;
    }

    /** content {text, audio{url, length}, pic[]}: a parent's clock-in for today. */
    Object clockIn(Request r) throws Refusal, JSONException {
        Notice notice = find(r, PublishPaths.TYPE_CLOCK_IN, PublishPaths.TYPE_POEM_CLOCK_IN);
        JSONObject content = r.json.optJSONObject("content");
        boolean given = content != null && (!content.optString("text").trim().isEmpty()
                || (content.optJSONArray("pic") != null && content.optJSONArray("pic").length() > 0)
                || (content.optJSONObject("audio") != null
                && !content.optJSONObject("audio").optString("url").isEmpty()));
        if (role(notice, r.user) != 3 || !given) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "请输入打卡内容");
        }
        if (status(notice) != 2 || !schedule(notice).contains(today())) {
            throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "未到打卡时间");
        }
        addEntry(notice, r.user, content.toString());
        return new JSONObject();
    }

    /** One day's clock-ins, newest first: dateType 1 today, 2 the given date. */
    Object clockInDay(Request r) throws Refusal, JSONException {
        Notice notice = find(r, PublishPaths.TYPE_CLOCK_IN, PublishPaths.TYPE_POEM_CLOCK_IN);
        String day = day(r);
        JSONArray list = new JSONArray();
        List<Entry> entries = notice.records.entries;
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry entry = entries.get(i);
            if (entry.date.equals(day)) {
                list.put(new JSONObject().put("userId", entry.user.userId).put("headUrl", entry.user.headUrl)
                        .put("name", name(notice, entry.user)).put("createTime", entry.createTime)
                        .put("detailId", entry.id).put("isCreater", entry.user == r.user ? 1 : 0)
                        .put("content", entry.content));
            }
        }
        return new JSONObject().put("userId", r.user.userId).put("endTime", notice.endTime)
                .put("noticeStatus", String.valueOf(status(notice))).put("clockInList", list);
    }

    /** Withdraws one of the caller's own submissions or clock-ins. */
    Object deleteEntry(Request r, String id) throws Refusal {
        for (Notice notice : server.notices) {
            if (removeEntries(notice, r.user, id)) {
                return new JSONObject();
            }
        }
        throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "记录不存在");
    }

    // ---------------------------------------------------------------- helpers

    /** The notice of the request's noticeId (a parameter or the JSON body's), of one of the types given. */
    Notice find(Request r, int... types) throws Refusal {
        String noticeId = r.param("noticeId").isEmpty() ? r.json.optString("noticeId") : r.param("noticeId");
        for (Notice notice : server.notices) {
            if (String.valueOf(notice.noticeId).equals(noticeId)) {
                boolean typeFits = types.length == 0;
                for (int type : types) {
                    typeFits |= notice.type == type;
                }
                SchoolClass schoolClass = server.classes.get(notice.classId);
                if (!typeFits || schoolClass == null
                        || (schoolClass.member(r.user) == null && notice.sender != r.user)) {
                    break;
                }
                if (role(notice, r.user) == 3) {
                    notice.records.viewers.add(r.user.userId);
                }
                return notice;
            }
        }
        throw new Refusal(StandInServer.ERRNO_BAD_REQUEST, "通知不存在");
    }

    /** The detail header: userNoticeRole, classBaseInfo and notice (OnlineBaseHomeSchoolInfo). */
    JSONObject header(Notice notice, User viewer) throws JSONException {
        SchoolClass schoolClass = server.classes.get(notice.classId);
        return new JSONObject().put("userNoticeRole", role(notice, viewer))
                .put("classBaseInfo", new JSONObject().put("classId", String.valueOf(notice.classId))
                        .put("classSignUrl", schoolClass.signUrl).put("className", schoolClass.className)
                        .put("masterName", name(notice, notice.sender)))
                .put("notice", new JSONObject().put("text", notice.content)
                        .put("noticeId", String.valueOf(notice.noticeId)).put("startTime", notice.startTime)
                        .put("endTime", notice.endTime).put("isFinish", ended(notice) ? 1 : 0));
    }

    /** userNoticeRole: 2 the class's head teacher, 1 another teacher (or the sender), 3 a parent. */
    int role(Notice notice, User user) {
        Member member = server.classes.get(notice.classId).member(user);
        if (member == null) {
            return notice.sender == user ? 1 : 3;
        }
        return member.roleType == 1 ? 3 : member.roleType == 3 ? 1 : 2;
    }

    /** 1 not started, 2 running, 3 ended. */
    int status(Notice notice) {
        return StandInServer.now() < notice.startTime ? 1 : ended(notice) ? 3 : 2;
    }

    /** For a teacher the notice's status; for a parent 1 not replied, 2 replied, 3 ended unreplied. */
    int state(Notice notice, User viewer) {
        if (role(notice, viewer) < 3) {
            return status(notice);
        }
        return notice.readers.contains(viewer.userId) ? 2 : ended(notice) ? 3 : 1;
    }

    boolean ended(Notice notice) {
        return notice.endTime > 0 && StandInServer.now() > notice.endTime;
    }

    List<Member> parents(Notice notice) {
        List<Member> parents = new ArrayList<>();
        for (Member member : server.classes.get(notice.classId).members) {
            if (member.roleType == 1) {
                parents.add(member);
            }
        }
        return parents;
    }

    /** The user's name in the notice's class (a parent's with the relation), else their own. */
    String name(Notice notice, User user) {
        Member member = server.classes.get(notice.classId).member(user);
        return member == null ? user.name : member.roleType == 1 ? member.userName + member.family : member.userName;
    }

    /** A teacher sees every entry, a parent their own. */
    List<Entry> visibleEntries(Notice notice, User viewer) {
        List<Entry> visible = new ArrayList<>();
        for (Entry entry : notice.records.entries) {
            if (role(notice, viewer) < 3 || entry.user == viewer) {
                visible.add(entry);
            }
        }
        return visible;
    }

    void addEntry(Notice notice, User user, String content) {
        Entry entry = new Entry();
        entry.id = server.randomHex(8);
        entry.user = user;
        entry.content = content;
        entry.createTime = StandInServer.now();
        entry.date = today();
        entry.late = ended(notice);
        notice.records.entries.add(entry);
        notice.readers.add(user.userId);
    }

    /** Removes the user's entries (only the one with the id, when given); the readers follow. */
    boolean removeEntries(Notice notice, User user, String id) {
        boolean removed = false;
        for (Iterator<Entry> entries = notice.records.entries.iterator(); entries.hasNext(); ) {
            Entry entry = entries.next();
            if (entry.user == user && (id == null || id.equals(entry.id))) {
                entries.remove();
                removed = true;
            }
        }
        if (removed) {
            notice.readers.clear();
            for (Entry entry : notice.records.entries) {
                notice.readers.add(entry.user.userId);
            }
        }
        return removed;
    }

    /**
     * The clock-in days (yyyy-MM-dd) of a task: its first `days` days from the start that its frequency
     * takes: 1 every day, 2 every other day, 3 the weekdays of customWeekDay ("1,3,7", 7 Sunday).
     */
    List<String> schedule(Notice notice) {
        List<String> days = new ArrayList<>();
        int count = notice.body.optInt("days");
        int frequency = notice.body.optInt("frequencyType", 1);
        String weekDays = notice.body.optString("customWeekDay");
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(notice.startTime * 1000);
        for (int i = 0; days.size() < count && i < count * 7; i++) {
            int weekDay = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            if (frequency == 1 || (frequency == 2 && i % 2 == 0)
                    || (frequency == 3 && weekDays.contains(String.valueOf(weekDay)))) {
                days.add(format(day));
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /** How many of the days have come by the given day. */
    static int passedDays(List<String> schedule, String day) {
        int passed = 0;
        for (String scheduled : schedule) {
            passed += scheduled.compareTo(day) <= 0 ? 1 : 0;
        }
        return passed;
    }

    static String day(Request r) throws Refusal {
        return "1".equals(r.param("dateType")) ? today() : r.require("date");
    }

    static String today() {
        return format(Calendar.getInstance());
    }

    static String format(Calendar day) {
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    /** A poem as the poem search lists it (PoemItem), found through that path. */
    JSONObject poem(String poemId, User user) throws JSONException {
        JSONObject data = server.request("/notice/clock-in/search-poem", user.userId, "clockInDay", "0")
                .optJSONObject("data");
        for (String level : new String[]{"base", "normal", "hard"}) {
            JSONObject group = data == null ? null : data.optJSONObject(level);
            JSONArray list = group == null ? null : group.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                if (poemId.equals(list.getJSONObject(i).optString("poemId"))) {
                    return new JSONObject(list.getJSONObject(i).toString());
                }
            }
        }
        return new JSONObject().put("poemId", poemId);
    }
}
