/*
 * Runs DataAcquirer against a com.sun HttpServer on a free loopback port. Its one handler counts
 * hits, records the request's Content-Type and body, and replies with whatever answer the test set
 * before calling. The tests cover a form post, a JSON post, an error code in the envelope, a
 * refused connection and an answer served from the cache. The handler writes the recorded fields
 * on the server's thread, and the test reads them after the synchronous call returns. After each
 * test the server stops and the database helper is cleared, since the cache test installs one.
 */
package com.solsabex.framework.datacache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvorio.fs.beans.OnlinePublishResultInfo;
import com.cyvorio.fs.beans.UserItem;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.database.DataBaseHelper;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.db.DataCacheTable;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DataAcquirer against a local server that answers in the app's envelope.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataAcquirerTest {
    private HttpServer server;
    private String base;
    /**
     * Must be set before each request; the handler sends it as UTF-8.
     */
    private String answer;
    private String receivedBody;
    private String receivedType;
    private int hits;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits++;
            receivedType = exchange.getRequestHeaders().getFirst("Content-Type");
            receivedBody = read(exchange.getRequestBody());
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The length is given in bytes, not characters, because the Chinese text takes several
            // UTF-8 bytes per character.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Clears the helper installed by acquireAnswersFromItsCache, so later tests start without
        // its cache table.
        DataBaseManager.getInstance().setHelper(null);
    }

    @Test
    public void formPostReachesServerWithANullValueAsEmptyAndAnswerIsParsed() throws Exception {
        answer = "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"userId\":\"u1\",\"name\":\"王 老师\"}}";
        List<KeyValuePair> params = new ArrayList<>();
        params.add(new KeyValuePair("mobile", "13800000000"));
        params.add(new KeyValuePair("name", "王 老师&1"));
        // A null value is sent as an empty one, giving "signUrl=" in the body.
        params.add(new KeyValuePair("signUrl", null));

        UserItem user = new DataAcquirer<UserItem>().post(base + "/xuser/auth/login", params, new UserItem());

        assertTrue(receivedType.startsWith("application/x-www-form-urlencoded"));
        // The body is compared after decoding, so the space, the & and the Chinese characters in
        // the name must have been escaped; an unescaped & would have split the value into an extra
        // pair.
        assertEquals(Arrays.asList("mobile=13800000000", "name=王 老师&1", "signUrl="), decodeForm(receivedBody));
        assertTrue(user.isAvailable());
        assertEquals("u1", user.userId);
        assertEquals("王 老师", user.name);
    }

    @Test
    public void jsonPostReachesServerAndAnswerIsParsed() throws Exception {
        answer = "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"noticeList\":[{\"noticeId\":\"n7\",\"classId\":\"c3\"}]}}";
        String json = new JSONObject().put("title", "春游").put("classIds", "c3").toString();

        OnlinePublishResultInfo info = new DataAcquirer<OnlinePublishResultInfo>()
                .post(base + "/notice/create", json, new OnlinePublishResultInfo());

        assertTrue(receivedType.startsWith("application/json"));
        assertEquals(json, receivedBody);
        assertTrue(info.isAvailable());
        assertEquals("n7", info.noticeId);
        assertEquals("c3", info.classId);
    }

    @Test
    public void serverErrorCodeIsNotAvailableWithCodeAndMessage() {
        // A non-zero errno with a message and an empty data object.
        answer = "{\"errno\":10002,\"errmsg\":\"姓名不可用\",\"data\":{}}";

        UserItem user = new DataAcquirer<UserItem>().get(base + "/xuser/info/name-set", new UserItem());

        assertFalse(user.isAvailable());
        // The error code comes back as the raw result, and errmsg becomes the error description.
        assertEquals("10002", user.getRawResult());
        assertEquals("姓名不可用", user.getErrorDescription());
    }

    @Test
    public void transferFailureLeavesRawResultEmpty() throws Exception {
        int closedPort;
        // The socket is bound to get a free port and closed at once, so the request finds nothing
        // listening there and fails in transfer.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }

        BaseObject result = new DataAcquirer<BaseObject>()
                .post("http://127.0.0.1:" + closedPort + "/x", new ArrayList<KeyValuePair>(), new BaseObject());

        assertFalse(result.isAvailable());
        // With no answer at all the raw result is the empty string, unlike the server's code in
        // the error test.
        assertEquals("", result.getRawResult());
    }

    @Test
    public void acquireAnswersFromItsCache() {
        // The helper registers only DataCacheTable, the table acquire stores answers in.
        DataBaseManager.getInstance().setHelper(new DataBaseHelper(RuntimeEnvironment.getApplication(), null, 1) {
            @Override
            public void registerTables(DataBaseHelper helper) {
                helper.registerTable(DataCacheTable.class, new DataCacheTable(helper));
            }
        });
        String url = base + "/common/city-schools";
        answer = "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"name\":\"first\"}}";
        assertEquals("first", new DataAcquirer<UserItem>().acquire(url, new UserItem(), -1L).name);

        answer = "{\"errno\":0,\"errmsg\":\"\",\"data\":{\"name\":\"second\"}}";
        // The answer has changed to "second", but this call returns the stored "first".
        UserItem cached = new DataAcquirer<UserItem>().acquire(url, new UserItem(), -1L);

        assertEquals("first", cached.name);
        // A single hit shows that the second acquire never reached the server.
        assertEquals(1, hits);
    }

    /**
     * Splits on & and then at the first =, so an = inside a value stays in it and "signUrl="
     * decodes to an empty value, not a missing one.
     */
    private static List<String> decodeForm(String body) throws Exception {
        List<String> pairs = new ArrayList<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            pairs.add(URLDecoder.decode(kv[0], "UTF-8") + "=" + URLDecoder.decode(kv[1], "UTF-8"));
        }
        return pairs;
    }

    /**
     * Reads until the stream reports -1 and decodes the bytes as UTF-8, the charset the tests'
     * non-ASCII values are compared in.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
