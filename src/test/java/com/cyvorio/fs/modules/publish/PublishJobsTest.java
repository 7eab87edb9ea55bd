package com.cyvorio.fs.modules.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cyvorio.fs.App;
import com.cyvorio.fs.MainActivity;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.UserItem;
import com.cyvorio.fs.modules.MainFragment;
import com.cyvorio.fs.modules.login.service.LoginService;
import com.cyvorio.fs.server.StandInServer;
import com.cyvorio.fs.widgets.expression.ExpressionParser;
import com.cyvorio.fs.xutils.DirContext;
import com.hyphenate.chat.EMCloud;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Each publishing job from MainActivity's start through the publish entry dialog, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PublishJobsTest.StereoMicrophone.class)
public class PublishJobsTest {

    private StandInServer server;
    private String token;
    private MainActivity activity;

    @Before
    public void logInATeacherWithAClass() throws Exception {
        server = StandInServer.start();
        server.reset();
        EMCloud.reset();
        logInATeacher("13800000001");
        server.request("/common/class/create-class", token, "className", "三年二班");
    }

    private void logInATeacher(String mobile) throws Exception {
        token = server.signIn(mobile);
        server.request("/xuser/info/change-identity", token, "userType", "1");
        JSONObject teacher = server.request("/xuser/info/nick-set", token, "name", "王老师").getJSONObject("data");
        ((LoginService) App.getInstance().getSystemService("login_srv")).setCurrentUser(new UserItem(teacher.toString()));
    }

    /** Starts the app, opens the notices tab and its publish entry dialog, and taps the entry of that id. */
    private void openPublishEntry(int entryId) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2100);
        waitUntil(() -> activity.getTopFragment() instanceof MainFragment);
        // the publish pages read the classes that the classes tab stored, when the teacher has one
        waitUntil(() -> lists(activity.findViewById(R.id.rv_class_list), "三年二班")
                || !server.request("/common/class/class-list", token).toString().contains("三年二班"));
        activity.findViewById(R.id.main_tab_message).performClick();
        tap("发布");
        tap(entryId);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(condition.call());
    }

    private View top() {
        return activity.getTopFragment().getView();
    }

    private boolean shown(int id) {
        return top().findViewById(id) != null && top().findViewById(id).isShown();
    }

    private void tap(int id) throws Exception {
        waitUntil(() -> shown(id));
        top().findViewById(id).performClick();
        idle(500);
    }

    /** Taps the text, or the list row or other clickable view that holds it. */
    private void tap(String text) throws Exception {
        tapIn(0, text);
    }

    /** Taps the text within the view of that id (0: the top page). */
    private void tapIn(int within, String text) throws Exception {
        Callable<View> root = () -> within == 0 ? top() : top().findViewById(within);
        waitUntil(() -> root.call() != null && find(root.call(), text) != null);
        View view = find(root.call(), text);
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle(500);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the view or one of its children holds the text, shown or not. */
    private static boolean lists(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (lists(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the view of that id in the list row that shows the text. */
    private void tapInRow(String text, int id) throws Exception {
        waitUntil(() -> find(top(), text) != null);
        View row = find(top(), text);
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
        idle(500);
    }

    private void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(500);
    }

    private void type(int id, String text) throws Exception {
        waitUntil(() -> top().findViewById(id) != null);
        EditText edit = top().findViewById(id);
        edit.setText(text);
        edit.setSelection(text.length());
    }

    private void publishAndExpectToast(String toast) throws Exception {
        ShadowToast.reset();
        tap(R.id.ll_bottom);
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The body of the newest notice's create call, once the app is back on the main page. */
    private JSONObject published() throws Exception {
        waitUntil(() -> activity.getTopFragment() instanceof MainFragment);
        JSONArray notices = server.request("/notice/notice/get-notice-list", token, "lastNoticeId", "0")
                .getJSONObject("data").getJSONArray("noticeList");
        return server.noticeBody(Integer.parseInt(notices.getJSONObject(0).getString("id")));
    }

    private static boolean served(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        return connection.getResponseCode() == 200 && connection.getInputStream().read() >= 0;
    }

    private static File png(File dir, String name, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void aNoticeWithPicturesVoiceAndAnEmojiIsPublishedAndListed() throws Exception {
        Gallery.pictures.clear();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        Gallery.pictures.add(png(camera, "a.png", 0xFF0000));
        Gallery.pictures.add(png(camera, "b.png", 0x00FF00));
        Robolectric.setupContentProvider(Gallery.class, "media");
        png(DirContext.getExpressionDir(), "smile.png", 0xFFCC00);
        ExpressionParser.getInstance().loadImages();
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

        tap(R.id.ll_record);
        tap(R.id.iv_record_control);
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
        emojis.performItemClick(emojis.getChildAt(0), 0, 0);
        back();

        tap(R.id.ll_bottom);
        JSONObject message = published().getJSONObject("message");
        assertEquals("明天春游smile.png", message.getString("text"));
        assertEquals(2, message.getJSONArray("pic").length());
        assertTrue(served(message.getJSONArray("pic").getString(1)));
        assertTrue(served(message.getJSONObject("audio").getString("url")));
        waitUntil(() -> find(activity.findViewById(R.id.lv_message_list), "明天春游smile.png") != null);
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
        assertEquals(2, body.getInt("type"));
        Calendar deadline = Calendar.getInstance();
        deadline.add(Calendar.DAY_OF_MONTH, 1);
        deadline.set(Calendar.HOUR_OF_DAY, 21);
        deadline.set(Calendar.MINUTE, 0);
        assertEquals(deadline.getTimeInMillis() / 60000, body.getLong("endTime") / 60);
        waitUntil(() -> find(activity.findViewById(R.id.lv_message_list), "背诵第三课") != null);
    }

    @Test
    public void aSurveyOfThreeOptionsTakesTheChosenCount() throws Exception {
        openPublishEntry(R.id.ll_research);
        tap("三年二班");
        type(R.id.et_input_text, "春游去哪里");
        tap(R.id.ll_add);
        ViewGroup options = top().findViewById(R.id.ll_content);
        String[] titles = {"公园", "动物园", "博物馆"};
        for (int i = 0; i < titles.length; i++) {
            ((EditText) options.getChildAt(i).findViewById(R.id.et_content)).setText(titles[i]);
        }
        tap(R.id.tv_multi);
        assertEquals("3", ((TextView) top().findViewById(R.id.tv_multi_picker_count)).getText().toString());
        tap(R.id.tv_multi_picker_count);
        tap(R.id.tv_done);
        tap(R.id.tv_end_time);
        tap(R.id.tv_tomorrow);
        tap(R.id.ll_bottom);
        JSONObject body = published();
        assertEquals("2", body.getString("num"));
        JSONArray details = body.getJSONArray("details");
        assertEquals(3, details.length());
        assertEquals("C", details.getJSONObject(2).getString("option"));
        assertEquals("博物馆", details.getJSONObject(2).getString("title"));
        waitUntil(() -> find(activity.findViewById(R.id.lv_message_list), "春游去哪里") != null);
    }

    @Test
    public void aClockInTaskFromATemplateKeepsItsFrequencyAndLength() throws Exception {
        openPublishEntry(R.id.ll_clock_in);
        tap("每日运动");
        assertEquals("每日运动", ((EditText) top().findViewById(R.id.et_title)).getText().toString());
        tap("三年二班");
        tap(R.id.tv_clock_in_frequency);
        tap(R.id.rb_day_custom);
        ViewGroup days = top().findViewById(R.id.ll_days);
        days.getChildAt(0).performClick();
        days.getChildAt(4).performClick();
        tap(R.id.tv_ok);
        waitUntil(() -> find(top(), "周一,周三") != null);
        tap(R.id.tv_clock_in_days);
        drag(top().findViewById(R.id.picker), 7);
        tap(R.id.tv_done);
        waitUntil(() -> find(top(), "共14天") != null);
        tap(R.id.ll_bottom);
        JSONObject body = published();
        assertEquals(5, body.getInt("type"));
        assertEquals(14, body.getInt("days"));
        assertEquals(3, body.getInt("frequencyType"));
        assertEquals("1,3", body.getString("customWeekDay"));
        assertEquals("每日运动", body.getJSONObject("content").getString("title"));
    }

    @Test
    public void aPoemClockInFromTheFourteenDayButtonTakesThePoemsPicked() throws Exception {
        openPublishEntry(R.id.iv_14day);
        waitUntil(() -> find(top(), "已选9首") != null);
        tap(R.id.rl_level_1);
        tapInRow("悯农", R.id.rl_position);
        waitUntil(() -> find(top(), "已选8首") != null);
        tapInRow("江雪", R.id.iv_cover);
        waitUntil(() -> find(top(), "千山鸟飞绝，万径人踪灭。孤舟蓑笠翁，独钓寒江雪。") != null);
        back();
        tap(R.id.tv_done);
        tap("三年二班");
        tap(R.id.ll_bottom);
        JSONObject body = published();
        assertEquals(6, body.getInt("type"));
        assertEquals(8, body.getInt("days"));
        assertEquals(8, body.getJSONArray("poemList").length());
        assertTrue(!body.getJSONArray("poemList").toString().contains("202"));
    }

    @Test
    public void aClassCreatedFromThePublishPageIsOfferedThere() throws Exception {
        logInATeacher("13800000002");
        openPublishEntry(R.id.ll_notice);
        type(R.id.et_input_text, "明天春游");
        tap(R.id.ll_bottom);
        tap("创建班级");
        type(R.id.ed_class_name, "三年二班");
        tap(R.id.tv_next);
        tap(R.id.rl_school);
        for (String place : new String[]{"北京市", "北京市", "东城区"}) {
            tapIn(R.id.dialog_choose_city_list, place);
        }
        tap("和平里小学");
        tap(R.id.ll_class);
        tap(R.id.tv_done);
        tap(R.id.ll_subject);
        tap(R.id.tv_done);
        tap(R.id.tv_finish);
        waitUntil(() -> activity.getTopFragment() instanceof CreateNoticeFragment);
        tap("三年二班");
        tap(R.id.ll_bottom);
        assertEquals("明天春游", published().getJSONObject("message").getString("text"));
    }

    /** Drags a number picker's wheel up, slowly as a finger does, until the row of that index stands in the middle. */
    private static void drag(NumberPicker picker, int index) {
        long time = SystemClock.uptimeMillis();
        float x = picker.getWidth() / 2f;
        float y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        while (picker.getValue() != index && y > -10000) {
            time += 100;
            y -= 2;
            picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    /** The phone's gallery (MediaStore's images): the pictures listed here, all in one folder. */
    public static class Gallery extends ContentProvider {
        static final List<File> pictures = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (File picture : uri.getPath().contains("images") ? pictures : new ArrayList<File>()) {
                cursor.addRow(new Object[]{picture.getAbsolutePath(), picture.getName(), picture.lastModified() / 1000,
                        picture.getParentFile().getName()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The host's microphone: answers the buffer size of 16-bit stereo that Utils.isMicrophoneAvailable asks for. */
    @Implements(AudioRecord.class)
    public static class StereoMicrophone {
        @Implementation
        protected static int getMinBufferSize(int sampleRate, int channels, int encoding) {
            return 2 * 2 * sampleRate / 10;
        }
    }
}
