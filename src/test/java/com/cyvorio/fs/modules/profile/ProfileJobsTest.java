package com.cyvorio.fs.modules.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.fs.App;
import com.cyvorio.fs.MainActivity;
import com.cyvorio.fs.R;
import com.cyvorio.fs.beans.UserItem;
import com.cyvorio.fs.modules.login.service.LoginService;
import com.cyvorio.fs.server.StandInServer;
import com.hyphenate.chat.EMCloud;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The profile and contact jobs, each from MainActivity's start with a logged-in teacher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {

    private StandInServer server;
    private String token;
    private MainActivity activity;

    @Before
    public void logInATeacher() throws Exception {
        server = StandInServer.start();
        server.reset();
        EMCloud.reset();
        token = server.signIn("13800000001");
        server.request("/xuser/info/change-identity", token, "userType", "1");
        JSONObject teacher = server.request("/xuser/info/nick-set", token, "name", "王老师").getJSONObject("data");
        LoginService loginService = (LoginService) App.getInstance().getSystemService("login_srv");
        loginService.setCurrentUser(new UserItem(teacher.toString()));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2100);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(condition.call());
    }

    private View page() {
        return ((Fragment) activity.getTopFragment()).getView();
    }

    private void click(int id) {
        page().findViewById(id).performClick();
        idle(500);
    }

    private void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(500);
    }

    private static int centreColour(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static boolean isBlue(int colour) {
        return Color.blue(colour) > 200 && Color.red(colour) < 60 && Color.green(colour) < 60;
    }

    @Test
    public void aNewPhotoFromTheGalleryShowsOnTheInfoPageAndTheProfileTab() throws Exception {
        activity.findViewById(R.id.main_tab_profile).performClick();
        idle(500);
        click(R.id.rl_top);
        assertTrue(activity.getTopFragment() instanceof SettingUserInfoFragment);
        click(R.id.rl_user_icon_layout);
        activity.findViewById(R.id.tv_photo).performClick();
        idle(100);

        // The gallery: a blue picture, chosen.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri chosen = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(activity.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(png.toByteArray()));
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        idle(100);

        // The crop: the picture cut to the size asked, written where asked.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        Bitmap source = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(crop.intent.getData()));
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            Bitmap.createScaledBitmap(source, crop.intent.getIntExtra("outputX", 0), crop.intent.getIntExtra("outputY", 0), true)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);

        waitUntil(() -> server.request("/xuser/info/get", token).getJSONObject("data").optString("headUrl")
                .startsWith(StandInServer.BASE_URL + "/files/"));
        waitUntil(() -> isBlue(centreColour(page().findViewById(R.id.iv_user_icon))));
        back();
        waitUntil(() -> isBlue(centreColour(page().findViewById(R.id.iv_user_face))));
    }
}
