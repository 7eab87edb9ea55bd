/*
 * Tests the upload service end to end under Robolectric against StandInServer, which each test
 * starts and resets first. The upload helper from AppTestSupport runs the upload and returns what
 * its listener heard: one URL on success, or a line starting with "error" on failure. One test
 * signs a user in and fetches the returned URL to check the bytes; the other uploads with no user
 * set.
 */
package com.cyvorio.base.service.upload;

import static com.cyvorio.fs.AppTestSupport.upload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cyvorio.fs.beans.UserItem;
import com.cyvorio.fs.modules.login.service.LoginService;
import com.cyvorio.fs.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The app's upload service: a token from the server, then the file through the Qiniu SDK, ending in its URL. */
@RunWith(RobolectricTestRunner.class)
public class QNUploadServiceTest {

    private StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start();
        server.reset();
    }

    /**
     * Writes a small file in the app's cache directory; its bytes are plain text, and the test
     * compares them byte for byte with what the URL serves.
     */
    private File photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not really a png".getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void anUploadedFileComesBackByItsUrl() throws Exception {
        String token = server.signIn("13800000001");
        LoginService loginService = (LoginService) RuntimeEnvironment.getApplication().getSystemService("login_srv");
        // The user's userId is set to the sign-in token the server returned.
        loginService.setCurrentUser(new UserItem("{\"userId\":\"" + token + "\"}"));
        List<String> events = upload(UploadTask.TYPE_IMAGE, photo());

        assertEquals(1, events.size());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = new URL(events.get(0)).openStream()) {
            byte[] buffer = new byte[1024];
            // Reads until read returns -1 or 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        assertArrayEquals("not really a png".getBytes(StandardCharsets.UTF_8), body.toByteArray());
    }

    @Test
    public void withoutAUserTheTokenIsRefusedAndTheUploadFails() throws Exception {
        List<String> events = upload(UploadTask.TYPE_IMAGE, photo());
        assertEquals(1, events.size());
        assertEquals(true, events.get(0).startsWith("error"));
    }
}
