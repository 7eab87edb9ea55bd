/*
 * Drives each publishing job of the app under Robolectric, from MainActivity's start through the
 * notices tab's publish entry dialog to the create call recorded by a StandInServer. The @Before
 * method creates a teacher with one class and logs in; openPublishEntry then starts the app, waits
 * for that class to load and opens the chosen entry. Each test fills the page through the tap,
 * tapInRow and type helpers, which always act on the top fragment's view and poll until their
 * target shows, then publishes and reads the recorded request body back through published. The
 * StereoMicrophone shadow makes the microphone check pass so recording can run.
 */
package com.cyvorio.fs.modules.publish;

import static com.cyvorio.fs.AppTestSupport.emptyServer;
import static com.cyvorio.fs.AppTestSupport.findShownText;
import static com.cyvorio.fs.AppTestSupport.findText;
import static com.cyvorio.fs.AppTestSupport.idle;
import static com.cyvorio.fs.AppTestSupport.logIn;
import static com.cyvorio.fs.AppTestSupport.pressBack;
import static com.cyvorio.fs.AppTestSupport.serverUser;
import static com.cyvorio.fs.AppTestSupport.settle;
import static com.cyvorio.fs.AppTestSupport.startApp;
import static com.cyvorio.fs.AppTestSupport.tapText;
import static com.cyvorio.fs.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.media.AudioRecord;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cyvorio.fs.App;
import com.cyvorio.fs.MainActivity;
import com.cyvorio.fs.PhoneGallery;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.MainFragment;
import com.cyvorio.fs.server.StandInServer;
import com.cyvorio.fs.widgets.expression.ExpressionParser;
import com.cyvorio.fs.xutils.DirContext;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.service.audio.PlayerBusService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Each publishing job from MainActivity's start through the publish entry dialog, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PublishJobsTest.StereoMicrophone.class)
public class PublishJobsTest {

    /**
     * Fresh for each test; published reads the newest notice from it, which is only unambiguous
     * because no other test's notices are there.
     */
    private StandInServer server;
    /**
     * Overwritten by logInATeacher, so after a test logs in a second teacher all later requests
     * act as that teacher.
     */
    private String token;
    /**
     * Set by openPublishEntry or by a test's own startApp; every helper that reads top needs it
     * set first.
     */
    private MainActivity activity;

    @Before
    public void logInATeacherWithAClass() throws Exception {
        server = emptyServer();
        logInATeacher("13800000001");
        server.request("/common/class/create-class", token, "className", "三年二班");
    }

    private void logInATeacher(String mobile) throws Exception {
        token = serverUser(server, mobile, "1", "王老师");
        logIn(server, token);
    }

    /** Starts the app, opens the notices tab and its publish entry dialog, and taps the entry of that id. */
    private void openPublishEntry(int entryId) throws Exception {
        activity = startApp();
        waitUntil(() -> activity.getTopFragment() instanceof MainFragment);
        // the publish pages read the classes that the classes tab stored, when the teacher has one
        waitUntil(() -> findText(activity.findViewById(R.id.rv_class_list), "三年二班") != null
                || !server.request("/common/class/class-list", token).toString().contains("三年二班"));
        activity.findViewById(R.id.main_tab_message).performClick();
        tap("发布");
        tap(entryId);
    }

    private View top() {
        // Read afresh on each call because each tap can push a new fragment, so views found
        // earlier may belong to a page no longer on top.
        return activity.getTopFragment().getView();
    }

    private boolean shown(int id) {
        // Checks for null before isShown, because the id may not exist in the current top page at
        // all.
        return top().findViewById(id) != null && top().findViewById(id).isShown();
    }

    private void tap(int id) throws Exception {
        // Polls until the view exists and is shown, which covers pages and dialogs still opening
        // from the previous tap.
        waitUntil(() -> shown(id));
        top().findViewById(id).performClick();
        idle(500);
    }

    /** Taps the text, or the list row or other clickable view that holds it. */
    private void tap(String text) throws Exception {
        // Passes a supplier rather than a view so the top fragment is looked up again on each
        // poll.
        tapText(this::top, text);
    }

    /** Taps the view of that id in the list row that shows the text. */
    private void tapInRow(String text, int id) throws Exception {
        waitUntil(() -> findShownText(top(), text) != null);
        View row = findShownText(top(), text);
        // Climbs from the matched text through its parents until an ancestor holds a view of that
        // id; that ancestor is taken as the row, so the tap hits the id in the same row as the
        // text.
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
        idle(500);
    }

    private void type(int id, String text) throws Exception {
        waitUntil(() -> top().findViewById(id) != null);
        EditText edit = top().findViewById(id);
        edit.setText(text);
        // Puts the cursor after the text, as typing would, so later inserts such as an emoji go at
        // the end.
        edit.setSelection(text.length());
    }

    private void publishAndExpectToast(String toast) throws Exception {
        // Cleared first so an identical toast from an earlier step cannot satisfy the wait; the
        // notice test expects two different toasts in a row.
        ShadowToast.reset();
        tap(R.id.ll_bottom);
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The body of the newest notice's create call, once the app is back on the main page. */
    private JSONObject published() throws Exception {
        waitUntil(() -> activity.getTopFragment() instanceof MainFragment);
        // With lastNoticeId 0 the list starts from the newest notice, whose id is at index 0.
        JSONArray notices = server.request("/notice/notice/get-notice-list", token, "lastNoticeId", "0")
                .getJSONObject("data").getJSONArray("noticeList");
        return server.noticeBody(Integer.parseInt(notices.getJSONObject(0).getString("id")));
    }

    private static boolean served(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Requires both a 200 answer and at least one byte, since read returns -1 on an empty
        // body.
        return connection.getResponseCode() == 200 && connection.getInputStream().read() >= 0;
    }

    @Test
    public void aNoticeWithPicturesVoiceAndAnEmojiIsPublishedAndListed() throws Exception {
        // Cleared so the album grid holds exactly the two pictures added here, which the wait
        // below counts.
        PhoneGallery.pictures.clear();
        PhoneGallery.addPicture("a.png", Color.RED);
        PhoneGallery.addPicture("b.png", Color.GREEN);
        openPublishEntry(R.id.ll_notice);

        publishAndExpectToast("请选择班级");
        tap("三年二班");
        publishAndExpectToast("请填写内容");
        type(R.id.et_input_text, "明天春游");

        tap(R.id.ll_add_img);
        tap(R.id.tv_album);
        waitUntil(() -> top().findViewById(R.id.gridview) != null
                && ((GridView) top().findViewById(R.id.gridview)).getChildCount() == 2);
        GridView grid = top().findViewById(R.id.gridview);
        grid.getChildAt(0).findViewById(R.id.iv_thumb_check).performClick();
        grid.getChildAt(1).findViewById(R.id.iv_thumb_check).performClick();
        tap(R.id.btn_ok);
        // the second picture, tapped, opens the preview on itself
        ViewGroup thumbs = top().findViewById(R.id.rv_input_img_recycler);
        thumbs.getChildAt(1).findViewById(R.id.iv_img).performClick();
        idle(500);
        // The preview opens on the tapped picture, so a tap on the second thumbnail gives page
        // index 1.
        assertEquals(1, ((ViewPager) top().findViewById(R.id.pre_viewpager)).getCurrentItem());
        pressBack(activity);

        tap(R.id.ll_record);
        tap(R.id.iv_record_control);
        // Writes 4000 bytes into the file the recorder uses while recording runs, so the finished
        // clip has content to upload.
        try (OutputStream out = new FileOutputStream(new File(DirContext.getRecordDir(), "tempRecord.mp3"))) {
            out.write(new byte[4000]);
        }
        Thread.sleep(2000);
        tap(R.id.iv_record_control);
        tap(R.id.ll_record_complete);
        waitUntil(() -> shown(R.id.rl_audio));

        tap(R.id.ll_expression);
        ViewPager pages = top().findViewById(R.id.viewpager);
        GridView emojis = (GridView) pages.getChildAt(0);
        // performItemClick stands in for the user's tap on the first emoji in the first page,
        // which appends that emoji to the input.
        emojis.performItemClick(emojis.getChildAt(0), 0, 0);
        pressBack(activity);

        tap(R.id.ll_bottom);
        JSONObject message = published().getJSONObject("message");
        // The inserted emoji is written into the text as the first image piece's file name, so the
        // published text is the typed text followed by that name.
        String emoji = ExpressionParser.getInstance().imagePieces.get(0).fileName;
        assertEquals("明天春游" + emoji, message.getString("text"));
        assertEquals(2, message.getJSONArray("pic").length());
        assertTrue(served(message.getJSONArray("pic").getString(1)));
        assertTrue(served(message.getJSONObject("audio").getString("url")));
        waitUntil(() -> findShownText(activity.findViewById(R.id.lv_message_list), "明天春游" + emoji) != null);
        View row = findShownText(activity.findViewById(R.id.lv_message_list), "明天春游" + emoji);
        CharSequence text = ((TextView) row).getText();
        // The list shows the name as exactly one ImageSpan over the text instead of plain
        // characters.
        assertEquals(1, ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length);
        // Climbs from the text view to the list row that also holds the end date, as tapInRow
        // does.
        while (row.findViewById(R.id.text_end_date) == null) {
            row = (View) row.getParent();
        }
        // The row's end date shows today in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                ((TextView) row.findViewById(R.id.text_end_date)).getText().toString());
    }

    @Test
    public void oralHomeworkGoesOutWithItsTypeAndDeadline() throws Exception {
        openPublishEntry(R.id.ll_home_work);
        tap("三年二班");
        type(R.id.et_input_text, "背诵第三课");
        tap(R.id.rb_audio_type);
        tap(R.id.tv_end_time);
        tap(R.id.tv_tomorrow);
        tap(R.id.ll_bottom);
        JSONObject body = published();
        // The oral-homework radio button must set the published type to 2.
        assertEquals(2, body.getInt("type"));
        Calendar deadline = Calendar.getInstance();
        deadline.add(Calendar.DAY_OF_MONTH, 1);
        deadline.set(Calendar.HOUR_OF_DAY, 22);
        deadline.set(Calendar.MINUTE, 0);
        // endTime is in seconds, so dividing by 60 and the calendar's millis by 60000 compares
        // whole minutes, tomorrow at 22:00, with the current seconds dropped on both sides.
        assertEquals(deadline.getTimeInMillis() / 60000, body.getLong("endTime") / 60);
        waitUntil(() -> findShownText(activity.findViewById(R.id.lv_message_list), "背诵第三课") != null);
    }

    @Test
    public void aSurveySentFromItsContentTitleWithUntitledOptionsLeavesThePageUsable() throws Exception {
        openPublishEntry(R.id.ll_research);
        ShadowToast.reset();
        tap(R.id.tv_content_title);
        // The content title tap sends while options still lack titles, which must be refused with
        // the first option's warning.
        waitUntil(() -> "第1项 请填写标题".equals(ShadowToast.getTextOfLatestToast()));
        // The loading view must not stay up after the refused send, or the page would stay
        // blocked.
        assertFalse(((BaseUIFragment) activity.getTopFragment()).getLoadingView().isShown());
    }

    @Test
    public void aSurveyOfThreeOptionsTakesTheChosenCount() throws Exception {
        openPublishEntry(R.id.ll_research);
        tap("三年二班");
        type(R.id.et_input_text, "春游去哪里");
        tap(R.id.ll_add);
        ViewGroup options = top().findViewById(R.id.ll_content);
        String[] titles = {"公园", "动物园", "博物馆"};
        // Fills the first three option rows, which exist after the add tap.
        for (int i = 0; i < titles.length; i++) {
            ((EditText) options.getChildAt(i).findViewById(R.id.et_content)).setText(titles[i]);
        }
        tap(R.id.tv_multi);
        // Before the picker is used, the choice count shows 3, the number of options.
        assertEquals("3", ((TextView) top().findViewById(R.id.tv_multi_picker_count)).getText().toString());
        tap(R.id.tv_multi_picker_count);
        tap(R.id.tv_done);
        tap(R.id.tv_end_time);
        tap(R.id.tv_tomorrow);
        tap(R.id.ll_bottom);
        JSONObject body = published();
        // Opening the count picker and confirming it as it stands publishes 2 as the count.
        assertEquals("2", body.getString("num"));
        JSONArray details = body.getJSONArray("details");
        assertEquals(3, details.length());
        // Options are lettered by position, so the third one published is C with its title.
        assertEquals("C", details.getJSONObject(2).getString("option"));
        assertEquals("博物馆", details.getJSONObject(2).getString("title"));
        waitUntil(() -> findShownText(activity.findViewById(R.id.lv_message_list), "春游去哪里") != null);
    }

    @Test
    public void aClockInTaskFromATemplateKeepsItsFrequencyAndLength() throws Exception {
        openPublishEntry(R.id.ll_clock_in);
        // Picking the template fills the title field with the template's name, which the publish
        // body must keep.
        tap("每日运动");
        assertEquals("每日运动", ((EditText) top().findViewById(R.id.et_title)).getText().toString());
        tap("三年二班");
        tap(R.id.tv_clock_in_frequency);
        tap(R.id.rb_day_custom);
        ViewGroup days = top().findViewById(R.id.ll_days);
        days.getChildAt(0).performClick();
        days.getChildAt(4).performClick();
        tap(R.id.tv_ok);
        // Tapping the first and fifth children of the day list gives this summary, which is
        // published as 1,3 below.
        waitUntil(() -> findShownText(top(), "周一,周三") != null);
        tap(R.id.tv_clock_in_days);
        // Dragging the picker to row 7 gives the 14-day length that the summary and the body show.
        drag(top().findViewById(R.id.picker), 7);
        tap(R.id.tv_done);
        waitUntil(() -> findShownText(top(), "共14天") != null);
        tap(R.id.ll_bottom);
        JSONObject body = published();
        assertEquals(5, body.getInt("type"));
        assertEquals(14, body.getInt("days"));
        assertEquals(3, body.getInt("frequencyType"));
        assertEquals("1,3", body.getString("customWeekDay"));
        assertEquals("每日运动", body.getJSONObject("content").getString("title"));
    }

    /** Opens the poem clock-in page's first level, with all nine poems picked. */
    private void openThePoemLevel() throws Exception {
        openPublishEntry(R.id.iv_14day);
        // Poems come from the server after the page opens; the count of nine shows they arrived
        // and were all picked.
        waitUntil(() -> findShownText(top(), "已选9首") != null);
        tap(R.id.rl_level_1);
    }

    /** Taps the cover of 江雪 in the level's list and waits for its page. */
    private void openJiangXue() throws Exception {
        tapInRow("江雪", R.id.iv_cover);
        // The full poem text shows only once its page has loaded.
        waitUntil(() -> findShownText(top(), "千山鸟飞绝，万径人踪灭。孤舟蓑笠翁，独钓寒江雪。") != null);
    }

    @Test
    public void aPoemClockInFromTheFourteenDayButtonTakesThePoemsPicked() throws Exception {
        openThePoemLevel();
        // Tapping this row's position view drops one poem from the pick, so the count falls to
        // eight.
        tapInRow("悯农", R.id.rl_position);
        waitUntil(() -> findShownText(top(), "已选8首") != null);
        openJiangXue();
        // Visiting a poem's page and coming back must keep the pick at eight.
        pressBack(activity);
        tap(R.id.tv_done);
        tap("三年二班");
        tap(R.id.ll_bottom);
        JSONObject body = published();
        assertEquals(6, body.getInt("type"));
        // The task lasts one day per picked poem, so eight poems give eight days.
        assertEquals(8, body.getInt("days"));
        assertEquals(8, body.getJSONArray("poemList").length());
        assertTrue(!body.getJSONArray("poemList").toString().contains("202"));
        String subject = body.getJSONObject("content").getString("title");
        // The listed row shows the subject the page generated, so the test reads it from the body
        // instead of naming it.
        waitUntil(() -> findShownText(activity.findViewById(R.id.lv_message_list), subject) != null);
    }

    @Test
    public void aPoemsAudioPausedByItsButtonGoesOnOnTheNextTap() throws Exception {
        String clip = StandInServer.BASE_URL + "/files/poem-audio.wav";
        // Registers the poem clip as 60 seconds long, so it cannot end during the three taps.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(60000, 0));
        openThePoemLevel();
        openJiangXue();
        List<Integer> statuses = new ArrayList<Integer>();
        PlayerBusService player = (PlayerBusService) App.getInstance().getSystemService("player_bus");
        player.getObserver().addPlayStatusListener((song, status) -> statuses.add(status));
        View play = top().findViewById(R.id.poem_multi_view).findViewById(R.id.iv_play_or_pause);
        // Three taps half a second apart produce the recorded sequence below.
        for (int tap = 0; tap < 3; tap++) {
            play.performClick();
            idle(500);
        }
        // started, paused, and started again where it was
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 4), statuses);
    }

    @Test
    public void thePoemCountTappedBeforeThePoemsCameOpensTheirListOnALaterTap() throws Exception {
        activity = startApp();
        waitUntil(() -> activity.getTopFragment() instanceof MainFragment);
        activity.findViewById(R.id.main_tab_message).performClick();
        tap("发布");
        // the stand-in server answers nothing while the test holds it, so the poems are still on their way
        synchronized (server) {
            tap(R.id.iv_14day);
            tap(R.id.tv_selected_number);
            // Tapped while the server is held, the count still reads zero poems.
            assertEquals("已选0首", ((TextView) top().findViewById(R.id.tv_selected_number)).getText().toString());
        }
        waitUntil(() -> findShownText(top(), "已选9首") != null);
        tap(R.id.tv_selected_number);
        tap(R.id.tv_selected_number);
        // Once the poems arrive, the popup of the picked poems must list one of them.
        waitUntil(() -> findShownText(top().findViewById(R.id.popup_parent_view), "静夜思") != null);
    }

    @Test
    public void aClassCreatedFromThePublishPageIsOfferedThere() throws Exception {
        // A teacher with no class, so publishing leads to the class-creation page.
        logInATeacher("13800000002");
        openPublishEntry(R.id.ll_notice);
        type(R.id.et_input_text, "明天春游");
        tap(R.id.ll_bottom);
        tap("创建班级");
        type(R.id.ed_class_name, "三年二班");
        tap(R.id.tv_next);
        tap(R.id.rl_school);
        // The city chooser is tapped three times, for province, city and district, the first two
        // with the same name.
        for (String place : new String[]{"北京市", "北京市", "东城区"}) {
            tapText(() -> top().findViewById(R.id.dialog_choose_city_list), place);
        }
        tap("和平里小学");
        // the grade and subject pickers show the lists that the page loads when it opens
        settle();
        tap(R.id.ll_class);
        tap(R.id.tv_done);
        tap(R.id.ll_subject);
        tap(R.id.tv_done);
        tap(R.id.tv_finish);
        // Finishing the class returns to the notice page, where the new class must be offered for
        // selection.
        waitUntil(() -> activity.getTopFragment() instanceof CreateNoticeFragment);
        tap("三年二班");
        tap(R.id.ll_bottom);
        assertEquals("明天春游", published().getJSONObject("message").getString("text"));
    }

    /** Drags a number picker's wheel up, slowly as a finger does, until the row of that index stands in the middle. */
    private static void drag(NumberPicker picker, int index) {
        // Each move is 100 ms after the last and 2 px higher, about 20 px a second, so lifting the
        // finger leaves no fling to move the wheel further.
        long time = SystemClock.uptimeMillis();
        float x = picker.getWidth() / 2f;
        float y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Stops when the chosen row is centred, or once y passes -10000 so a value never reached
        // cannot loop forever.
        while (picker.getValue() != index && y > -10000) {
            time += 100;
            y -= 2;
            picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the picker finish settling before the caller reads or confirms it.
        idle(1000);
    }

    /** The host's microphone: answers the buffer size of 16-bit stereo that Utils.isMicrophoneAvailable asks for. */
    @Implements(AudioRecord.class)
    public static class StereoMicrophone {
        @Implementation
        protected static int getMinBufferSize(int sampleRate, int channels, int encoding) {
            // Two bytes per sample times two channels for a tenth of a second; at 8000 Hz that is
            // 4 × 8000 / 10 = 3200 bytes, a positive size.
            return 2 * 2 * sampleRate / 10;
        }
    }
}
