package com.cyvorio.fs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.fs.beans.UserItem;
import com.cyvorio.fs.modules.login.service.LoginService;
import com.cyvorio.fs.server.StandInServer;
import com.hyphenate.chat.EMCloud;
import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.service.action.IOHandlerService;
import com.solsabex.framework.utils.AppPreferences;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** What the app's tests share: waiting, finding and tapping texts, users on the stand-in server, starting the app. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Runs what the main looper has due within the time. */
    public static void idle(long millis) {
        // The main looper is paused under Robolectric. This advances its clock and runs only what
        // falls due within the time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper in steps of 50 ms, up to 300 of them, until the condition holds; whether it does. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // At most 300 × 50 ms = 15 s, in both real time and looper time. The sleep lets background
        // threads make progress. The idle delivers what those threads posted to the main looper.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        // Checked once more, so a condition met during the last step still counts.
        return condition.call();
    }

    /** Waits as waitFor does and fails the test when the condition does not hold then. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        assertTrue(waitFor(condition));
    }

    /** Waits until the pages' loads asked for so far have answered, as a user waits for a page to fill. */
    public static void settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        ((IOHandlerService) App.getInstance().getSystemService("srv_io_handler_network")).post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Gives the answers that the loads posted back to the main looper time to be delivered.
        idle(400);
    }

    /** The first text view at or under the view that holds exactly the text, shown or not; null when none. */
    public static View findText(View view, String text) {
        return find(view, text, false);
    }

    /** The first shown text view at or under the view with exactly the text; null when none. */
    public static View findShownText(View view, String text) {
        return find(view, text, true);
    }

    private static View find(View view, String text, boolean shownOnly) {
        // Matches the whole text exactly. With shownOnly, hidden views are passed over, and
        // children under a hidden view are never shown either.
        if (view instanceof TextView && (!shownOnly || view.isShown())
                && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Searches depth-first, children in index order, and returns the first match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text, shownOnly);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the text once it shows under the root: its list row, or the clickable view that holds it. */
    public static void tapText(Callable<View> root, String text) throws Exception {
        waitUntil(() -> findShownText(root.call(), text) != null);
        // Looked up again, because waitUntil only confirms that the text appeared.
        View view = findShownText(root.call(), text);
        // Climbs until it reaches a clickable view or a row of an AdapterView. The text must sit
        // under one of these.
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            // Goes through the list's item click handling, as a tap on the row would.
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        // Lets what the click posted run.
        idle(500);
    }

    /** Presses the back key, as a user does. */
    public static void pressBack(MainActivity activity) {
        // Only the down event is sent, straight to MainActivity's onKeyDown.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(500);
    }

    /** The text of the latest toast in the app's toast layout; null when none was shown. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Works only for toasts in the app's own layout. A toast without tv_toast_content fails
        // here.
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(R.id.tv_toast_content)).getText().toString();
    }

    /** The stand-in server, started once and emptied, and the IM cloud emptied too. */
    public static StandInServer emptyServer() {
        StandInServer server = StandInServer.start();
        server.reset();
        // Resets the IM cloud as well, so IM accounts from earlier tests do not carry over.
        EMCloud.reset();
        return server;
    }

    /** A user signed in on the server, of the type (1 teacher, 3 parent), named (unless null); their token. */
    public static String serverUser(StandInServer server, String mobile, String userType, String name)
            throws Exception {
        String token = server.signIn(mobile);
        server.request("/xuser/info/change-identity", token, "userType", userType);
        if (name != null) {
            server.request("/xuser/info/nick-set", token, "name", name);
        }
        return token;
    }

    /**
     * Makes the server's user of the token the app's logged-in user, as the earlier user's logout (which empties the
     * preferences, the IM account with them) and a finished login leave it; their data.
     */
    public static JSONObject logIn(StandInServer server, String token) throws Exception {
        JSONObject user = server.request("/xuser/info/get", token).getJSONObject("data");
        // commit, not apply, so the preferences are empty before the new user is set.
        AppPreferences.getPreferences().edit().clear().commit();
        ((LoginService) App.getInstance().getSystemService("login_srv")).setCurrentUser(new UserItem(user.toString()));
        return user;
    }

    private static ActivityController<MainActivity> started;

    /**
     * Starts MainActivity and idles until the splash is gone; the one this test started before is closed first, so
     * that its pages hear nothing of the next user's.
     */
    public static MainActivity startApp() {
        // Robolectric makes a new Application for each test. An activity built in an earlier test
        // belongs to another application and is left alone.
        if (started != null && started.get().getApplication() == App.getInstance()) {
            // Closed in lifecycle order, as Android would close it.
            started.pause().stop().destroy();
        }
        // Robolectric empties the main looper after each test, so an animation (a dialog's) that an earlier test left
        // running never gets its next frame; nineoldandroids sends no frames for new ones while it still lists it, and
        // no dialog would close again in this JVM.
        ValueAnimator.clearAllAnimations();
        started = Robolectric.buildActivity(MainActivity.class).setup();
        // 2.1 s of looper time, the same wait the tests allow for the splash to hand over.
        idle(2100);
        return started.get();
    }

    /** Uploads the file through the app's upload service; what its listener heard: the URL, or "error" and why. */
    public static List<String> upload(int type, File file) throws Exception {
        List<String> heard = new ArrayList<>();
        UploadService service = (UploadService) App.getInstance().getSystemService("com.cyvorio.service.upload_qiniu");
        service.upload(new UploadTask(type, file.getAbsolutePath()), new UploadListener() {
            public void onUploadStarted(UploadTask task) {
            }

            public void onUploadProgress(UploadTask task, double progress) {
            }

            public void onUploadComplete(UploadTask task, String url) {
                heard.add(url);
            }

            public void onUploadError(UploadTask task, int error, String msg, String detail) {
                // Errors become one string that starts with "error", which the tests check.
                heard.add("error " + msg + " " + detail);
            }

            // Retries are not recorded, so the list holds only the final outcome.
            public void onUploadRetry(UploadTask task, int error, String msg, String detail) {
            }
        });
        // The result of waitFor is not checked. After 15 s with no event the list comes back
        // empty, and the caller's size check fails.
        waitFor(() -> !heard.isEmpty());
        return heard;
    }
}
