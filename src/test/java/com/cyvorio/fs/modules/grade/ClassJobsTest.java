/*
 * Robolectric tests for class management, each driven through MainActivity's screens against a new
 * StandInServer. Users are registered on the server and made the app's user with becomeUser, and
 * the app is then started as them; server requests afterwards check what the screens saved. The
 * helpers click by id or text in the top fragment, and waitForPage waits for a page type and
 * settles, so each step acts on the page the previous step opened. Some tests build the class
 * wholly through the UI; others seed it with ownerWithAClass and server calls before opening the
 * screens.
 */
package com.cyvorio.fs.modules.grade;

import static com.cyvorio.fs.AppTestSupport.emptyServer;
import static com.cyvorio.fs.AppTestSupport.findShownText;
import static com.cyvorio.fs.AppTestSupport.findText;
import static com.cyvorio.fs.AppTestSupport.idle;
import static com.cyvorio.fs.AppTestSupport.logIn;
import static com.cyvorio.fs.AppTestSupport.pressBack;
import static com.cyvorio.fs.AppTestSupport.serverUser;
import static com.cyvorio.fs.AppTestSupport.settle;
import static com.cyvorio.fs.AppTestSupport.tapText;
import static com.cyvorio.fs.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyvorio.fs.AppTestSupport;
import com.cyvorio.fs.MainActivity;
import com.cyvorio.fs.PhoneGallery;
import com.cyvorio.fs.R;
import com.cyvorio.fs.dialog.base.CyvoRioDialog;
import com.cyvorio.fs.dialog.base.CyvoRioEditDialog;
import com.cyvorio.fs.modules.MainFragment;
import com.cyvorio.fs.modules.grade.dialog.ClassInventMemberDialog;
import com.cyvorio.fs.modules.grade.dialog.InventMemberShareDialog;
import com.cyvorio.fs.modules.login.LoginChooseIdentityFragment;
import com.cyvorio.fs.modules.login.LoginSetNameFragment;
import com.cyvorio.fs.modules.login.LoginTeacherSuccessFragment;
import com.cyvorio.fs.modules.messages.beans.MessageBodyBean;
import com.cyvorio.fs.modules.publish.CreateNoticeFragment;
import com.cyvorio.fs.modules.publish.dialog.SinglePickerDialog;
import com.cyvorio.fs.server.StandInServer;
import com.cyvorio.fs.xutils.Utils;
import com.hyphenate.chat.EMClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The class jobs, each from MainActivity's start through the screens a user goes, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {

    /**
     * Replaced before each test; owner, classId and classCode stay null unless ownerWithAClass or
     * a test sets them.
     */
    private StandInServer server;
    private MainActivity activity;
    /** The owner's token and class, for the jobs that start from a class on the server. */
    private String owner;
    /**
     * Held as strings; twentyTwoNotices parses the id back to an int for the notice's class list.
     */
    private String classId;
    private String classCode;

    @Before
    public void startServer() {
        server = emptyServer();
    }

    /** A user of the type (1 teacher, 3 parent) with the name (none when null); the app's user from then on. */
    private String user(String mobile, String userType, String name) throws Exception {
        String token = serverUser(server, mobile, userType, name);
        // The new user becomes the app's user at once, so a test must create last the user whose
        // session should be current, or call becomeUser afterwards.
        becomeUser(token);
        return token;
    }

    /** The app's user from now on; IM is logged out so that the app's start logs this user in. */
    private void becomeUser(String token) throws Exception {
        logIn(server, token);
        EMClient.getInstance().logout(false);
    }

    /** The teacher 王老师 and the class 三年二班 of theirs. */
    private void ownerWithAClass() throws Exception {
        owner = user("13800000001", "1", "王老师");
        JSONObject created = server.request("/common/class/create-class", owner, "className", "三年二班")
                .getJSONObject("data");
        classId = created.optString("classId");
        classCode = created.optString("classCode");
    }

    private void startApp() throws Exception {
        activity = AppTestSupport.startApp();
        // Settles after the start, so the first page is ready before any click.
        settle();
    }

    private void waitForPage(Class<?> page) throws Exception {
        // isInstance also matches subclasses of the page type.
        waitUntil(() -> page.isInstance(activity.getTopFragment()));
        settle();
    }

    private View top() {
        return activity.getTopFragment().getView();
    }

    private void click(int id) {
        // Clicks the view with that id in the top page directly, with no climb to a clickable
        // parent, so the id must name the clickable view itself. The 100 ms idle lets the click
        // run.
        top().findViewById(id).performClick();
        idle(100);
    }

    private void type(int id, String text) {
        ((EditText) top().findViewById(id)).setText(text);
    }

    private void clickText(String text) throws Exception {
        tapText(this::top, text);
    }

    /** Clicks the text in the view of that id: its list row, or the clickable view that holds it. */
    private void clickText(int within, String text) throws Exception {
        tapText(() -> activity.findViewById(within), text);
    }

    /** Clicks the image of the top page that shows the drawable (a title bar's menu icon). */
    private static void clickIcon(View view, int drawable) {
        // Matches on the drawable's resource id as Robolectric records it. The recursion visits
        // every child, so every matching image in the tree is clicked, not only the first.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            clickIcon(((ViewGroup) view).getChildAt(i), drawable);
        }
    }

    private void openClass() throws Exception {
        startApp();
        click(R.id.main_tab_classes);
        // Scoped to the class list, so the class name shown elsewhere is not tapped.
        clickText(R.id.rv_class_list, "三年二班");
        waitForPage(ClassDetailFragment.class);
    }

    private void openClassSettings() throws Exception {
        openClass();
        clickIcon(top(), R.drawable.x_class_setting_icon);
        waitForPage(ClasseSettingFragment.class);
    }

    /** The member of the class by their name in it, as the owner's roster has them; null when not in it. */
    private JSONObject member(String name) throws Exception {
        // Walks every group of the owner's roster and returns the first entry whose userName
        // equals the name; a name appearing in two groups returns the first one met.
        JSONArray groups = server.request("/common/contact/lists", owner, "classId", classId)
                .getJSONObject("data").getJSONArray("list");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray list = groups.getJSONObject(i).getJSONArray("list");
            for (int j = 0; j < list.length(); j++) {
                if (name.equals(list.getJSONObject(j).optString("userName"))) {
                    return list.getJSONObject(j);
                }
            }
        }
        return null;
    }

    /** The owner's 22 notices to the class, the latest 明天春游; their ids. */
    private Set<String> twentyTwoNotices() throws Exception {
        // A set, so the feed's ids are compared without regard to order.
        Set<String> notices = new HashSet<>();
        for (int i = 1; i <= 22; i++) {
            // Only i == 22, the last notice created, gets 明天春游; the others are 通知1 to 通知21.
            notices.add(server.requestJson("/notice/normal-notice/create", owner, new JSONObject()
                    .put("classId", new JSONArray().put(Integer.parseInt(classId)))
                    .put("message", new JSONObject().put("text", i == 22 ? "明天春游" : "通知" + i)))
                    .getJSONObject("data").getJSONArray("noticeList").getJSONObject(0).optString("noticeId"));
        }
        return notices;
    }

    /** The ids of the notices the class feed lists, in its order. */
    private static List<String> listedNotices(RecyclerView feed) {
        List<String> ids = new ArrayList<>();
        // Reads the adapter's data rather than the views, so rows scrolled off screen are counted
        // too.
        for (MessageBodyBean notice : ((ClassMessageFeedAdapter) feed.getAdapter()).getData()) {
            ids.add(notice.id);
        }
        return ids;
    }

    /** On the class properties page: school through the city dialogs, then the first grade and subject. */
    private void chooseClassProperties() throws Exception {
        waitForPage(ClassePropertyFragment.class);
        click(R.id.rl_school);
        // The same name is tapped twice, once at each of the dialog's first two levels, and then
        // the district is tapped.
        clickText(R.id.dialog_choose_city_list, "北京市");
        clickText(R.id.dialog_choose_city_list, "北京市");
        clickText(R.id.dialog_choose_city_list, "东城区");
        clickText("和平里小学");
        waitForPage(ClassePropertyFragment.class);
        click(R.id.ll_class);
        // Done is tapped without choosing anything, so each picker keeps its first entry, which
        // the create test reads back as 一年级1班.
        click(R.id.tv_done);
        waitForPage(ClassePropertyFragment.class);
        click(R.id.ll_subject);
        click(R.id.tv_done);
        waitForPage(ClassePropertyFragment.class);
        click(R.id.tv_finish);
    }

    /** Joins by the code as the app's user, once logged in to IM (the join tells the class's teachers there). */
    private void joinOnThePage(String code) throws Exception {
        startApp();
        waitUntil(() -> EMClient.getInstance().isLoggedInBefore());
        click(R.id.main_tab_classes);
        clickText("加入/创建");
        clickText("加入班级");
        waitForPage(JoinClassFragment.class);
        type(R.id.et_search, code);
        click(R.id.tv_search);
        clickText("+加入班级");
    }

    @Test
    public void aTeacherCreatesAClassFromTheClassesTab() throws Exception {
        owner = user("13800000001", "1", "王老师");
        startApp();
        click(R.id.main_tab_classes);
        clickText("加入/创建");
        clickText("创建班级");
        waitForPage(CreateClasseFragment.class);
        type(R.id.ed_class_name, "三年二班");
        click(R.id.tv_next);
        chooseClassProperties();
        // The invite dialog follows creation; tv_direct skips inviting and goes straight to the
        // class page.
        waitForPage(ClassInventMemberDialog.class);
        click(R.id.tv_direct);
        waitForPage(ClassDetailFragment.class);
        JSONObject created = server.request("/common/class/class-list", owner).getJSONObject("data")
                .getJSONArray("createList").getJSONObject(0);
        assertEquals("三年二班", created.optString("className"));
        assertEquals("和平里小学", created.optString("schoolName"));
        assertEquals("一年级1班", created.optString("grade") + created.optString("gradeClass"));
        pressBack(activity);
        waitUntil(() -> findText(activity.findViewById(R.id.rv_class_list), "三年二班") != null);
    }

    @Test
    public void aTeachersFirstRunCreatesAClassPublishesANoticeAndInvites() throws Exception {
        startApp();
        String mobile = "13800000001";
        type(R.id.ed_phone, mobile);
        click(R.id.tv_code);
        // The SMS code is read from the server once the app's code request has reached it.
        waitUntil(() -> server.lastSmsCode(mobile) != null);
        type(R.id.ed_code, server.lastSmsCode(mobile));
        click(R.id.tv_login);
        waitForPage(LoginChooseIdentityFragment.class);
        click(R.id.rl_teacher);
        click(R.id.tv_ok);
        waitForPage(LoginTeacherSuccessFragment.class);
        type(R.id.ed_class, "三年二班");
        click(R.id.tv_create_class);
        waitForPage(LoginSetNameFragment.class);
        type(R.id.ed_name, "王老师");
        click(R.id.tv_ok);
        chooseClassProperties();
        waitForPage(ClassTryPushNoticeFragment.class);
        click(R.id.tv_ok);
        waitForPage(CreateNoticeFragment.class);
        type(R.id.et_input_text, "欢迎加入三年二班");
        click(R.id.ll_bottom);
        waitForPage(ClassTryAddMemberFragment.class);
        click(R.id.tv_ok);
        waitForPage(ClassInventMemberDialog.class);
        // The user was created through the login screens, not through user(), so the id the app
        // holds serves as the owner for the server checks below.
        owner = Utils.getUserId();
        JSONObject created = server.request("/common/class/class-list", owner).getJSONObject("data")
                .getJSONArray("createList").getJSONObject(0);
        assertEquals("三年二班", created.optString("className"));
        JSONObject notice = server.request("/notice/notice/get-notice-list", owner, "lastNoticeId", "0")
                .getJSONObject("data").getJSONArray("noticeList").getJSONObject(0);
        assertEquals(created.optString("classId"), notice.optString("toClassId"));
        // The notice's text field holds a JSON string whose own text is the typed message.
        assertEquals("欢迎加入三年二班", new JSONObject(notice.optString("text")).optString("text"));
    }

    @Test
    public void aTeacherAndAParentJoinAndTheOwnerSeesThem() throws Exception {
        ownerWithAClass();
        user("13800000002", "1", "李老师");
        joinOnThePage(classCode);
        // A joining teacher gets a subject picker; the parent below gets ChooseParentFragment
        // instead.
        waitForPage(SinglePickerDialog.class);
        click(R.id.tv_done);
        waitForPage(ClassDetailFragment.class);
        // Registered with no name, so the parent names the child on the join page.
        user("13800000003", "3", null);
        joinOnThePage(classCode);
        waitForPage(ChooseParentFragment.class);
        type(R.id.ed_name1, "小明");
        click(R.id.ll_chooser);
        waitForPage(SinglePickerDialog.class);
        click(R.id.tv_done);
        waitForPage(ChooseParentFragment.class);
        click(R.id.tv_join);
        waitForPage(ClassDetailFragment.class);
        assertEquals(3, member("李老师").optInt("roleType"));
        // The relation picker's first entry, kept by Done, yields 爸爸, so the full name becomes
        // 小明爸爸.
        assertEquals("小明爸爸", member("小明").optString("userFullName"));
        becomeUser(owner);
        startApp();
        waitUntil(() -> findText(activity.findViewById(R.id.rv_class_list), "人数：1") != null);
        // After the owner's restart, the joined teacher also appears among the conversations.
        waitUntil(() -> findText(activity.findViewById(R.id.rv_conversation_list), "李老师") != null);
    }

    @Test
    public void theJoinedLabelOfAClassFoundAfterAnotherOpensThatClass() throws Exception {
        ownerWithAClass();
        String joined = server.request("/common/class/create-class", owner, "className", "三年三班")
                .getJSONObject("data").optString("classCode");
        server.request("/common/class/add-class", user("13800000002", "1", "李老师"), "classCode", joined,
                "userName", "李老师");
        startApp();
        click(R.id.main_tab_classes);
        clickText("加入/创建");
        clickText("加入班级");
        waitForPage(JoinClassFragment.class);
        type(R.id.et_search, classCode);
        click(R.id.tv_search);
        waitUntil(() -> findShownText(top(), "+加入班级") != null);
        // the second search shows its class in the first one's row
        type(R.id.et_search, joined);
        click(R.id.tv_search);
        // The owner created the second class, so its row says 已加入, and tapping it must open that
        // class, not the first one.
        clickText("已加入");
        waitForPage(ClassDetailFragment.class);
        waitUntil(() -> findText(top(), "班群号：" + joined) != null);
    }

    @Test
    public void theClassPageShowsTheClassAndItsNoticesAndEditsItsInfo() throws Exception {
        ownerWithAClass();
        Set<String> notices = twentyTwoNotices();
        openClass();
        waitUntil(() -> findText(top(), "班群号：" + classCode) != null && findText(top(), "明天春游") != null);
        clickText("班级消息");
        waitForPage(ClassMessageFeedFragment.class);
        RecyclerView feed = (RecyclerView) top().findViewById(R.id.recyclerView);
        // The first scroll to the end loads the rest of the 22 notices; settle lets that page
        // arrive before counting.
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        idle(100);
        settle();
        List<String> listed = listedNotices(feed);
        assertEquals(22, listed.size());
        assertEquals(notices, new HashSet<>(listed));
        // A second scroll to the end, with nothing left to load, shows the end marker.
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        idle(100);
        assertNotNull(findText(top(), "-已经到底啦-"));
        pressBack(activity);
        waitForPage(ClassDetailFragment.class);
        clickIcon(top(), R.drawable.x_class_setting_icon);
        waitForPage(ClasseSettingFragment.class);
        // The gallery is cleared and given exactly one picture, which the grid wait below counts.
        PhoneGallery.pictures.clear();
        PhoneGallery.addPicture("badge.png", Color.BLUE);
        clickText("班徽");
        clickText("相册");
        waitUntil(() -> top().findViewById(R.id.gridview) != null
                && ((GridView) top().findViewById(R.id.gridview)).getChildCount() == 1);
        ((GridView) top().findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.iv_thumb_check).performClick();
        click(R.id.btn_ok);
        // Polls the server until the class's signUrl is an uploaded URL.
        waitUntil(() -> server.request("/common/class/class-detail", owner, "classId", classId)
                .getJSONObject("data").optString("signUrl").startsWith("http"));
        waitForPage(ClasseSettingFragment.class);
        // the save reloads the class and builds the rows anew, so the badge's row is looked up each time
        waitUntil(() -> shadowOf(((ImageView) ((View) findText(top(), "班徽").getParent()).findViewById(R.id.iv_image))
                .getDrawable()).getCreatedFromResId() != R.drawable.icon_class_default);
        clickText("班级名称");
        waitForPage(CyvoRioEditDialog.class);
        type(R.id.et_change, "三年三班");
        click(R.id.btn_ok);
        waitForPage(ClasseSettingFragment.class);
        // The switcher sets hideMobile to 1, after which a search by the owner's mobile finds no
        // class.
        click(R.id.iv_switcher);
        waitUntil(() -> server.request("/common/class/class-detail", owner, "classId", classId)
                .getJSONObject("data").optInt("hideMobile") == 1);
        assertEquals(0, server.request("/common/class/search-class", owner, "keyNumber", "13800000001")
                .getJSONArray("data").length());
        pressBack(activity);
        waitForPage(ClassDetailFragment.class);
        waitUntil(() -> findText(top(), "三年三班") != null);
    }

    @Test
    public void theClassFeedListsEachNoticeOnceWhenScrolledAgainWhileItsNextPageLoads() throws Exception {
        ownerWithAClass();
        Set<String> notices = twentyTwoNotices();
        openClass();
        clickText("班级消息");
        waitForPage(ClassMessageFeedFragment.class);
        RecyclerView feed = (RecyclerView) top().findViewById(R.id.recyclerView);
        // to the bottom, a little up and back down; the main looper does not run in between, so the next page's
        // answer cannot have come before the list is at the bottom again
        feed.scrollBy(0, 100000);
        feed.scrollBy(0, -1);
        feed.scrollBy(0, 1);
        settle();
        List<String> listed = listedNotices(feed);
        assertEquals(22, listed.size());
        assertEquals(notices, new HashSet<>(listed));
    }

    @Test
    public void theOwnerRemovesAMemberSetsTheirSubjectAndHandsTheClassOn() throws Exception {
        ownerWithAClass();
        // The teacher and the parent join through the server. becomeUser then hands the session
        // back to the owner, because user() made each new user current.
        server.request("/common/class/add-class", user("13800000002", "1", "李老师"), "classCode", classCode,
                "userName", "李老师");
        server.request("/common/class/add-class", user("13800000003", "3", null), "classCode", classCode,
                "userName", "小明", "family", "妈妈");
        becomeUser(owner);
        openClass();
        click(R.id.tv_phone_info);
        waitForPage(ClasseAddressFragment.class);
        clickText("小明");
        waitForPage(ClasseMemberFragment.class);
        clickText("移出班级");
        waitForPage(CyvoRioEditDialog.class);
        click(R.id.btn_ok);
        waitForPage(ClasseAddressFragment.class);
        // After the removal is confirmed, the removed member no longer appears in the roster.
        assertNull(member("小明"));
        clickText("王老师");
        waitForPage(ClasseMemberFragment.class);
        clickText("任课科目");
        waitForPage(SinglePickerDialog.class);
        // Done without a change picks the first subject, which the server then stores as 语文.
        click(R.id.tv_done);
        waitUntil(() -> "语文".equals(member("王老师").optString("subjectName")));
        pressBack(activity);
        waitForPage(ClasseAddressFragment.class);
        clickText("李老师");
        waitForPage(ClasseMemberFragment.class);
        clickText("权限");
        waitForPage(MemberLimitFragment.class);
        click(R.id.rl_normal);
        // rl_normal sets the other teacher's roleType to 1. rl_change then hands the class on:
        // they get 99 and the owner gets 3.
        waitUntil(() -> member("李老师").optInt("roleType") == 1);
        click(R.id.rl_change);
        waitForPage(CyvoRioDialog.class);
        click(R.id.btn_ok);
        waitUntil(() -> member("李老师").optInt("roleType") == 99);
        assertEquals(3, member("王老师").optInt("roleType"));
        waitUntil(() -> top().findViewById(R.id.iv_change).isSelected());
        pressBack(activity);
        waitForPage(ClasseMemberFragment.class);
        waitUntil(() -> findText(top(), "最高管理者") != null);
    }

    @Test
    public void aMemberRenamesThemselfAndQuitsAndTheOwnerDismissesTheClass() throws Exception {
        ownerWithAClass();
        // Joined under 李四, so the rename to 李老师 below can be told apart from the original name.
        server.request("/common/class/add-class", user("13800000002", "1", "李老师"), "classCode", classCode,
                "userName", "李四");
        // Still the joined teacher's session, since user() made them current.
        openClassSettings();
        clickText("李四");
        waitForPage(SinglePickerDialog.class);
        click(R.id.tv_done);
        waitForPage(ClasseSettingFragment.class);
        waitUntil(() -> findText(top(), "李老师") != null);
        clickText("退出此班级");
        waitForPage(CyvoRioDialog.class);
        click(R.id.btn_ok);
        waitForPage(MainFragment.class);
        // After quitting, the member is gone from the owner's roster.
        assertNull(member("李老师"));
        // Back as the owner, dismissing the class makes class-detail answer with
        // ERRNO_BAD_REQUEST.
        becomeUser(owner);
        openClassSettings();
        clickText("解散班级");
        waitForPage(CyvoRioDialog.class);
        click(R.id.btn_ok);
        waitForPage(MainFragment.class);
        assertEquals(StandInServer.ERRNO_BAD_REQUEST,
                server.request("/common/class/class-detail", owner, "classId", classId).optInt("errno"));
        waitUntil(() -> findText(activity.findViewById(R.id.rv_class_list), "三年二班") == null);
    }

    @Test
    public void theOwnerInvitesMembersThroughTheShareDialog() throws Exception {
        ownerWithAClass();
        startApp();
        click(R.id.main_tab_classes);
        clickText(R.id.rv_class_list, "邀请成员");
        waitForPage(ClassInventMemberDialog.class);
        click(R.id.tv_invent_home);
        waitForPage(InventMemberShareDialog.class);
        assertNotNull(findText(top(), "本班班级号：" + classCode));
        // Choosing the share target returns to MainFragment, and no toast is raised on the way.
        click(R.id.ll_wechat_invent);
        waitForPage(MainFragment.class);
        assertNull(ShadowToast.getLatestToast());
    }
}

