/*
 * Drives each login path through the real screens by typing into and clicking views of the
 * activity's top fragment, while the server supplies the SMS codes and holds the resulting user.
 * Each test gets a freshly reset server and a new MainActivity from startApp, so no account state
 * carries between tests. The helpers build on each other: requestCode types the mobile and polls
 * until the server has a code, loginBySms types that code back in and logs in, and serverUser
 * reads the stored user with the app's own token, so assertions check what reached the server and
 * not only what the screens show.
 */
package com.cyvorio.fs.modules.login;

import static com.cyvorio.fs.AppTestSupport.idle;
import static com.cyvorio.fs.AppTestSupport.toastText;
import static com.cyvorio.fs.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cyvorio.fs.AppTestSupport;
import com.cyvorio.fs.MainActivity;
import com.cyvorio.fs.R;
import com.cyvorio.fs.modules.MainFragment;
import com.cyvorio.fs.modules.login.service.LoginServiceImpl;
import com.cyvorio.fs.server.StandInServer;
import com.cyvorio.fs.xutils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login jobs, each from MainActivity's start through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The one account every test uses; the reset in startApp keeps one test's changes from
     * reaching the next.
     */
    private static final String MOBILE = "13800000001";

    private StandInServer server;
    private MainActivity activity;

    @Before
    public void startApp() {
        server = StandInServer.start();
        // The reset comes before the app starts, so the app's first requests already see an empty
        // server.
        server.reset();
        activity = AppTestSupport.startApp();
    }

    /** Idles the main looper until the top page is of the class, as waitFor does; whether it is. */
    private boolean waitForPage(Class<?> page) throws Exception {
        // A page can show up briefly and then be replaced, so after waitFor succeeds the test
        // idles again and checks once more. The caller asserts on that second result.
        waitFor(() -> page.isInstance(activity.getTopFragment()));
        idle(400);
        return page.isInstance(activity.getTopFragment());
    }

    /**
     * Looks the field up on the top fragment's view at call time, so it follows page changes. A
     * missing id or a view that is not an EditText throws.
     */
    private void type(int id, String text) {
        ((EditText) activity.getTopFragment().getView().findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.getTopFragment().getView().findViewById(id).performClick();
        // The short idle lets work posted by the click run before the next step.
        idle(10);
    }

    /** Asks for a code on the top page and waits until the server has sent it. */
    private String requestCode(String mobile) throws Exception {
        type(R.id.ed_phone, mobile);
        click(R.id.tv_code);
        // The code is sent by the app's request and not by this call, so this polls until the
        // server has recorded one for the mobile.
        waitFor(() -> server.lastSmsCode(mobile) != null);
        return server.lastSmsCode(mobile);
    }

    private void loginBySms(String mobile) throws Exception {
        // requestCode runs first, as the argument, so the code is asked for on this same page
        // before it is typed.
        type(R.id.ed_code, requestCode(mobile));
        click(R.id.tv_login);
    }

    private JSONObject serverUser(String token) {
        return server.request("/xuser/info/get", token).optJSONObject("data");
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndStays() throws Exception {
        String code = requestCode(MOBILE);
        // The typed code always differs from the real one: "0000" unless the server sent "0000",
        // and then "1111".
        type(R.id.ed_code, code.equals("0000") ? "1111" : "0000");
        click(R.id.tv_login);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误", toastText());
        assertTrue(activity.getTopFragment() instanceof LoginBySMSFragment);
    }

    @Test
    public void passwordLoginWorksOnceAPasswordIsSet() throws Exception {
        // The account, its user type and its password are all set up on the server directly, so
        // only the password login itself goes through the screens.
        String token = server.signIn(MOBILE);
        server.request("/xuser/info/change-identity", token, "userType", "2");
        server.request("/xuser/auth/password-set", token, "password", "secret12");
        click(R.id.tv_login_pwd);
        assertTrue(waitForPage(LoginByPwdFragment.class));
        type(R.id.ed_phone, MOBILE);
        type(R.id.ed_password, "secret12");
        click(R.id.tv_login);
        assertTrue(waitForPage(MainFragment.class));
    }

    @Test
    public void aForgottenPasswordIsReplacedAndThenLogsIn() throws Exception {
        // The account is only signed in, with no password and no identity, so the later login can
        // work only with the password set through the forget page.
        server.signIn(MOBILE);
        click(R.id.tv_login_pwd);
        waitForPage(LoginByPwdFragment.class);
        click(R.id.tv_forget);
        assertTrue(waitForPage(LoginForgetPwdFragment.class));
        type(R.id.ed_code, requestCode(MOBILE));
        type(R.id.ed_password, "newpass1");
        click(R.id.tv_ok);
        assertTrue(waitForPage(LoginByPwdFragment.class));
        type(R.id.ed_phone, MOBILE);
        type(R.id.ed_password, "newpass1");
        click(R.id.tv_login);
        // No identity was ever chosen for this account, so a successful login lands on identity
        // choice and not on the main page.
        assertTrue(waitForPage(LoginChooseIdentityFragment.class));
    }

    @Test
    public void choosingTeacherThenSettingANameStoresBoth() throws Exception {
        loginBySms(MOBILE);
        waitForPage(LoginChooseIdentityFragment.class);
        click(R.id.rl_teacher);
        click(R.id.tv_ok);
        assertTrue(waitForPage(LoginTeacherSuccessFragment.class));
        type(R.id.ed_class, "一年级一班");
        click(R.id.tv_create_class);
        assertTrue(waitForPage(LoginSetNameFragment.class));
        type(R.id.ed_name, "王老师");
        click(R.id.tv_ok);
        waitFor(() -> !(activity.getTopFragment() instanceof LoginSetNameFragment));
        // Utils.getToken is the token the app kept after the SMS login, so the lookup reads the
        // same user the screens just changed.
        JSONObject user = serverUser(Utils.getToken());
        assertEquals(1, user.optInt("userType"));
        assertEquals("王老师", user.optString("name"));
    }

    @Test
    public void aParentsFirstRunSkipsToTheMainPage() throws Exception {
        loginBySms(MOBILE);
        waitForPage(LoginChooseIdentityFragment.class);
        click(R.id.rl_parent);
        click(R.id.tv_ok);
        assertTrue(waitForPage(LoginStudentParentSuccessFragment.class));
        // The parent choice must already be stored, as userType 3, before the skip is tapped.
        assertEquals(3, serverUser(Utils.getToken()).optInt("userType"));
        click(R.id.tv_jump);
        assertTrue(waitForPage(MainFragment.class));
    }

    @Test
    public void theLoggedInUserSurvivesARestart() throws Exception {
        // Giving the account userType 3 before the app logs in lets the SMS login go straight to
        // MainFragment without identity choice.
        server.request("/xuser/info/change-identity", server.signIn(MOBILE), "userType", "3");
        loginBySms(MOBILE);
        waitForPage(MainFragment.class);
        // The second startApp is the restart. The new activity must open on MainFragment with no
        // login, and LoginServiceImpl must still report the same mobile.
        activity = AppTestSupport.startApp();
        assertTrue(activity.getTopFragment() instanceof MainFragment);
        assertEquals(MOBILE, new LoginServiceImpl().getCurrentUser().mobile);
    }
}
