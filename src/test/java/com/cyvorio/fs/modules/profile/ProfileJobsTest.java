/*
 * Walks the profile tab's jobs and the contact paths through the real screens for a teacher logged
 * in before each test. Each change is checked on screen and, where it is stored, in the server's
 * copy of the user. Each test prepares its server data and then calls startApp, which sets the
 * activity field every helper reads, so no helper works before that call. page, click, shown and
 * shows look only at the top fragment's view, so they follow navigation. The gallery and the crop
 * activity lie outside the app, so the test plays them through Robolectric's shadows, answering
 * each started activity with a result.
 */
package com.cyvorio.fs.modules.profile;

import static com.cyvorio.fs.AppTestSupport.emptyServer;
import static com.cyvorio.fs.AppTestSupport.findShownText;
import static com.cyvorio.fs.AppTestSupport.idle;
import static com.cyvorio.fs.AppTestSupport.logIn;
import static com.cyvorio.fs.AppTestSupport.pressBack;
import static com.cyvorio.fs.AppTestSupport.serverUser;
import static com.cyvorio.fs.AppTestSupport.settle;
import static com.cyvorio.fs.AppTestSupport.tapText;
import static com.cyvorio.fs.AppTestSupport.toastText;
import static com.cyvorio.fs.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.fs.AppTestSupport;
import com.cyvorio.fs.MainActivity;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.MainFragment;
import com.cyvorio.fs.modules.im.ChatUserDetailFragment;
import com.cyvorio.fs.modules.im.ContactFragment;
import com.cyvorio.fs.modules.im.IMChatFragment;
import com.cyvorio.fs.server.StandInServer;
import com.cyvorio.im.immessage.IMTxtMessage;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCloud;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The profile and contact jobs, each from MainActivity's start with a logged-in teacher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private StandInServer server;
    private String token;
    private String teacherIm;
    /**
     * Null until a test calls startApp; every helper dereferences it.
     */
    private MainActivity activity;

    @Before
    public void logInATeacher() throws Exception {
        server = emptyServer();
        token = serverUser(server, "13800000001", "1", "王老师");
        teacherIm = logIn(server, token).optString("easemobUsername");
    }

    @Test
    public void aNewPhotoFromTheGalleryShowsOnTheInfoPageAndTheProfileTab() throws Exception {
        openProfileRow(R.id.rl_top);
        assertTrue(activity.getTopFragment() instanceof SettingUserInfoFragment);
        click(R.id.rl_user_icon_layout);
        activity.findViewById(R.id.tv_photo).performClick();
        idle(100);

        // The gallery: a picture, chosen.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri chosen = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(activity.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(png.toByteArray()));
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The photo row must start a pick, and it is answered with the chosen address as the
        // result's data.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        idle(100);

        // The crop: the picture cut to the size asked, written where asked.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        Bitmap source = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(crop.intent.getData()));
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            // The crop is played by scaling to the app's outputX and outputY. If either extra were
            // missing, the default 0 would make createScaledBitmap throw.
            Bitmap.createScaledBitmap(source, crop.intent.getIntExtra("outputX", 0), crop.intent.getIntExtra("outputY", 0), true)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, so the app must read the cropped picture from the output
        // file it named.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);

        // The head address must point at an uploaded file before it is captured; the earlier value
        // would not.
        waitUntil(() -> headUrl().startsWith(StandInServer.BASE_URL + "/files/"));
        String headUrl = headUrl();
        // The same address must show first on the info page and then, after going back, on the
        // profile tab.
        waitUntil(() -> showsImage(page().findViewById(R.id.iv_user_icon), headUrl));
        pressBack(activity);
        waitUntil(() -> showsImage(page().findViewById(R.id.iv_user_face), headUrl));
    }

    @Test
    public void aSchoolChosenByCityDistrictAndNameIsStored() throws Exception {
        openProfileRow(R.id.rl_top);
        click(R.id.rl_school_info_layout);
        for (String place : new String[]{"广东省", "广州市", "天河区"}) {
            tapRow(R.id.dialog_choose_city_list, place);
        }
        // The school to tap is taken from the server's list for that id, first entry, so the test
        // never depends on a written school name.
        String school = server.request("/common/common/city-schools", token, "cityId", "440106")
                .getJSONObject("data").getJSONArray("schoolList").getJSONObject(0).optString("name");
        tapRow(R.id.dialog_choose_school_list, school);
        waitUntil(() -> activity.getTopFragment() instanceof SettingUserInfoFragment && shows(page(), school));
        assertEquals(school, server.request("/xuser/info/get", token).getJSONObject("data").optString("schoolName"));
        pressBack(activity);
        waitUntil(() -> shows(page(), school));
    }

    @Test
    public void feedbackIsSentOnceItHasText() throws Exception {
        openProfileRow(R.id.rl_feed_back);
        // Submitting with empty text must leave the feedback page open; the check follows this
        // click.
        click(R.id.btn_submit);
        assertTrue(activity.getTopFragment() instanceof FeedBackFragment);
        ((EditText) page().findViewById(R.id.feedback_message_edt)).setText("希望能导出成绩");
        click(R.id.btn_submit);
        waitUntil(() -> "已收录您的宝贵意见，谢谢您的反馈".equals(toastText()));
        // Sending the feedback also closes the page and returns to the main page.
        assertTrue(activity.getTopFragment() instanceof MainFragment);
    }

    @Test
    public void myInviteCodeShowsAndAColleaguesCodeIsBound() throws Exception {
        // Both invite codes are read from the server before the app starts, so the screen can be
        // compared with the stored values.
        String myCode = server.request("/xteacher/user/get-my-invite-code", token).getJSONObject("data").optString("myCode");
        String colleagueCode = server.request("/xteacher/user/get-my-invite-code", server.signIn("13800000002"))
                .getJSONObject("data").optString("myCode");
        openProfileRow(R.id.rl_teacher_invite_code);
        waitUntil(() -> myCode.equals(((TextView) page().findViewById(R.id.tv_invite_code)).getText().toString()));
        click(R.id.tv_invite_wechat);
        // Sharing to WeChat must not raise any toast.
        assertEquals(null, toastText());
        pressBack(activity);
        enterInviteCode("99999999");
        // An unknown code shows the server's error text, and the page stays, so the same row can
        // take the real code next.
        waitUntil(() -> shows(page(), "培训师ID不存在"));
        enterInviteCode(colleagueCode);
        waitUntil(() -> shows(page(), colleagueCode));
        // The bound code is stored as the user's teacherCode.
        assertEquals(colleagueCode, server.request("/xuser/info/get", token).getJSONObject("data").optString("teacherCode"));
    }

    @Test
    public void aChatsAvatarOpensTheSendersDetailAndItsSendButtonGoesBack() throws Exception {
        String colleague = server.signIn("13800000002");
        String colleagueIm = server.request("/xuser/info/nick-set", colleague, "name", "李老师")
                .getJSONObject("data").optString("easemobUsername");
        // The colleague is made a teacher with a class and a subject, so the detail page has all
        // three values to show.
        server.request("/xuser/info/change-identity", colleague, "userType", "1");
        server.request("/common/class/create-class", colleague, "className", "三年二班", "subject", "数学");
        startApp();
        waitUntil(() -> EMClient.getInstance().isLoggedInBefore());
        EMCloud.sendAs(colleagueIm, new IMTxtMessage(teacherIm, "你好").getMessage());
        activity.findViewById(R.id.main_tab_im).performClick();
        RecyclerView conversations = activity.findViewById(R.id.rv_conversation_list);
        waitUntil(() -> shows(conversations, "你好"));
        conversations.getChildAt(0).performClick();
        // shown is used because the avatar id can repeat across message rows. It waits until one
        // of them is actually visible.
        waitUntil(() -> activity.getTopFragment() instanceof IMChatFragment && shown(R.id.iv_user_face) != null);
        shown(R.id.iv_user_face).performClick();
        waitUntil(() -> activity.getTopFragment() instanceof ChatUserDetailFragment
                && shows(page(), "李老师") && shows(page(), "三年二班") && shows(page(), "数学"));
        // The send button on the detail page returns to the chat it was opened from.
        click(R.id.tv_send);
        assertTrue(activity.getTopFragment() instanceof IMChatFragment);
    }

    @Test
    public void tappingTheHeadImageOfASenderTheServerDoesNotKnowKeepsTheirDetailPageOpen() throws Exception {
        startApp();
        waitUntil(() -> EMClient.getInstance().isLoggedInBefore());
        // "nobody" has no account on the server, so the detail page opens for a sender with no
        // profile.
        EMCloud.sendAs("nobody", new IMTxtMessage(teacherIm, "你好").getMessage());
        activity.findViewById(R.id.main_tab_im).performClick();
        RecyclerView conversations = activity.findViewById(R.id.rv_conversation_list);
        waitUntil(() -> shows(conversations, "你好"));
        conversations.getChildAt(0).performClick();
        waitUntil(() -> activity.getTopFragment() instanceof IMChatFragment && shown(R.id.iv_user_face) != null);
        shown(R.id.iv_user_face).performClick();
        waitUntil(() -> activity.getTopFragment() instanceof ChatUserDetailFragment);
        settle();
        // Tapping the unknown sender's head image must leave the detail page on top.
        click(R.id.rl_user_icon);
        assertTrue(activity.getTopFragment() instanceof ChatUserDetailFragment);
    }

    @Test
    public void theContactPickerListsEachClassesMembersAndATapOpensTheirChat() throws Exception {
        int classCode = server.request("/common/class/create-class", token, "className", "三年二班")
                .getJSONObject("data").optInt("classCode");
        String parent = server.signIn("13800000003");
        String parentIm = server.request("/xuser/info/change-identity", parent, "userType", "3")
                .getJSONObject("data").optString("easemobUsername");
        server.request("/common/class/add-class", parent, "classCode", String.valueOf(classCode),
                "userName", "小明", "family", "妈妈");
        startApp();
        ((BaseUIFragment) activity.getTopFragment()).showFragment(ContactFragment.class, new Bundle());
        waitUntil(() -> activity.getTopFragment() instanceof ContactFragment && shows(page(), "三年二班"));
        RecyclerView contacts = page().findViewById(R.id.recyclerview);
        // Row 0 is the class. Tapping it shows its members below it, so the parent becomes row 1.
        contacts.getChildAt(0).performClick();
        idle(500);
        // A member's label is the student name joined with the family role.
        waitUntil(() -> shows(contacts, "小明妈妈"));
        contacts.getChildAt(1).performClick();
        waitUntil(() -> activity.getTopFragment() instanceof IMChatFragment);
        // The chat is opened for the parent's IM username, passed as the toUserId argument.
        assertEquals(parentIm, activity.getTopFragment().getArguments().getString("toUserId"));
    }

    @Test
    public void theMainPageKeepsTheServersCallNumbersInTheContacts() throws Exception {
        server.setVoiceMobiles("02150001111", "02150002222");
        // Without both contact permissions the app could not be expected to write the numbers, so
        // they are granted before start.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        startApp();
        waitUntil(() -> {
            List<String> numbers = new ArrayList<>();
            // Checks every batch operation recorded for the contacts authority. Operations without
            // a phone number add "null" through String.valueOf and match nothing.
            for (ContentProviderOperation operation : shadowOf(activity.getContentResolver())
                    .getContentProviderOperations(ContactsContract.AUTHORITY)) {
                // One result with id 1 fills the raw-contact back reference, so operations that
                // depend on an earlier insert can resolve their values.
                numbers.add(String.valueOf(operation.resolveValueBackReferences(new ContentProviderResult[]{
                        new ContentProviderResult(1)}, 1).get(ContactsContract.CommonDataKinds.Phone.NUMBER)));
            }
            return numbers.contains("02150001111") && numbers.contains("02150002222");
        });
    }

    @Test
    public void aFirstStartAsksForContactsAccess() throws Exception {
        startApp();
        // The permission request comes after start, asynchronously, so the test polls for it.
        waitUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainFragment.REQUEST_CODE_CONTACTS, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_CONTACTS));
    }

    private void startApp() {
        activity = AppTestSupport.startApp();
    }

    /** The top page's view; an empty one while it is being built. */
    private View page() {
        View view = activity.getTopFragment().getView();
        return view != null ? view : new View(activity);
    }

    private void click(int id) {
        page().findViewById(id).performClick();
        // The 500 ms idle lets the page change or dialog the click starts finish before the next
        // step.
        idle(500);
    }

    private void openProfileRow(int row) {
        startApp();
        activity.findViewById(R.id.main_tab_profile).performClick();
        idle(500);
        // The row is clicked on the profile tab's page, which is the top page after the tab
        // switch.
        click(row);
    }

    private String headUrl() throws Exception {
        return server.request("/xuser/info/get", token).getJSONObject("data").optString("headUrl");
    }

    /** Whether the view is an image view that shows the picture loaded from the address. */
    private static boolean showsImage(View view, String url) {
        Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        // Only a RoundedBitmapDrawable whose bitmap is among the memory-cached bitmaps for the
        // address counts. A placeholder or an image from another address fails.
        return drawable instanceof RoundedBitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                ImageLoader.getInstance().getMemoryCache()).contains(((RoundedBitmapDrawable) drawable).getBitmap());
    }

    /** Taps the row of a dialog's list that shows the text, once it shows. */
    private void tapRow(int listId, String text) throws Exception {
        // The list is passed as a supplier, so it is looked up again on each try while the dialog
        // fills.
        tapText(() -> activity.findViewById(listId), text);
    }

    private void enterInviteCode(String code) {
        click(R.id.rl_invite_code_bd);
        ((EditText) activity.findViewById(R.id.et_change)).setText(code);
        activity.findViewById(R.id.btn_ok).performClick();
        // The idle lets the dialog's request start; callers poll for the result.
        idle(100);
    }

    /** The first view of the top page with the id that is shown; null when none is. */
    private View shown(int id) {
        return shownIn(page(), id);
    }

    private static View shownIn(View view, int id) {
        // isShown is false when the view or any of its ancestors is hidden, so hidden copies of
        // the id are skipped.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        // Depth first, a parent before its children and children in order, so the first shown
        // match in layout order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownIn(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // findShownText skips hidden text, so text on a page behind the top one does not count.
        return findShownText(view, text) != null;
    }
}
