/*
 * Robolectric tests that drive the app's real screens from MainActivity's launch against a
 * StandInServer. Before each test the server is seeded with a class of one teacher and two
 * parents. Content is published straight through server requests as the teacher. Each role's side
 * is then checked by logging in with that user's token and starting the app again. The helpers tap
 * by text or id, climbing to the nearest clickable ancestor, and use waitUntil to poll the shown
 * page, so steps wait for the server's answers instead of sleeping. Several tests tap while
 * synchronized on the server, to check pages that are used before their data arrives.
 */
package com.cyvorio.fs.modules.detail;

import static com.cyvorio.fs.AppTestSupport.emptyServer;
import static com.cyvorio.fs.AppTestSupport.findShownText;
import static com.cyvorio.fs.AppTestSupport.idle;
import static com.cyvorio.fs.AppTestSupport.logIn;
import static com.cyvorio.fs.AppTestSupport.pressBack;
import static com.cyvorio.fs.AppTestSupport.serverUser;
import static com.cyvorio.fs.AppTestSupport.startApp;
import static com.cyvorio.fs.AppTestSupport.tapText;
import static com.cyvorio.fs.AppTestSupport.toastText;
import static com.cyvorio.fs.AppTestSupport.upload;
import static com.cyvorio.fs.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.fs.App;
import com.cyvorio.fs.MainActivity;
import com.cyvorio.fs.PhoneGallery;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.MainFragment;
import com.cyvorio.fs.modules.messages.PicPreviewListFragment;
import com.cyvorio.fs.modules.publish.DetailClockinFragment;
import com.cyvorio.fs.modules.publish.poem.SelectPoemListFragment;
import com.cyvorio.fs.modules.signed.ClockInStatisticResultFragment;
import com.cyvorio.fs.server.StandInServer;
import com.cyvorio.fs.xutils.DirContext;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opening what was published, from MainActivity's start against the stand-in server: a teacher's notice, oral
 * homework, survey and clock-in task in a class of two parents; each parent's side is driven by logging the app
 * in as that parent. The screen is tall enough for a survey's option rows to be laid out together.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DetailJobsTest {

    /**
     * Created anew before each test, so tests share no server state; the three tokens below are
     * users of this server.
     */
    private StandInServer server;
    private MainActivity activity;
    private String teacher;
    private String parent;
    private String otherParent;
    /**
     * The class every publish call targets, wrapped by publish in a one-element JSONArray.
     */
    private int classId;

    @Before
    public void aClassOfATeacherAndTwoParents() throws Exception {
        server = emptyServer();
        // The gallery's pictures are static, so they are cleared here; without this, pictures
        // added by one test would carry over into the next.
        PhoneGallery.pictures.clear();
        teacher = user("13800000001", "1", "王老师");
        JSONObject created = server.request("/common/class/create-class", teacher, "className", "三年二班")
                .getJSONObject("data");
        classId = created.getInt("classId");
        parent = user("13800000002", "3", "小明爸爸");
        otherParent = user("13800000003", "3", "小红妈妈");
        // The parents join with the code that class creation returned, so the class must exist
        // before these two requests.
        server.request("/common/class/add-class", parent, "classCode", created.getString("classCode"),
                "userName", "小明", "family", "爸爸");
        server.request("/common/class/add-class", otherParent, "classCode", created.getString("classCode"),
                "userName", "小红", "family", "妈妈");
    }

    /**
     * Each user gets the password secret1 after registration. The returned token is what server
     * requests, logIn and startAppAs all take.
     */
    private String user(String mobile, String userType, String name) throws Exception {
        String token = serverUser(server, mobile, userType, name);
        server.request("/xuser/auth/password-set", token, "password", "secret1");
        return token;
    }

    /**
     * Logs in before starting, so the new start comes up as that user; each call replaces activity
     * with the new start.
     */
    private void startAppAs(String token) throws Exception {
        logIn(server, token);
        activity = startApp();
    }

    /**
     * Adds the class under classKey, because endpoints differ: the notice, oral and survey calls
     * use classId, and the clock-in calls use toClassId. The request is always posted as the
     * teacher.
     */
    private JSONObject publish(String path, String classKey, JSONObject body) throws Exception {
        return server.requestJson(path, teacher, body.put(classKey, new JSONArray().put(classId)));
    }

    /**
     * Epoch seconds, the unit the tests' startTime and endTime values are built from. For example,
     * now() - 60 is one minute ago.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Text lookups go through this root, so views of pages beneath the top one are not matched.
     * The cast requires the top page to be a BaseUIFragment.
     */
    private View top() {
        return ((BaseUIFragment<?>) activity.getTopFragment()).getView();
    }

    private boolean shows(String text) {
        return findShownText(top(), text) != null;
    }

    /** Taps the text on the top page once it shows: the clickable view or list row that holds it. */
    private void tap(String text) throws Exception {
        tapText(this::top, text);
    }

    private void tap(int id) throws Exception {
        waitUntil(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        View view = activity.findViewById(id);
        // The id may belong to a child of the view that takes the click, so the loop climbs to the
        // first clickable ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idles 500 ms so the click's effects run before the next step reads the screen.
        idle(500);
    }

    /** Opens the notice from the notices tab, once the list shows it; returns when its detail shows it. */
    private void openNotice(String text) throws Exception {
        tapNoticeRow(text);
        // The MainFragment check is needed because the notices list shows the same text. Without
        // it, shows(text) would be true before the detail page opened.
        waitUntil(() -> !(activity.getTopFragment() instanceof MainFragment) && shows(text));
    }

    /** Taps the notice's row in the notices tab, once the list shows it; returns when its detail page is up. */
    private void tapNoticeRow(String text) throws Exception {
        // Scoped to the notices list, so a view with the same text elsewhere on screen is not
        // tapped.
        waitUntil(() -> findShownText(activity.findViewById(R.id.lv_message_list), text) != null);
        View row = findShownText(activity.findViewById(R.id.lv_message_list), text);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Returns as soon as any page replaces MainFragment, without waiting for its content. This
        // lets callers act while the detail is still loading.
        waitUntil(() -> !(activity.getTopFragment() instanceof MainFragment));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the gallery's pictures in the picker that the album button opens. */
    private void pickAllPictures() throws Exception {
        tap(R.id.tv_album);
        // Waits until the grid has one cell per gallery picture, so the loop checks every picture.
        // For example, two added pictures need two children.
        waitUntil(() -> top().findViewById(R.id.gridview) != null
                && ((GridView) top().findViewById(R.id.gridview)).getChildCount() == PhoneGallery.pictures.size());
        GridView grid = top().findViewById(R.id.gridview);
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).findViewById(R.id.iv_thumb_check).performClick();
        }
        tap(R.id.btn_ok);
    }

    /** Uploads a file as the logged-in user through the app's upload service; its URL. */
    private static String uploaded(int type, File file) throws Exception {
        // The list returned by upload fills asynchronously. Its first entry is the file's URL; if
        // that entry does not start with http, the test fails with the entry as the message.
        List<String> heard = upload(type, file);
        waitUntil(() -> !heard.isEmpty());
        assertTrue(heard.get(0), heard.get(0).startsWith("http"));
        return heard.get(0);
    }

    /**
     * As the teacher, a notice with two pictures and a three-second voice clip (as Robolectric's MediaPlayer
     * knows it), its files uploaded through the app.
     */
    private void publishNoticeWithMedia(String text) throws Exception {
        PhoneGallery.addPicture("red.png", Color.RED);
        PhoneGallery.addPicture("green.png", Color.GREEN);
        // The 3000 zero bytes only give the upload a file. The clip's duration comes from the
        // MediaInfo registered below, not from these bytes.
        File clip = new File(DirContext.getRecordDir(), "clip.mp3");
        try (OutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[3000]);
        }
        // Uploads run as the logged-in user, so the teacher is logged in before them.
        logIn(server, teacher);
        String clipUrl = uploaded(UploadTask.TYPE_AUDIO, clip);
        // Registers the uploaded URL with ShadowMediaPlayer as 3000 ms long, so the app's player
        // can prepare and play that URL under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clipUrl), new ShadowMediaPlayer.MediaInfo(3000, 0));
        publish("/notice/normal-notice/create", "classId", new JSONObject().put("message", new JSONObject()
                .put("text", text).put("audio", new JSONObject().put("url", clipUrl).put("length", 3))
                .put("pic", new JSONArray().put(uploaded(UploadTask.TYPE_IMAGE, PhoneGallery.pictures.get(0)))
                        .put(uploaded(UploadTask.TYPE_IMAGE, PhoneGallery.pictures.get(1))))));
    }

    @Test
    public void aNoticeIsReadItsClipPlayedAndItsReadersRemindedFromTheClassFeed() throws Exception {
        publishNoticeWithMedia("明天春游");
        startAppAs(parent);
        openNotice("明天春游");
        assertTrue(activity.getTopFragment() instanceof DetailNoticeFragment);
        // Each picture gets one image_detail view, and the grandparent of the first one holds them
        // all. Its child count is therefore the picture count, 2.
        assertEquals(2, ((ViewGroup) top().findViewById(R.id.dynamic_grid_view).findViewById(R.id.image_detail)
                .getParent().getParent()).getChildCount());
        List<Integer> statuses = new ArrayList<>();
        ((PlayerBusService) App.getInstance().getSystemService("player_bus")).getObserver()
                .addPlayStatusListener((song, status) -> statuses.add(status));
        tap(R.id.ll_audio);
        assertTrue(statuses.contains(4));

        // Logging in as the teacher and starting again ends the parent's session on screen.
        startAppAs(teacher);
        tap(R.id.main_tab_classes);
        tap("班级消息");
        tap("明天春游");
        tap("查看统计");
        // One of the two parents opened the notice above, so both counts are 1, and the parent who
        // did not open it shows in the list.
        waitUntil(() -> "1".equals(text(R.id.tv_clock_in_statistic_toady_clock_day)));
        assertEquals("1", text(R.id.tv_clock_in_statistic_toady_un_clock_day));
        assertTrue(shows("小红妈妈"));
        // First the reminder to everyone by message, then a single member's reminder by voice;
        // each is confirmed through its dialog and checked by its toast.
        tap(R.id.tv_clock_in_statistic_remind_btn);
        tap(R.id.iv_remind_msg);
        tap("确定");
        waitUntil(() -> "已提醒所有人".equals(toastText()));
        tap(R.id.iv_clock_in_user_item_remind);
        tap(R.id.iv_remind_voice);
        tap("确定");
        waitUntil(() -> "提醒成功".equals(toastText()));

        // After going back and opening the statistics again, the member already reminded is
        // refused by both voice and message.
        pressBack(activity);
        tap("查看统计");
        tap(R.id.iv_clock_in_user_item_remind);
        tap(R.id.iv_remind_voice);
        assertEquals("已经提醒过了", toastText());
        tap(R.id.iv_remind_msg);
        assertEquals("已经提醒过了", toastText());
    }

    @Test
    public void aNoticeLeftBeforeItLoadedLetsTheClipOfItsNextOpeningPlay() throws Exception {
        publishNoticeWithMedia("明天春游");
        startAppAs(parent);
        // the stand-in server answers nothing while it is held, so the page is left before its notice comes
        synchronized (server) {
            tapNoticeRow("明天春游");
            pressBack(activity);
        }
        // Once the server answers again, this second opening must still load the notice and play
        // its clip, even though the first opening was left mid-load.
        openNotice("明天春游");
        List<Integer> statuses = new ArrayList<>();
        ((PlayerBusService) App.getInstance().getSystemService("player_bus")).getObserver()
                .addPlayStatusListener((song, status) -> statuses.add(status));
        tap(R.id.ll_audio);
        assertTrue(statuses.contains(4));
    }

    @Test
    public void theNotReadTabTappedWhileTheStatisticsLoadListsTheParentsOnceTheyCome() throws Exception {
        publish("/notice/normal-notice/create", "classId", new JSONObject()
                .put("message", new JSONObject().put("text", "明天春游")));
        startAppAs(teacher);
        openNotice("明天春游");
        // the stand-in server answers nothing while it is held: the tab is tapped before the statistics come
        synchronized (server) {
            tap("查看统计");
            tap(R.id.tv_tab_un_clock_in);
        }
        // Neither parent has opened the notice, so both must appear in the tab once the statistics
        // arrive.
        waitUntil(() -> shows("小明爸爸") && shows("小红妈妈"));
    }

    @Test
    public void aParentSubmitsOralHomeworkTheTeacherListsItAndTheParentWithdrawsIt() throws Exception {
        PhoneGallery.addPicture("page1.png", Color.BLUE);
        PhoneGallery.addPicture("page2.png", Color.YELLOW);
        // The submission window runs from a minute ago to an hour ahead, so it spans the time of
        // the taps below.
        publish("/notice/oral/create-oralwork", "classId", new JSONObject().put("type", 1).put("show", 1)
                .put("message", new JSONObject().put("text", "背诵第三课")).put("startTime", now() - 60)
                .put("endTime", now() + 3600));
        startAppAs(parent);
        openNotice("背诵第三课");
        tap("提交作业");
        pickAllPictures();
        // the second picture, tapped before sending, opens the preview on itself
        ViewGroup thumbs = top().findViewById(R.id.rv_input_img_recycler);
        // Child 1 is the second thumbnail, so the preview must open at pager item 1.
        thumbs.getChildAt(1).findViewById(R.id.iv_img).performClick();
        idle(500);
        assertEquals(1, ((ViewPager) top().findViewById(R.id.pre_viewpager)).getCurrentItem());
        pressBack(activity);
        tap(R.id.tv_publish);
        waitUntil(() -> shows("已提交") && shows("撤回"));

        startAppAs(teacher);
        openNotice("背诵第三课");
        tap("查看作业(1)");
        waitUntil(() -> shows("小明爸爸"));
        // The id "1" is this test's only notice. The work field holds a JSON string, which is why
        // it is parsed a second time to reach its pic array.
        JSONArray pictures = new JSONObject(server.request("/notice/oral/oral-submit-detail", teacher, "noticeId", "1")
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("work")).getJSONArray("pic");
        assertEquals(2, pictures.length());
        assertTrue(pictures.getString(0).startsWith("http") && pictures.getString(1).startsWith("http"));
        tap("小明爸爸");
        ViewPager pager = top().findViewById(R.id.pre_viewpager);
        // Waits until the first preview page's image is no longer the default drawable, meaning
        // the submitted picture was loaded into it.
        waitUntil(() -> pager.getChildCount() > 0 && shadowOf(((ImageView) pager.getChildAt(0)
                .findViewById(R.id.touch_img)).getDrawable()).getCreatedFromResId() != R.drawable.default_img);

        startAppAs(parent);
        openNotice("背诵第三课");
        tap("撤回");
        tap("确定");
        waitUntil(() -> shows("未提交") && shows("提交作业"));
    }

    @Test
    public void aParentAnswersASurveyAndTheTeacherSeesCountsPercentagesAndStatistics() throws Exception {
        // num "2" allows at most two options, so the third tap below is refused with the 最多选2项
        // toast and only 公园 and 博物馆 stay chosen.
        publish("/notice/survey/create-survey", "classId", new JSONObject().put("type", 1).put("num", "2")
                .put("show", 1).put("message", new JSONObject().put("text", "春游去哪里"))
                .put("startTime", now() - 60).put("endTime", now() + 3600)
                .put("details", new JSONArray().put(new JSONObject().put("option", "A").put("title", "公园"))
                        .put(new JSONObject().put("option", "B").put("title", "博物馆"))
                        .put(new JSONObject().put("option", "C").put("title", "动物园"))));
        startAppAs(parent);
        openNotice("春游去哪里");
        tap("公园");
        tap("博物馆");
        tap("动物园");
        assertEquals("最多选2项", ShadowToast.getTextOfLatestToast());
        tap("提交调查");
        waitUntil(() -> shows("已提交"));

        startAppAs(teacher);
        openNotice("春游去哪里");
        // One parent chose two options: each chosen option has 1 chooser out of 1 respondent
        // (100%), and the third has 0 (0%).
        waitUntil(() -> shows("1人选择, 占比100%") && shows("0人选择, 占比0%"));
        tap("查看统计");
        // One of the class's two parents answered, so the done share is 50%.
        waitUntil(() -> "50%".equals(text(R.id.tv_clock_in_statistic_toady_done_percent)));
        assertTrue(shows("小红妈妈"));
    }

    @Test
    public void aParentClocksInAndWithdrawsAndTheTeacherSeesTheDaysAndStatistics() throws Exception {
        PhoneGallery.addPicture("book.png", Color.MAGENTA);
        // Started a day ago with 7 days, so today is day 2. The other parent clocks in through the
        // server before the app starts, so that entry already exists.
        publish("/notice/clock-in/create-clockin", "toClassId", new JSONObject().put("type", 5).put("days", 7)
                .put("frequencyType", 1).put("startTime", now() - 24 * 3600)
                .put("content", new JSONObject().put("title", "读书打卡").put("text", "每天读二十分钟")));
        server.requestJson("/notice/clock-in/clock-in", otherParent, new JSONObject().put("noticeId", "1")
                .put("content", new JSONObject().put("text", "读了童话")));
        startAppAs(parent);
        openNotice("每天读二十分钟");
        tap("参与今日打卡");
        ((TextView) activity.findViewById(R.id.et_input_text)).setText("读了三页");
        tap(R.id.ll_add_img);
        pickAllPictures();
        tap(R.id.tv_publish);
        waitUntil(() -> activity.getTopFragment() instanceof ClockInStatisticResultFragment
                && shows("读了三页") && shows("读了童话"));
        tap("撤回");
        tap("确定");
        // Withdrawing removes only this parent's entry; the other parent's entry stays.
        waitUntil(() -> !shows("读了三页") && shows("读了童话"));

        startAppAs(teacher);
        openNotice("每天读二十分钟");
        // Day 2 of 7 leaves 5 days (7 − 2). Only the other parent's clock-in remains, so one
        // person has finished.
        waitUntil(() -> shows("第2天") && shows("1人已完成") && shows("还剩5天, 共计7天"));
        tap(R.id.rl_clock_statistics);
        // After the withdrawal, one of the two parents took part and one did not, so participation
        // and not-clocked-in are 1 each, and today's completion is 50%.
        waitUntil(() -> "已完成2天".equals(text(R.id.tv_clock_in_statistic_total_percent)));
        assertEquals("1", text(R.id.tv_clock_in_statistic_total_detail_participation));
        assertEquals("1", text(R.id.tv_clock_in_statistic_total_detail_no_clock));
        tap(R.id.tv_clock_in_statistic_today);
        waitUntil(() -> "完成50%".equals(text(R.id.tv_clock_in_statistic_toady_done_percent)));
        tap(R.id.back_btn);
        tap("第2天");
        // The teacher views the other parent's entry for day 2, and no 撤回 action shows for it.
        waitUntil(() -> shows("读了童话") && !shows("撤回"));
    }

    @Test
    public void aPoemClockInsPoemListOpensOnceItsDetailHasLoaded() throws Exception {
        publish("/notice/clock-in-poem/create-clockin", "toClassId", new JSONObject().put("type", 6).put("days", 3)
                .put("frequencyType", 1).put("startTime", now() - 24 * 3600)
                .put("content", new JSONObject().put("title", "古诗打卡"))
                .put("poemList", new JSONArray().put("101").put("102").put("103")));
        startAppAs(teacher);
        // the stand-in server answers nothing while it is held: the poem list row is tapped before the detail comes
        synchronized (server) {
            tapNoticeRow("古诗打卡");
            tap(R.id.rl_poem_list);
        }
        // The poem-row tap made while the detail was loading must leave the app on the detail
        // page.
        assertTrue(activity.getTopFragment() instanceof DetailClockinFragment);
        waitUntil(() -> shows("王老师"));
        // Once the detail has loaded (the teacher's name shows), the same row opens the poem list
        // with titles for the published ids.
        tap(R.id.rl_poem_list);
        waitUntil(() -> activity.getTopFragment() instanceof SelectPoemListFragment && shows("静夜思") && shows("咏鹅"));
    }

    @Test
    public void aNoticesPicturesOpenInAPagedPreview() throws Exception {
        publishNoticeWithMedia("运动会照片");
        startAppAs(teacher);
        openNotice("运动会照片");
        ViewGroup grid = top().findViewById(R.id.dynamic_grid_view);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();
        idle(500);
        assertTrue(activity.getTopFragment() instanceof PicPreviewListFragment);
        ViewPager pager = top().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Both pager pages must have drawables before the test swipes back to item 0.
        waitUntil(() -> pager.getChildCount() == 2
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.picture)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1).findViewById(R.id.picture)).getDrawable() != null);
        pager.setCurrentItem(0);
        idle(500);
        assertEquals(0, pager.getCurrentItem());
    }
}
