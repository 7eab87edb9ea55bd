/*
 * Drives MainActivity under Robolectric: before each test the StandInServer is started and reset,
 * and a fresh activity is set up, so the splash page is on top. Two tests follow the real pages:
 * start to login, and a logged-in user reaching a page without a TitleBar. The rest push ProbePage
 * instances onto the activity's fragment stack to watch the framework from inside. They cover when
 * it injects fields, which thread runs onProcess, which callback answers a result, who hears a
 * friend notification, and what back does. The activity field is shared, and one test replaces it
 * with a restarted app.
 */
package com.cyvorio.fs;

import static com.cyvorio.fs.AppTestSupport.emptyServer;
import static com.cyvorio.fs.AppTestSupport.findShownText;
import static com.cyvorio.fs.AppTestSupport.idle;
import static com.cyvorio.fs.AppTestSupport.logIn;
import static com.cyvorio.fs.AppTestSupport.pressBack;
import static com.cyvorio.fs.AppTestSupport.serverUser;
import static com.cyvorio.fs.AppTestSupport.tapText;
import static com.cyvorio.fs.AppTestSupport.waitFor;
import static com.cyvorio.fs.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvorio.fs.beans.OnlineVersion;
import com.cyvorio.fs.modules.MainFragment;
import com.cyvorio.fs.modules.UIFragmentHelper;
import com.cyvorio.fs.modules.login.LoginBySMSFragment;
import com.cyvorio.fs.modules.login.service.LoginService;
import com.cyvorio.fs.modules.main.SplashFragment;
import com.cyvorio.fs.server.StandInServer;
import com.cyvorio.fs.xutils.OnlineServices;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.TitleBar;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start and the framework rules that every screen rests on, through MainActivity's fragment stack. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set in startApp, but reassigned by onlyPagesThatAskForTheTitleBarHaveIt after logging in, so
     * later lines in that test act on the restarted app.
     */
    private MainActivity activity;

    @Before
    public void startApp() {
        // The server is reset before the activity is built, so anything the start reads comes from
        // a reset server rather than from an earlier test.
        StandInServer.start().reset();
        // setup() runs the activity through create, start and resume, which is why a
        // SplashFragment is already on top when the first test checks.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void freshStartShowsTheSplashThenTheLoginPage() {
        assertTrue(activity.getTopFragment() instanceof SplashFragment);
        // Advances the main looper by 2100 ms; the test relies on the splash handing over to the
        // login page within that time.
        idle(2100);
        assertTrue(activity.getTopFragment() instanceof LoginBySMSFragment);
        assertTrue(activity.findViewById(R.id.ed_phone).isShown());
    }

    /**
     * Depth-first search: the loop runs only while the view is a ViewGroup, so a leaf goes
     * straight to the final check; a null view is no ViewGroup and no TitleBar, so it gives false.
     */
    private static boolean hasTitleBar(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasTitleBar(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return view instanceof TitleBar;
    }

    @Test
    public void onlyPagesThatAskForTheTitleBarHaveIt() throws Exception {
        idle(2100);
        // The login page reached after the splash has no TitleBar anywhere in its view tree.
        assertFalse(hasTitleBar(activity.getTopFragment().getView()));
        // A user is placed on an empty server and logged in, and the app is started again so the
        // stored login takes it to MainFragment instead of the login page.
        StandInServer server = emptyServer();
        logIn(server, serverUser(server, "13800000001", "1", "王老师"));
        activity = AppTestSupport.startApp();
        waitUntil(() -> activity.getTopFragment() instanceof MainFragment);
        activity.findViewById(R.id.main_tab_message).performClick();
        // the messages tab asks for its bar, which holds 发布
        tapText(() -> activity.getTopFragment().getView(), "发布");
        // The picked entry opens a page with its own back button (iv_back) and text input, which
        // the assertion below shows holds no TitleBar.
        activity.getTopFragment().getView().findViewById(R.id.ll_notice).performClick();
        idle(500);
        View page = activity.getTopFragment().getView();
        assertFalse(hasTitleBar(page));
        ((EditText) page.findViewById(R.id.et_input_text)).setText("明天春游");
        page.findViewById(R.id.iv_back).performClick();
        idle(500);
        // With edits present, back does not just close the page; it shows this warning about
        // losing the content.
        assertNotNull(findShownText(activity.getTopFragment().getView(), "退出后，已编辑的内容将不会保存"));
    }

    /** A page that records what the framework does to it. */
    public static class ProbePage extends BaseUIFragment<UIFragmentHelper> {
        /**
         * Injected by the framework under the name "login_srv"; a null here means injection had
         * not happened by onCreateImpl.
         */
        @SystemService("login_srv")
        LoginService loginService;
        /**
         * Bound to the view whose id is android.R.id.text1, which onCreateViewImpl gives its
         * TextView.
         */
        @AttachViewId(android.R.id.text1)
        TextView title;
        boolean serviceBeforeCreate;
        boolean viewBeforeViewCreated;
        final List<String> calls = new ArrayList<String>();
        /**
         * Volatile because onProcess writes it on a worker thread and the test thread reads it; it
         * starts true so an onProcess that never runs leaves the check below failing.
         */
        volatile boolean processedOnMainThread = true;
        /**
         * Holds "action loadType [args]", for example "0 2 [role]" after loadDefaultData(2,
         * "role").
         */
        volatile String processed;
        Intent friendIntent;

        @Override
        public void onCreateImpl(Bundle savedInstanceState) {
            super.onCreateImpl(savedInstanceState);
            // Checked after super, so it shows the service was in place no later than
            // onCreateImpl.
            serviceBeforeCreate = loginService != null;
        }

        @Override
        public View onCreateViewImpl(Bundle savedInstanceState) {
            TextView view = new TextView(getActivity());
            // The id must match @AttachViewId(android.R.id.text1), or title stays unbound.
            view.setId(android.R.id.text1);
            return view;
        }

        @Override
        public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
            super.onViewCreatedImpl(view, savedInstanceState);
            // Identity comparison: true only when the bound field is the very view this page
            // returned.
            viewBeforeViewCreated = title == view;
        }

        @Override
        public BaseObject onProcess(int action, int loadType, Object... args) {
            processedOnMainThread = Looper.myLooper() == Looper.getMainLooper();
            processed = action + " " + loadType + " " + Arrays.asList(args);
            // action 1 asks the server for something that needs no user; action 2 for the user's info, which it refuses
            String url = action == 1 ? OnlineServices.getUrlWithParams("/common/version/check-update", new KeyValuePair[0])
                    : OnlineServices.getUserInfoUrl();
            // The availability of the returned object decides the callback: the loadData test
            // shows action 1 answered through onGet and action 2 through onFail.
            return new DataAcquirer<OnlineVersion>().get(url, new OnlineVersion());
        }

        @Override
        public void onGet(int action, int loadType, BaseObject result, Object... args) {
            calls.add("get " + action);
        }

        @Override
        public void onFail(int action, int loadType, BaseObject result, Object... args) {
            // getRawResult carries the server's error code, so the entry reads "fail 2 20003" for
            // the refused request.
            calls.add("fail " + action + " " + result.getRawResult());
        }

        @Override
        public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle args) {
            // Listing its own class makes every other ProbePage on the stack a friend that hears
            // this page's notifications.
            return new Class[]{ProbePage.class};
        }

        @Override
        public void onFriendsDataChange(Intent intent) {
            friendIntent = intent;
        }
    }

    /**
     * Creates the page through the framework's factory, pushes it on the stack and idles 400 ms so
     * the transaction and the page's lifecycle run before the caller inspects it.
     */
    private ProbePage showProbe() {
        ProbePage page = BaseUIFragment.newFragment(activity, ProbePage.class);
        activity.addSubFragment(page);
        idle(400);
        return page;
    }

    @Test
    public void servicesAndViewsAreBoundBeforeThePageUsesThem() {
        ProbePage page = showProbe();
        assertTrue(page.serviceBeforeCreate);
        assertTrue(page.viewBeforeViewCreated);
    }

    @Test
    public void loadDataProcessesOffTheMainThreadAndAnswersByTheResult() throws Exception {
        ProbePage page = showProbe();
        page.loadData(1, 1);
        page.loadData(2, 1);
        // waitFor polls until both callbacks have landed; the order asserted below relies on
        // action 1 being answered before action 2.
        waitFor(() -> page.calls.size() >= 2);
        assertFalse(page.processedOnMainThread);
        assertEquals("get 1", page.calls.get(0));
        // The refusal arrives as onFail with the server's code as raw result, not as an exception.
        assertEquals("fail 2 20003", page.calls.get(1));
    }

    @Test
    public void loadDefaultDataRunsTheDefaultActionWithTheGivenLoadType() throws Exception {
        ProbePage page = showProbe();
        // No action is passed here, and processed shows it becomes action 0, with loadType 2 and
        // the extra argument passed through, giving "0 2 [role]".
        page.loadDefaultData(2, "role");
        waitFor(() -> page.calls.size() >= 1);
        assertEquals("0 2 [role]", page.processed);
    }

    @Test
    public void friendsHearANotificationButNotTheSender() {
        ProbePage first = showProbe();
        ProbePage second = showProbe();
        Bundle params = new Bundle();
        params.putString("action", "refresh");
        second.notifyFriendsDataChange(params);
        // Lets any delivery queued on the main looper run before the intents are checked.
        idle(10);
        // The Bundle's entries arrive as extras of the Intent given to onFriendsDataChange.
        assertEquals("refresh", first.friendIntent.getStringExtra("action"));
        assertEquals(null, second.friendIntent);
    }

    @Test
    public void backClosesTheTopPage() {
        // Idles past the splash so the probe sits above the login page, which back should reveal.
        idle(2100);
        ProbePage page = showProbe();
        assertSame(page, activity.getTopFragment());
        pressBack(activity);
        assertTrue(activity.getTopFragment() instanceof LoginBySMSFragment);
    }
}
