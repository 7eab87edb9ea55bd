/*
 * Drives the app under Robolectric from MainActivity's start against a StandInServer holding one
 * logged-in teacher, and checks the main page's tabs, chats, voice playback, logout, notification
 * intents and back key. The @Before method creates the teacher, sets a password and logs in,
 * keeping the token for server requests and the IM name that messages are addressed to. Tests seed
 * the server first, then call startApp, then poll with waitUntil or idle, because the pages load
 * their data asynchronously. The chat tests share openChatWithColleague, which creates a second
 * user, delivers one message as that user through EMCloud.sendAs and opens the conversation from
 * the IM tab.
 */
package com.cyvorio.fs.modules.main;

import static com.cyvorio.fs.AppTestSupport.emptyServer;
import static com.cyvorio.fs.AppTestSupport.findText;
import static com.cyvorio.fs.AppTestSupport.idle;
import static com.cyvorio.fs.AppTestSupport.logIn;
import static com.cyvorio.fs.AppTestSupport.pressBack;
import static com.cyvorio.fs.AppTestSupport.serverUser;
import static com.cyvorio.fs.AppTestSupport.settle;
import static com.cyvorio.fs.AppTestSupport.startApp;
import static com.cyvorio.fs.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvorio.fs.App;
import com.cyvorio.fs.MainActivity;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.PushInfoItem;
import com.cyvorio.fs.modules.MainFragment;
import com.cyvorio.fs.modules.im.IMChatFragment;
import com.cyvorio.fs.modules.im.chat.itemview.ChatUnkownLeftItemView;
import com.cyvorio.fs.modules.login.LoginBySMSFragment;
import com.cyvorio.fs.server.StandInServer;
import com.cyvorio.im.IMProfileFetcher;
import com.cyvorio.im.immessage.IMTxtMessage;
import com.cyvorio.im.immessage.IMVoiceMessage;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCloud;
import com.hyphenate.chat.EMMessage;
import com.solsabex.framework.service.audio.PlayerBusService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The main page from MainActivity's start with a logged-in teacher: each tab shows what the server holds. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    /**
     * Built fresh before each test by emptyServer, so no test sees another's classes, notices or
     * users.
     */
    private StandInServer server;
    /**
     * Session token of the teacher; requests made with it act as that teacher, and the logout test
     * checks it stops working.
     */
    private String token;
    /**
     * The teacher's IM user name, taken from the login answer; messages built for the teacher use
     * it as their receiver, and the sent message's sender must equal it.
     */
    private String teacherIm;

    @Before
    public void logInATeacher() throws Exception {
        server = emptyServer();
        token = serverUser(server, "13800000001", "1", "王老师");
        // a password, so that logging out asks for none first
        server.request("/xuser/auth/password-set", token, "password", "secret1");
        // The login answer carries the IM name under easemobUsername; optString yields an empty
        // string rather than throwing if it is absent.
        teacherIm = logIn(server, token).optString("easemobUsername");
    }

    @Test
    public void eachTabShowsWhatTheServerHolds() throws Exception {
        // The create call answers the new class id as a string; it is parsed to an int below
        // because the notice body wants a JSON array of numeric class ids.
        String classId = server.request("/common/class/create-class", token, "className", "三年二班")
                .getJSONObject("data").optString("classId");
        server.requestJson("/notice/normal-notice/create", token, new JSONObject()
                .put("classId", new JSONArray().put(Integer.parseInt(classId)))
                .put("message", new JSONObject().put("text", "明天春游")));
        String colleagueIm = colleagueIm();
        final MainActivity activity = startApp();
        assertTrue(activity.getTopFragment() instanceof MainFragment);
        // Each tab loads on its own, so each list is polled until the seeded text appears rather
        // than checked once.
        waitUntil(() -> findText(activity.findViewById(R.id.rv_class_list), "三年二班") != null);
        waitUntil(() -> findText(activity.findViewById(R.id.lv_message_list), "明天春游") != null);
        // Sent only after the app has started, so it arrives as a new incoming message rather than
        // as history.
        EMCloud.sendAs(colleagueIm, new IMTxtMessage(teacherIm, "你好").getMessage());
        View conversations = activity.findViewById(R.id.rv_conversation_list);
        // The row needs both the message text and the colleague's nickname, which the row gets
        // from a profile lookup that may answer after the text shows.
        waitUntil(() -> findText(conversations, "你好") != null && findText(conversations, "李老师") != null);
        assertTrue(activity.findViewById(R.id.chv_main_im_message).isShown());
    }

    /** The colour the tab's background shows now. */
    private static int tabColour(View tab) {
        // getCurrent picks the layer the background shows for the tab's present state, so a chosen
        // and an unchosen tab give different GradientDrawables and colours.
        return ((GradientDrawable) tab.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void theChosenTabShowsAColourTheOthersDoNot() {
        MainActivity activity = startApp();
        View classes = activity.findViewById(R.id.main_tab_classes);
        classes.performClick();
        // Half a second lets the tab switch and its state-driven background change take effect
        // before colours are read.
        idle(500);
        for (int tab : new int[] {R.id.main_tab_message, R.id.main_tab_im, R.id.main_tab_profile}) {
            assertNotEquals(tabColour(classes), tabColour(activity.findViewById(tab)));
        }
        activity.findViewById(R.id.main_tab_im).performClick();
        idle(500);
        // After the IM tab is chosen, the classes and message tabs are both unchosen and so must
        // show the same colour.
        assertEquals(tabColour(classes), tabColour(activity.findViewById(R.id.main_tab_message)));
    }

    /**
     * Signs in the second mobile and sets its nickname; the IM name is read from that same answer,
     * and callers later match the nickname in conversation rows.
     */
    private String colleagueIm() throws Exception {
        return server.request("/xuser/info/nick-set", server.signIn("13800000002"), "name", "李老师")
                .getJSONObject("data").optString("easemobUsername");
    }

    /** The colleague's message arrives; the teacher opens their chat from the IM tab. */
    private MainActivity openChatWithColleague(EMMessage message) throws Exception {
        String colleagueIm = colleagueIm();
        MainActivity activity = startApp();
        // The message is only sent once the app's IM client has logged in, so it reaches the
        // client instead of going undelivered.
        waitUntil(() -> EMClient.getInstance().isLoggedInBefore());
        EMCloud.sendAs(colleagueIm, message);
        activity.findViewById(R.id.main_tab_im).performClick();
        RecyclerView conversations = (RecyclerView) activity.findViewById(R.id.rv_conversation_list);
        waitUntil(() -> findText(conversations, "李老师") != null);
        // The colleague's conversation is the only one, so the first row is it.
        conversations.getChildAt(0).performClick();
        waitUntil(() -> activity.getTopFragment() instanceof IMChatFragment);
        // Lets the chat page load and bind its messages before callers inspect its views.
        idle(500);
        return activity;
    }

    @Test
    public void backFromAReadChatClearsTheImTabsUnreadCount() throws Exception {
        MainActivity activity = openChatWithColleague(new IMTxtMessage(teacherIm, "你好").getMessage());
        View unread = activity.findViewById(R.id.chv_main_im_message);
        // Leaving the chat must mark its messages read; the badge view found before going back is
        // the same one checked after.
        pressBack(activity);
        assertTrue(activity.getTopFragment() instanceof MainFragment);
        assertFalse(unread.isShown());
    }

    @Test
    public void aMessageOfAKindThisVersionDoesNotKnowShowsOnTheSendersSide() throws Exception {
        EMMessage message = new IMTxtMessage(teacherIm, "你好").getMessage();
        // An unrecognised message_type makes the chat fall back to the unknown-kind item view; the
        // last child is checked because the colleague's message is the newest row.
        message.setAttribute("message_type", "message_type_location");
        MainActivity activity = openChatWithColleague(message);
        RecyclerView chat = (RecyclerView) activity.findViewById(R.id.recyclerview);
        assertTrue(chat.getChildAt(chat.getChildCount() - 1) instanceof ChatUnkownLeftItemView);
    }

    @Test
    public void aMessageSentOutsideTheColleaguesDaytimeRestHoursAsksForAPush() throws Exception {
        // rest hours that hold neither now nor the next hours, and do not wrap past midnight
        boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
        server.request("/xteacher/user/rest-update", server.signIn("13800000002"), "restSet", "1",
                "holidayRest", "2", "beginTime", morning ? "18:00" : "03:00", "endTime", morning ? "19:00" : "04:00");
        MainActivity activity = openChatWithColleague(new IMTxtMessage(teacherIm, "你好").getMessage());
        // Lets the rest settings and profile the chat fetched arrive before the reply is sent,
        // since the push flags depend on them.
        settle();
        ((EditText) activity.findViewById(R.id.ed_chat_input)).setText("收到");
        activity.findViewById(R.id.tv_send_btn).performClick();
        // The conversation is keyed by the colleague's IM name, so colleagueIm is called again
        // only to read that name.
        EMMessage sent = EMClient.getInstance().chatManager().getConversation(colleagueIm()).getLastMessage();
        assertEquals(teacherIm, sent.getFrom());
        assertTrue(sent.getBooleanAttribute("em_force_notification", false));
        assertFalse(sent.getBooleanAttribute("em_ignore_notification", false));
    }

    @Test
    public void aNameViewReusedForAKnownUserKeepsTheirNameWhenTheEarlierLookupAnswers() throws Exception {
        String knownIm = colleagueIm();
        String newIm = server.request("/xuser/info/nick-set", server.signIn("13800000003"), "name", "赵老师")
                .getJSONObject("data").optString("easemobUsername");
        MainActivity activity = startApp();
        // The profile fetcher is a shared instance, so the lookup done here is the one the name
        // view later reads from.
        IMProfileFetcher profiles = IMProfileFetcher.getInstance();
        profiles.fetchProfile(knownIm, null);
        waitUntil(() -> "李老师".equals(profiles.getDisplayName(knownIm)));
        // a row's name view, asked for a user still to be looked up, then rebound to a known one
        TextView name = new TextView(activity);
        // Starts a lookup for the unknown user whose answer comes back after the view has been
        // rebound below.
        profiles.setNameTextWithDefault(newIm, name, "?");
        profiles.setNameTextWithDefault(knownIm, name, "?");
        waitUntil(() -> profiles.hasProfile(newIm));
        idle(500);
        // The late answer for the first user must not overwrite the name of the user the view was
        // last bound to.
        assertEquals("李老师", name.getText().toString());
    }

    @Test
    public void aVoiceMessagePlaysOnATapAndStopsOnTheNext() throws Exception {
        // the colleague's clip, as Robolectric's MediaPlayer knows it: three seconds long
        String clip = StandInServer.BASE_URL + "/files/voice.amr";
        // Registers the clip with Robolectric's MediaPlayer as 3000 ms long with no preparation
        // delay, so playback of that URL can prepare at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
        IMVoiceMessage voice = new IMVoiceMessage(teacherIm, "", "3000");
        // Points the message's voice_url at the registered clip, so the chat's player asks
        // MediaPlayer for a source it knows.
        voice.getMessage().setAttribute("voice_url", clip);
        MainActivity activity = openChatWithColleague(voice.getMessage());
        List<Integer> statuses = new ArrayList<Integer>();
        PlayerBusService player = (PlayerBusService) App.getInstance().getSystemService("player_bus");
        // Added after the chat opens, so the list records only statuses caused by the taps below.
        player.getObserver().addPlayStatusListener((song, status) -> statuses.add(status));

        activity.findViewById(R.id.rl_audio).performClick();
        idle(100);
        // The first tap must produce exactly this status sequence and switch the voice icon to its
        // animation.
        assertEquals(Arrays.asList(1, 2, 3, 4), statuses);
        assertTrue(activity.findViewById(R.id.iv_audio).getBackground() instanceof AnimationDrawable);
        activity.findViewById(R.id.rl_audio).performClick();
        idle(100);
        // The second tap adds one status to the sequence and takes the animation off the icon.
        assertEquals(Arrays.asList(1, 2, 3, 4, 6), statuses);
        assertFalse(activity.findViewById(R.id.iv_audio).getBackground() instanceof AnimationDrawable);
    }

    @Test
    public void loggingOutEndsOnTheLoginPageAndARestartStaysThere() throws Exception {
        final MainActivity activity = startApp();
        // Waits for the IM login so the logout below has an IM session to end, which the later
        // assertion checks is gone.
        waitUntil(() -> EMClient.getInstance().isLoggedInBefore());
        activity.findViewById(R.id.main_tab_profile).performClick();
        idle(500);
        activity.findViewById(R.id.rl_exit_login).performClick();
        idle(500);
        // Confirms the logout dialog; the password set in @Before means no password is asked for
        // first.
        activity.findViewById(R.id.btn_ok).performClick();
        waitUntil(() -> activity.getTopFragment() instanceof LoginBySMSFragment);
        // The old token is refused by the server after logout, so the session was ended there too.
        assertEquals(StandInServer.ERRNO_NOT_LOGGED_IN, server.request("/xuser/info/get", token).optInt("errno"));
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        // A second startApp must still open on the login page, so the logged-out state outlives
        // the activity.
        assertTrue(startApp().getTopFragment() instanceof LoginBySMSFragment);
    }

    @Test
    public void aTappedChatNotificationOpensThatChat() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets 2.1 seconds of scheduled main-thread work run before the new intent arrives.
        idle(2100);
        PushInfoItem push = new PushInfoItem();
        push.msgType = 1;
        push.conversationId = "im-colleague";
        push.webUrl = "";
        // Delivered through newIntent to the already running activity, so the push item is handled
        // by the new-intent path rather than at creation.
        controller.newIntent(new Intent(controller.get(), MainActivity.class).putExtra("pushItem", push));
        waitUntil(() -> controller.get().getTopFragment() instanceof IMChatFragment);
    }

    @Test
    public void aSecondBackWithinTwoSecondsLeavesTheApp() {
        MainActivity activity = startApp();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // 2.1 seconds pass, longer than the two-second window, so the next press counts as a first
        // press again.
        idle(2100);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The second press came too late to exit, while the third, right after it, does finish the
        // activity.
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
