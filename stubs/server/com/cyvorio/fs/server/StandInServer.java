/*
 * Runs an in-memory HTTP imitation of the app's API and of an upload host, with all state in this
 * object's fields. Socket requests enter through handle, and tests enter through request and
 * requestJson. Both reach the synchronized dispatch, which finds the path's Route and checks the
 * token against sessions when the route needs a user. It then wraps either the handler's result,
 * or a Refusal's errno and message with the route's empty data, in one envelope. Multipart posts
 * and /files/ paths skip dispatch and go to the upload store and file store instead.
 */
package com.cyvorio.fs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the app's server (the "php_shark" host that OnlineServices builds every API URL on)
 * and for Qiniu's upload host and file domain. It listens on 127.0.0.1:18080, keeps users, classes,
 * notices and uploaded files in memory, and answers each path from what earlier calls stored.
 * Every API answer is the envelope {"errno":0,"errmsg":"","data":...}; data is always present.
 * A call's token is the userId that login answered; a call without a known token gets errno 20003,
 * which the app (BoxErrorMap) treats as "logged out".
 * Started once, by the README's start and by the tests alike, through {@link #start()}.
 * The paths of the later areas (classes, publishing, details, profile) stand in their own files of this
 * package, each registered from {@link #registerRoutes()}, on the state kept here.
 */
public final class StandInServer {

    public static final int PORT = 18080;
    public static final String HOST = "127.0.0.1:" + PORT;
    public static final String BASE_URL = "http://" + HOST;

    /** Any refused request: bad parameters, a wrong code or password. */
    public static final int ERRNO_BAD_REQUEST = 10001;
    /** nick-set: the name cannot be used (ChangeUserNameFragment shows its own text for it). */
    public static final int ERRNO_NAME_UNUSABLE = 10002;
    /** The token is missing or not a live session: the app logs the user out. */
    public static final int ERRNO_NOT_LOGGED_IN = 20003;

    static final int NOTICE_PAGE_SIZE = 20;
    /** A class member's roleType for the class's creator (owner); a joined teacher is 3, anyone else 1. */
    static final int ROLE_OWNER = 99;

    private static StandInServer running;

    final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer httpServer;

    final Map<String, User> usersByMobile = new HashMap<>();
    final Map<String, User> usersById = new HashMap<>();
    final Set<String> sessions = new HashSet<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<Integer, SchoolClass> classes = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final Set<String> uploadTokens = new HashSet<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    int nextUid;
    int nextClassId;
    int nextNoticeId;
    String latestVersion;
    String latestVersionDescription;
    final List<String> voiceMobiles = new ArrayList<>();
    int voiceMobileVersion;

    /** Starts the server once; later calls return the running one. */
    public static synchronized StandInServer start() {
        if (running == null) {
            StandInServer server = new StandInServer();
            try {
                server.listen();
            } catch (IOException e) {
                throw new IllegalStateException("The stand-in server cannot listen on " + HOST, e);
            }
            running = server;
        }
        return running;
    }

    private StandInServer() {
        reset();
        registerRoutes();
    }

    // ---------------------------------------------------------------- hooks for tests

    /** Forgets every user, session, class, notice and file. */
    public synchronized void reset() {
        usersByMobile.clear();
        usersById.clear();
        sessions.clear();
        smsCodes.clear();
        classes.clear();
        notices.clear();
        uploadTokens.clear();
        files.clear();
        fileTypes.clear();
        PublishPaths.putFiles(this);
        nextUid = 100001;
        nextClassId = 1001;
        nextNoticeId = 1;
        latestVersion = "0";
        latestVersionDescription = "";
        voiceMobiles.clear();
        voiceMobileVersion = 1;
    }

    /** The SMS code last sent to a mobile, as the phone would show it; null when none is waiting. */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The create call's body of a notice, as the app sent it; null when there is no such notice. */
    public synchronized JSONObject noticeBody(int noticeId) {
        for (Notice notice : notices) {
            if (notice.noticeId == noticeId) {
                return notice.body;
            }
        }
        return null;
    }

    /** The version that check-update announces (dotted, e.g. "2.1.0"); "0" means no update. */
    public synchronized void setLatestVersion(String version, String description) {
        latestVersion = version;
        latestVersionDescription = description;
    }

    /** The numbers the server's voice calls come from (voice-mobile-list); each change is a new version. */
    public synchronized void setVoiceMobiles(String... mobiles) {
        voiceMobiles.clear();
        voiceMobiles.addAll(java.util.Arrays.asList(mobiles));
        voiceMobileVersion++;
    }

    /**
     * Logs a mobile in by SMS code through the same calls the app makes (send-code, login type 1)
     * and returns its token (userId), for seeding state as another user.
     */
    public String signIn(String mobile) {
        request("/xuser/auth/send-code", null, "mobile", mobile, "actionType", "common");
        JSONObject answer = request("/xuser/auth/login", null, "mobile", mobile, "type", "1",
                "code", lastSmsCode(mobile));
        return answer.optJSONObject("data").optString("userId");
    }

    /** Calls a path with form fields (key, value, key, value...) as the app would; returns the envelope. */
    public JSONObject request(String path, String token, String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        if (token != null) {
            params.put("token", token);
        }
        return dispatch(path, params, new JSONObject());
    }

    /** Calls a path with a JSON body (e.g. /notice/normal-notice/create) as the app would; returns the envelope. */
    public JSONObject requestJson(String path, String token, JSONObject body) {
        Map<String, String> params = new HashMap<>();
        if (token != null) {
            params.put("token", token);
        }
        return dispatch(path, params, body);
    }

    // ---------------------------------------------------------------- HTTP

    private void listen() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        httpServer.createContext("/", this::handle);
        httpServer.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                receiveUpload(exchange, contentType, body);
                return;
            }
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            JSONObject json = new JSONObject();
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                json = new JSONObject(text);
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.optString(key));
                }
            } else {
                params.putAll(parseForm(text));
            }
            send(exchange, 200, "application/json; charset=utf-8",
                    dispatch(path, params, json).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject dispatch(String path, Map<String, String> params, JSONObject json) {
        Route route = routes.get(path);
        if (route == null) {
            route = new Route(false, "{}", r -> {
                throw new Refusal(ERRNO_BAD_REQUEST, "接口不存在: " + path);
            });
        }
        Request request = new Request(params, json);
        try {
            JSONObject envelope = new JSONObject();
            try {
                if (route.needsUser) {
                    String token = params.get("token");
                    if (token == null || !sessions.contains(token)) {
                        throw new Refusal(ERRNO_NOT_LOGGED_IN, "登录已失效，请重新登录");
                    }
                    request.user = usersById.get(token);
                }
                envelope.put("data", route.handler.handle(request));
                envelope.put("errno", 0);
                envelope.put("errmsg", "");
            } catch (Refusal refusal) {
                String empty = route.emptyData;
                envelope.put("data", empty.startsWith("[") ? new JSONArray(empty) : new JSONObject(empty));
                envelope.put("errno", refusal.errno);
                envelope.put("errmsg", refusal.getMessage());
            }
            return envelope;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Parses "a=1&b=2". The app sends query values unencoded, so a value that does not decode is kept raw. */
    private static Map<String, String> parseForm(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }

    // ---------------------------------------------------------------- Qiniu upload and files

    /** Qiniu's form upload: multipart fields token, key (optional) and file; answers {key, hash}. */
    private synchronized void receiveUpload(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length())
                .replace("\"", "");
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        byte[] fileBytes = null;
        String fileType = "application/octet-stream";
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerValue(headers, "name=\"");
            if ("file".equals(name)) {
                fileBytes = content.getBytes(StandardCharsets.ISO_8859_1);
                String type = headerValue(headers, "Content-Type: ");
                if (type != null && !type.isEmpty()) {
                    fileType = type;
                }
            } else if (name != null) {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        JSONObject answer = new JSONObject();
        try {
            // The only check is membership in the set of tokens this server issued. The policy's
            // deadline and the middle part are never read, unlike Qiniu, which rejects a token
            // whose signature does not match or whose deadline has passed.
            if (!uploadTokens.contains(fields.get("token"))) {
                answer.put("error", "invalid upload token");
                send(exchange, 401, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (fileBytes == null) {
                answer.put("error", "file is missing");
                send(exchange, 400, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            String hash = sha1(fileBytes);
            String key = fields.get("key");
            if (key == null || key.isEmpty()) {
                key = hash;
            }
            files.put(key, fileBytes);
            fileTypes.put(key, fileType);
            answer.put("key", key);
            answer.put("hash", hash);
            // The url field is an addition: Qiniu's default answer to a form upload carries only
            // hash and key.
            answer.put("url", BASE_URL + "/files/" + key);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String headerValue(String headers, String prefix) {
        int start = headers.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = start;
        while (end < headers.length() && "\"\r\n;".indexOf(headers.charAt(end)) < 0) {
            end++;
        }
        return headers.substring(start, end).trim();
    }

    private void serveFile(HttpExchange exchange, String key) throws IOException {
        byte[] bytes;
        String type;
        synchronized (this) {
            bytes = files.get(decode(key));
            type = fileTypes.get(decode(key));
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type, bytes);
        }
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- routes

    private void registerRoutes() {
        // Log in, passwords (no session needed: the caller proves the mobile by its SMS code).
        route("/xuser/auth/send-code", false, "{}", this::sendCode);
        route("/xuser/auth/login", false, "{}", this::login);
        route("/xuser/auth/password-forget", false, "{}", this::resetPassword);
        route("/xuser/auth/password-modify", false, "{}", this::resetPassword);
        route("/xuser/auth/logout", false, "{}", this::logout);
        route("/common/version/check-update", false, "{}", this::checkUpdate);

        route("/xuser/auth/password-set", true, "{}", this::setPassword);
        route("/xuser/info/change-identity", true, "{}", this::changeIdentity);
        route("/xuser/info/nick-set", true, "{}", this::setNick);
        route("/xuser/info/get", true, "{}", r -> userInfo(r.user));
        route("/xuser/info/profile-get", true, "{}", r -> userInfo(r.user));
        route("/xteacher/user/rest-info", true, "{}", r -> restInfo(r.user));
        route("/xteacher/user/rest-update", true, "{}", this::updateRest);
        route("/common/app/app-login-configure", true, "[]", this::onlineConfig);
        route("/common/app/bind-device", true, "{}", this::bindDevice);
        route("/xuser/auth/get-qiniu-token", true, "{}", this::qiniuToken);

        route("/xuser/info/user-info-list", true, "{\"userInfoList\":[]}", this::userInfoList);
        route("/xuser/info/rest-status", true, "{}", this::restStatus);

        route("/common/class/create-class", true, "{}", this::createClass);
        route("/common/class/add-class", true, "{}", this::addClass);
        route("/common/class/class-list", true, "{\"historyNames\":[]}", this::classList);

        route("/notice/normal-notice/create", true, "{\"noticeList\":[]}", this::createNotice);
        route("/notice/notice/get-notice-list", true, "{\"noticeList\":[]}", this::noticeList);
        ClassPaths.register(this);
        PublishPaths.register(this);
        DetailPaths.register(this);
        ProfilePaths.register(this);
    }

    void route(String path, boolean needsUser, String emptyData, Handler handler) {
        routes.put(path, new Route(needsUser, emptyData, handler));
    }

    // ---------------------------------------------------------------- users

    Object sendCode(Request r) throws Refusal, JSONException {
        String mobile = r.require("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new Refusal(ERRNO_BAD_REQUEST, "请输入正确的手机号");
        }
        smsCodes.put(mobile, String.format("%04d", random.nextInt(10000)));
        return new JSONObject().put("lastTime", 60).put("currentTime", now());
    }

    /** type 1: mobile + SMS code (an unknown mobile becomes a new user); type 2: mobile + password. */
    Object login(Request r) throws Refusal, JSONException {
        String mobile = r.require("mobile");
        String code = r.require("code");
        User user = usersByMobile.get(mobile);
        if ("1".equals(r.param("type"))) {
            checkSmsCode(mobile, code);
            if (user == null) {
                user = newUser(mobile);
            }
        } else if ("2".equals(r.param("type"))) {
            if (user == null || user.password == null || !user.password.equals(code)) {
                throw new Refusal(ERRNO_BAD_REQUEST, "手机号或密码错误");
            }
        } else {
            throw new Refusal(ERRNO_BAD_REQUEST, "登录方式不正确");
        }
        sessions.add(user.userId);
        return userJson(user);
    }

    void checkSmsCode(String mobile, String code) throws Refusal {
        String sent = smsCodes.get(mobile);
        if (sent == null || !sent.equals(code)) {
            throw new Refusal(ERRNO_BAD_REQUEST, "验证码错误");
        }
        smsCodes.remove(mobile);
    }

    User newUser(String mobile) {
        User user = new User();
        user.uid = String.valueOf(nextUid++);
        user.userId = randomHex(16);
        user.mobile = mobile;
        user.easemobUsername = "im" + user.uid;
        user.easemobPassword = randomHex(8);
        usersByMobile.put(mobile, user);
        usersById.put(user.userId, user);
        return user;
    }

    /** password-forget and password-modify: mobile + SMS code + new password. */
    Object resetPassword(Request r) throws Refusal, JSONException {
        String mobile = r.require("mobile");
        User user = usersByMobile.get(mobile);
        if (user == null) {
            throw new Refusal(ERRNO_BAD_REQUEST, "该手机号尚未注册");
        }
        String password = checkPassword(r.require("password"));
        checkSmsCode(mobile, r.require("code"));
        user.password = password;
        return new JSONObject();
    }

    Object setPassword(Request r) throws Refusal, JSONException {
        r.user.password = checkPassword(r.require("password"));
        return userJson(r.user);
    }

    static String checkPassword(String password) throws Refusal {
        if (password.length() < 6 || password.length() > 20) {
            throw new Refusal(ERRNO_BAD_REQUEST, "密码需为6-20位");
        }
        return password;
    }

    Object changeIdentity(Request r) throws Refusal, JSONException {
        String userType = r.require("userType");
        if (!userType.matches("[123]")) {
            throw new Refusal(ERRNO_BAD_REQUEST, "身份不正确");
        }
        r.user.userType = Integer.parseInt(userType);
        return userJson(r.user);
    }

    Object setNick(Request r) throws Refusal, JSONException {
        String name = r.param("name").trim();
        if (name.isEmpty() || name.length() > 20) {
            throw new Refusal(ERRNO_NAME_UNUSABLE, "姓名不可用");
        }
        r.user.name = name;
        return userJson(r.user);
    }

    JSONObject userInfo(User user) throws JSONException {
        return userJson(user)
                .put("schoolName", user.schoolName)
                .put("teacherCode", user.teacherCode)
                .put("isInvited", user.teacherCode.isEmpty() ? 0 : 1);
    }

    JSONObject restInfo(User user) throws JSONException {
        return new JSONObject().put("restSet", user.restSet).put("holidayRest", user.holidayRest)
                .put("beginTime", user.beginTime).put("endTime", user.endTime);
    }

    Object updateRest(Request r) throws Refusal, JSONException {
        String restSet = r.require("restSet");
        String holidayRest = r.require("holidayRest");
        if (!restSet.matches("[12]") || !holidayRest.matches("[12]")) {
            throw new Refusal(ERRNO_BAD_REQUEST, "休息设置不正确");
        }
        String beginTime = r.param("beginTime");
        String endTime = r.param("endTime");
        if ("1".equals(restSet) && !(beginTime.matches("\\d\\d:\\d\\d") && endTime.matches("\\d\\d:\\d\\d"))) {
            throw new Refusal(ERRNO_BAD_REQUEST, "请选择休息时间");
        }
        r.user.restSet = Integer.parseInt(restSet);
        r.user.holidayRest = Integer.parseInt(holidayRest);
        r.user.beginTime = beginTime;
        r.user.endTime = endTime;
        return restInfo(r.user);
    }

    /** restStatus: 1 resting all day (a weekend with holiday rest on), 2 in the rest hours, 3 not resting. */
    Object restStatus(Request r) throws Refusal, JSONException {
        User target = userByEasemob(r.require("easemobUsername"));
        if (target == null) {
            throw new Refusal(ERRNO_BAD_REQUEST, "用户不存在");
        }
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        String clock = String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        int status = 3;
        if (target.holidayRest == 1 && (day == Calendar.SATURDAY || day == Calendar.SUNDAY)) {
            status = 1;
        } else if (target.restSet == 1) {
            boolean overnight = target.beginTime.compareTo(target.endTime) > 0;
            boolean afterBegin = clock.compareTo(target.beginTime) >= 0;
            boolean beforeEnd = clock.compareTo(target.endTime) < 0;
            if (overnight ? afterBegin || beforeEnd : afterBegin && beforeEnd) {
                status = 2;
            }
        }
        return new JSONObject().put("restStatus", status)
                .put("beginTime", target.beginTime).put("endTime", target.endTime);
    }

    Object userInfoList(Request r) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray names = r.json.optJSONArray("easemobUsernameList");
        for (int i = 0; names != null && i < names.length(); i++) {
            User user = userByEasemob(names.optString(i));
            if (user != null) {
                list.put(new JSONObject().put("easemobUsername", user.easemobUsername).put("userId", user.userId)
                        .put("name", user.name).put("headPhoto", user.headUrl));
            }
        }
        return new JSONObject().put("userInfoList", list);
    }

    User userByEasemob(String easemobUsername) {
        for (User user : usersById.values()) {
            if (user.easemobUsername.equals(easemobUsername)) {
                return user;
            }
        }
        return null;
    }

    Object onlineConfig(Request r) throws JSONException {
        JSONObject easemob = new JSONObject().put("easemobRegisterStatus", true)
                .put("easemobUsername", r.user.easemobUsername).put("easemobPassword", r.user.easemobPassword);
        return new JSONArray()
                .put(new JSONObject().put("key", "easemobConfig").put("easemobInfo", easemob))
                .put(new JSONObject().put("key", "voiceMobileVersion").put("value", voiceMobileVersion));
    }

    Object checkUpdate(Request r) throws JSONException {
        return new JSONObject().put("type", 1).put("version", latestVersion).put("pubDate", "")
                .put("newFeature", latestVersionDescription).put("description", latestVersionDescription)
                .put("downloadUrl", "");
    }

    Object bindDevice(Request r) throws Refusal, JSONException {
        r.user.pushIds.add(r.require("pushId"));
        return new JSONObject();
    }

    /**
     * Ends the session of the token, or of the user that the pushId was bound to (the app may call
     * this after it has already dropped its token); always answers success.
     */
    Object logout(Request r) {
        User user = usersById.get(r.param("token"));
        String pushId = r.param("pushId");
        for (User other : usersById.values()) {
            if (user == null && other.pushIds.contains(pushId)) {
                user = other;
            }
        }
        if (user != null) {
            user.pushIds.remove(pushId);
            sessions.remove(user.userId);
        }
        return new JSONObject();
    }

    /** An upload token in Qiniu's form (accessKey:sign:base64 of {scope, deadline}), accepted once issued. */
    Object qiniuToken(Request r) throws JSONException {
        // The middle part of this token is random hex, not an HMAC-SHA1 signature of the encoded
        // policy as in Qiniu's tokens. So the token carries no proof; only its presence in
        // uploadTokens makes receiveUpload accept it.
        String policy = new JSONObject().put("scope", "standin").put("deadline", now() + 3600).toString();
        String token = "standin:" + randomHex(10) + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        uploadTokens.add(token);
        return new JSONObject().put("token", token).put("upHost", HOST).put("domain", BASE_URL + "/files");
    }

    JSONObject userJson(User user) throws JSONException {
        return new JSONObject().put("uid", user.uid).put("userId", user.userId).put("mobile", user.mobile)
                .put("name", user.name).put("headUrl", user.headUrl).put("userType", user.userType)
                .put("schoolId", user.schoolId).put("token", user.userId)
                .put("hasInitPassword", user.password == null ? 0 : 1)
                .put("easemobUsername", user.easemobUsername);
    }

    // ---------------------------------------------------------------- classes

    Object createClass(Request r) throws Refusal, JSONException {
        if (r.user.userType != 1) {
            throw new Refusal(ERRNO_BAD_REQUEST, "只有老师可以创建班级");
        }
        SchoolClass schoolClass = new SchoolClass();
        schoolClass.classId = nextClassId++;
        do {
            schoolClass.classCode = 100000 + random.nextInt(900000);
        } while (classByCode(schoolClass.classCode) != null);
        schoolClass.className = r.require("className");
        schoolClass.signUrl = r.param("signUrl");
        schoolClass.grade = r.param("grade");
        schoolClass.gradeClass = r.param("gradeClass");
        schoolClass.schoolName = ClassPaths.schoolName(r.param("schoolId"));
        Member creator = new Member();
        creator.user = r.user;
        creator.roleType = ROLE_OWNER;
        creator.userName = r.param("creatorName").isEmpty() ? r.user.name : r.param("creatorName");
        creator.subjectName = r.param("subject");
        schoolClass.members.add(creator);
        classes.put(schoolClass.classId, schoolClass);
        return classJson(schoolClass, creator).put("userName", creator.userName);
    }

    /** Joins by class code: a teacher joins as subject teacher (3), anyone else as member (1). */
    Object addClass(Request r) throws Refusal, JSONException {
        SchoolClass schoolClass = classByCode(parseInt(r.require("classCode")));
        if (schoolClass == null) {
            throw new Refusal(ERRNO_BAD_REQUEST, "班级不存在");
        }
        if (schoolClass.member(r.user) != null) {
            throw new Refusal(ERRNO_BAD_REQUEST, "你已在该班级中");
        }
        Member member = new Member();
        member.user = r.user;
        member.roleType = r.user.userType == 1 ? 3 : 1;
        member.userName = r.param("userName").isEmpty() ? r.user.name : r.param("userName");
        member.family = r.param("family");
        schoolClass.members.add(member);
        JSONArray teachers = new JSONArray();
        for (Member other : schoolClass.members) {
            if (other.roleType != 1 && other != member) {
                teachers.put(new JSONObject().put("easemobUsername", other.user.easemobUsername)
                        .put("headUrl", other.user.headUrl).put("name", other.userName));
            }
        }
        return new JSONObject().put("classId", String.valueOf(schoolClass.classId))
                .put("className", schoolClass.className).put("classTeacherList", teachers);
    }

    Object classList(Request r) throws JSONException {
        JSONArray createList = new JSONArray();
        JSONArray joinList = new JSONArray();
        JSONArray historyNames = new JSONArray();
        Set<String> seenNames = new LinkedHashSet<>();
        for (SchoolClass schoolClass : classes.values()) {
            Member member = schoolClass.member(r.user);
            if (member == null) {
                continue;
            }
            (member.roleType == ROLE_OWNER ? createList : joinList).put(classJson(schoolClass, member));
            if (seenNames.add(member.userName + "\n" + member.family)) {
                historyNames.put(new JSONObject().put("userName", member.userName).put("family", member.family));
            }
        }
        return new JSONObject().put("createList", createList).put("joinList", joinList)
                .put("historyNames", historyNames);
    }

    /** A class as the viewer (one of its members) sees it. */
    JSONObject classJson(SchoolClass schoolClass, Member viewer) throws JSONException {
        int teachers = 0;
        Member owner = null;
        for (Member member : schoolClass.members) {
            if (member.roleType != 1) {
                teachers++;
            }
            if (member.roleType == ROLE_OWNER) {
                owner = member;
            }
        }
        return new JSONObject().put("signUrl", schoolClass.signUrl).put("className", schoolClass.className)
                .put("classCode", schoolClass.classCode).put("classId", schoolClass.classId)
                .put("teacherCount", teachers).put("memberCount", schoolClass.members.size() - teachers)
                .put("teacherName", owner == null ? "" : owner.userName).put("roleType", viewer.roleType)
                .put("isJoin", 1).put("schoolName", schoolClass.schoolName)
                .put("roleTypeName", roleTypeName(viewer.roleType)).put("grade", schoolClass.grade)
                .put("gradeClass", schoolClass.gradeClass).put("hideMobile", viewer.hideMobile ? 1 : 0)
                .put("family", viewer.family);
    }

    static String roleTypeName(int roleType) {
        return roleType == ROLE_OWNER ? "班主任" : roleType == 3 ? "任课老师" : "成员";
    }

    SchoolClass classByCode(int classCode) {
        for (SchoolClass schoolClass : classes.values()) {
            if (schoolClass.classCode == classCode) {
                return schoolClass;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- notices

    /** A normal notice (type 3), one record per class; only the class's teachers may send it. */
    Object createNotice(Request r) throws Refusal, JSONException {
        JSONArray classIds = r.json.optJSONArray("classId");
        if (classIds == null || classIds.length() == 0) {
            throw new Refusal(ERRNO_BAD_REQUEST, "请选择班级");
        }
        List<SchoolClass> targets = new ArrayList<>();
        for (int i = 0; i < classIds.length(); i++) {
            SchoolClass schoolClass = classes.get(classIds.optInt(i));
            Member member = schoolClass == null ? null : schoolClass.member(r.user);
            if (member == null || member.roleType == 1) {
                throw new Refusal(ERRNO_BAD_REQUEST, "不能在该班级发布");
            }
            targets.add(schoolClass);
        }
        JSONArray created = new JSONArray();
        for (SchoolClass schoolClass : targets) {
            Notice notice = new Notice();
            notice.noticeId = nextNoticeId++;
            notice.type = 3;
            notice.sender = r.user;
            notice.classId = schoolClass.classId;
            notice.content = r.json.opt("message") == null ? "" : r.json.opt("message").toString();
            notice.body = r.json;
            notice.createTime = now();
            notice.startTime = r.json.optLong("startTime") > 0 ? r.json.optLong("startTime") : notice.createTime;
            notice.endTime = r.json.optLong("endTime");
            notices.add(notice);
            created.put(new JSONObject().put("noticeId", String.valueOf(notice.noticeId))
                    .put("classId", String.valueOf(notice.classId)));
        }
        return new JSONObject().put("noticeList", created);
    }

    /** The viewer's notices (sent by them or to a class of theirs), newest first, 20 older than lastNoticeId. */
    Object noticeList(Request r) throws JSONException {
        int lastNoticeId = parseInt(r.param("lastNoticeId"));
        JSONArray list = new JSONArray();
        for (int i = notices.size() - 1; i >= 0 && list.length() < NOTICE_PAGE_SIZE; i--) {
            Notice notice = notices.get(i);
            SchoolClass schoolClass = classes.get(notice.classId);
            Member viewer = schoolClass == null ? null : schoolClass.member(r.user);
            if ((lastNoticeId > 0 && notice.noticeId >= lastNoticeId)
                    || (viewer == null && notice.sender != r.user)) {
                continue;
            }
            list.put(noticeJson(notice, schoolClass, viewer, r.user));
        }
        return new JSONObject().put("updateTime", now()).put("noticeList", list);
    }

    JSONObject noticeJson(Notice notice, SchoolClass schoolClass, Member viewer, User user) throws JSONException {
        Member sender = schoolClass == null ? null : schoolClass.member(notice.sender);
        int members = 0;
        for (Member member : schoolClass == null ? new ArrayList<Member>() : schoolClass.members) {
            if (member.roleType == 1) {
                members++;
            }
        }
        boolean isTeacher = notice.sender == user || (viewer != null && viewer.roleType != 1);
        int userNoticeRole = !isTeacher ? 3 : viewer != null && viewer.roleType == ROLE_OWNER ? 2 : 1;
        long now = now();
        int state;
        if (isTeacher) {
            state = now < notice.startTime ? 1 : notice.endTime > 0 && now > notice.endTime ? 3 : 2;
        } else {
            state = notice.readers.contains(user.userId) ? 2 : notice.endTime > 0 && now > notice.endTime ? 3 : 1;
        }
        return new JSONObject().put("id", String.valueOf(notice.noticeId)).put("type", notice.type)
                .put("fromUserId", notice.sender.userId)
                .put("teacherName", sender == null ? notice.sender.name : sender.userName)
                .put("className", schoolClass == null ? "" : schoolClass.className)
                .put("toClassId", String.valueOf(notice.classId))
                .put("text", notice.content).put("subTitle", notice.content)
                .put("content", notice.body.opt("details"))
                .put("userNoticeRole", userNoticeRole)
                .put("startTime", notice.startTime).put("createTime", notice.createTime)
                .put("endTime", notice.endTime > 0 ? notice.endTime : notice.createTime) // none: when published
                .put("readCount", notice.readers.size()).put("totalCount", members)
                .put("hasUpdate", 0).put("state", state).put("noticeSubmitState", 0);
    }

    // ---------------------------------------------------------------- helpers

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        StringBuilder hex = new StringBuilder();
        for (byte b : buffer) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    interface Handler {
        Object handle(Request request) throws Refusal, JSONException;
    }

    static final class Route {
        final boolean needsUser;
        /** The data sent with a refusal: the same shape as on success, required arrays present. */
        final String emptyData;
        final Handler handler;

        Route(boolean needsUser, String emptyData, Handler handler) {
            this.needsUser = needsUser;
            this.emptyData = emptyData;
            this.handler = handler;
        }
    }

    static final class Request {
        final Map<String, String> params;
        final JSONObject json;
        User user;

        Request(Map<String, String> params, JSONObject json) {
            this.params = params;
            this.json = json;
        }

        /** A parameter, "" when absent. */
        String param(String name) {
            String value = params.get(name);
            return value == null || "null".equals(value) ? "" : value;
        }

        String require(String name) throws Refusal {
            String value = param(name).trim();
            if (value.isEmpty()) {
                throw new Refusal(ERRNO_BAD_REQUEST, "缺少参数: " + name);
            }
            return value;
        }
    }

    static final class Refusal extends Exception {
        final int errno;

        Refusal(int errno, String message) {
            super(message);
            this.errno = errno;
        }
    }

    static final class User {
        String uid;
        String userId;
        String mobile;
        String password;
        String name = "";
        String headUrl = "";
        int userType;
        String schoolId = "";
        String schoolName = "";
        String teacherCode = "";
        /** The teacher's own invite code (get-my-invite-code), made on first ask. */
        String inviteCode = "";
        final List<String> feedback = new ArrayList<>();
        String easemobUsername;
        String easemobPassword;
        int restSet = 2;
        int holidayRest = 2;
        String beginTime = "";
        String endTime = "";
        final Set<String> pushIds = new HashSet<>();
    }

    static final class Member {
        User user;
        int roleType;
        String userName = "";
        String family = "";
        String subjectName = "";
        boolean hideMobile;
    }

    static final class SchoolClass {
        int classId;
        int classCode;
        String className;
        String signUrl;
        String grade;
        String gradeClass;
        String schoolName;
        final List<Member> members = new ArrayList<>();

        Member member(User user) {
            for (Member member : members) {
                if (member.user == user) {
                    return member;
                }
            }
            return null;
        }
    }

    static final class Notice {
        int noticeId;
        int type;
        User sender;
        int classId;
        /** The MC (media content) JSON as text. */
        String content;
        /** The create call's JSON body as the app sent it; what every later answer about the notice reads. */
        JSONObject body;
        long createTime;
        long startTime;
        long endTime;
        final Set<String> readers = new HashSet<>();
        /** What the class's parents did with it since: views, submissions, answers, clock-ins, reminders. */
        final DetailPaths.Records records = new DetailPaths.Records();
    }
}
