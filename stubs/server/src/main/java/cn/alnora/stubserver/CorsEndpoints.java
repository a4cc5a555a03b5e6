// Part of the stand-in backend server: the study player's own endpoints (module "cors": app and JS bundle updates, anti-abuse check, content API, speech signature, error beacons).
package cn.alnora.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The study player's endpoints:
 * <ul>
 * <li>app.example POST /api/basic/check-update: compares the client's uni-client-ver with the
 * release in the "cors" section of data.json; an older client gets the release in the layout of the
 * uni-app-update header ("versionCode force versionName url size base64Desc"), a current one
 * nothing.</li>
 * <li>captcha.example, the anti-abuse check (the x-uni-cap-u address of a flagged response):
 * GET /uni-cap/challenge?t=token issues a new code and answers {code, path}; GET path is the code as
 * a PNG image; POST path {answer} checks it once (answers {code:0} or {code:1, msg}). These answers
 * are read raw by the app, so they carry no envelope.</li>
 * <li>speech.example GET/POST /speech/proxy/sig: the signature of a speech application,
 * sha1(applicationId + secretKey + timestamp) in lower-case hex, as the app's SignatureUtil makes
 * it.</li>
 * <li>reports.example GET /error/mobile_{clio,chivox,tencenttai}.gif and content.learnapp.example
 * GET /upcstatic/error/mobile_sock.gif (the study-time socket's errors): keeps the error beacon
 * (code, msg, openid, uuid, source, os, url, client) and answers a 1x1 GIF.</li>
 * <li>contentapi.example, the H5 player's content API (reached through the app's local server):
 * GET /course/api/course/{courseId} the course's units and cards for a learner of a school it is
 * open to; POST /api/mobile/user_module/{courseId}/{cardId}/ keeps the learner's state of that card
 * ({state, base, force}; a stale base is refused unless force) and answers its new commit, GET the
 * same path reads it back.</li>
 * <li>download.example GET /js/{module}-{version}.zip: the zipped JS bundle of each seeded release
 * (jsReleases); GET the path of appRelease's url: the advertised app package, a placeholder of the
 * size the release states (no build of the app is served here).</li>
 * </ul>
 * Every answer also carries the headers the real server adds ({@link #responseHeaders}): the
 * update offers for a client older than the seeded releases, and the anti-abuse check for a user
 * who sent more requests than abuseCheck allows.
 */
public final class CorsEndpoints {
    private CorsEndpoints() {
    }

    static final String CAPTCHA_HOST = "captcha.example";
    static final String CAPTCHA_PREFIX = "/uni-cap/";
    /** A captcha's answer is valid this long after it was issued. */
    static final long CAPTCHA_LIFE = 5 * 60 * 1000L;
    static final String[] BEACONS = {"mobile_clio", "mobile_chivox", "mobile_tencenttai"};

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] GIF_1X1 = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    static final class Release {
        int versionCode, force;
        String versionName, url, desc;
        long size;
    }

    static final class SpeechApp {
        String applicationId, secretKey;
    }

    /** A JS bundle release: module is one of {@link #JS_MODULES}; files are the bundle's contents. */
    static final class JsRelease {
        String module, desc;
        long version;
        int force;
        Map<String, String> files = new LinkedHashMap<>();
    }

    /** More than this many requests by one user within this many seconds flag the user. */
    static final class AbuseCheck {
        int requests, seconds;
    }

    static final class Section {
        Release appRelease;
        List<JsRelease> jsReleases = new ArrayList<>();
        List<SpeechApp> speechApps = new ArrayList<>();
        AbuseCheck abuseCheck;
        int captchaLength = 4;
    }

    /** The JS modules in the order the client's uni-js-ver lists their versions; each is offered in uni-js-update-{module}. */
    static final String[] JS_MODULES = {"ucontent", "uex", "preview"};
    static final String DOWNLOAD_HOST = "download.example";

    /** A zipped bundle as served, with what the update header tells of it. */
    static final class Bundle {
        final JsRelease release;
        final byte[] zip;
        final String md5, url;

        Bundle(JsRelease release, byte[] zip) {
            this.release = release;
            this.zip = zip;
            this.md5 = digest("MD5", zip);
            this.url = "https://" + DOWNLOAD_HOST + "/js/" + release.module + "-" + release.version + ".zip";
        }
    }

    /** A learner's kept state of one card. */
    public static final class ModuleState {
        public String userId, courseId, cardId, commit;
        public JsonElement state;
        public long time;
    }

    /** An issued anti-abuse code. */
    static final class Captcha {
        String id, token, code;
        long expires;
        boolean used, passed;
    }

    /** A kept error beacon. */
    public static final class Beacon {
        public String kind, code, msg, openid, uuid, source, os, url, client;
        public long time;
    }

    static final class State {
        Section seed;
        final Map<String, Captcha> captchas = new LinkedHashMap<>();
        final List<Beacon> beacons = new ArrayList<>();
        final Map<String, Bundle> bundles = new LinkedHashMap<>();
        /** Per user: the times of the requests within the abuse window, and the token of a pending check. */
        final Map<String, ArrayDeque<Long>> requestTimes = new HashMap<>();
        final Map<String, String> flags = new HashMap<>();
        /** Keyed userId/courseId/cardId. */
        final Map<String, ModuleState> modules = new LinkedHashMap<>();
    }

    static State state(Store store) {
        return store.module("cors", () -> {
            JsonElement section = store.seed.get("cors");
            State st = new State();
            st.seed = section == null ? new Section() : StubServer.GSON.fromJson(section, Section.class);
            for (JsRelease r : st.seed.jsReleases) {
                st.bundles.put(r.module, new Bundle(r, zip(r.files)));
            }
            return st;
        });
    }

    static void register(Routes routes, Store store) {
        routes.service("app", "app.example")
                .post("/api/basic/check-update", req -> checkUpdate(store, req));
        Routes.Scope download = routes.service("download", DOWNLOAD_HOST);
        for (Bundle b : state(store).bundles.values()) {
            download.get(b.url.substring(("https://" + DOWNLOAD_HOST).length()), req -> new Routes.Raw(200, "application/zip", b.zip));
        }
        Release app = state(store).seed.appRelease;
        if (app != null) {
            download.get(URI.create(app.url).getPath(),
                    req -> new Routes.Raw(200, "application/vnd.android.package-archive", new byte[(int) app.size]));
        }
        Routes.Scope content = routes.service("contentapi", "contentapi.example");
        for (Store.Course course : store.courses) {
            content.get("/course/api/course/" + course.id, req -> course(store, req, course));
            for (Store.Unit unit : course.units) {
                for (Store.Card card : unit.cards) {
                    String path = "/api/mobile/user_module/" + course.id + "/" + card.id + "/";
                    content.post(path, req -> saveModule(store, req, course, card));
                    content.get(path, req -> module(store, req.user(), course, card));
                }
            }
        }
        routes.service("captcha", CAPTCHA_HOST)
                .get(CAPTCHA_PREFIX + "challenge", req -> challenge(routes, store, req));
        routes.service("speech", "speech.example")
                .any("/speech/proxy/sig", req -> signature(store, req));
        Routes.Scope reports = routes.service("reports", "reports.example");
        for (String kind : BEACONS) {
            reports.get("/error/" + kind + ".gif", req -> beacon(store, req, kind));
        }
        routes.service("content.learnapp", "content.learnapp.example")
                .get("/upcstatic/error/mobile_sock.gif", req -> beacon(store, req, "mobile_sock"));
    }

    // ---- app update

    private static Object checkUpdate(Store store, Request req) {
        String client = req.header("uni-client-ver");
        int clientVersion;
        try {
            clientVersion = Integer.parseInt(client == null ? "" : client.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.BAD_REQUEST, "缺少参数：uni-client-ver");
        }
        Release r = state(store).seed.appRelease;
        if (r == null || r.versionCode <= clientVersion) {
            return null;
        }
        return appUpdate(r);
    }

    /** The release in the layout of the uni-app-update header. */
    private static String appUpdate(Release r) {
        return r.versionCode + " " + r.force + " " + r.versionName + " "
                + URLEncoder.encode(r.url, StandardCharsets.UTF_8) + " " + r.size + " "
                + Base64.getEncoder().encodeToString(r.desc.getBytes(StandardCharsets.UTF_8));
    }

    // ---- anti-abuse check

    /** Issues a code for the flagged token and opens its image and answer routes. */
    private static Object challenge(Routes routes, Store store, Request req) {
        String token = req.query.get("t");
        if (token == null || token.isBlank()) {
            return raw(200, json("code", ApiError.BAD_REQUEST, "msg", "缺少参数：t"));
        }
        State st = state(store);
        Captcha c = new Captcha();
        c.id = Store.random(8);
        c.token = token;
        c.code = digits(Math.max(1, st.seed.captchaLength));
        c.expires = store.now() + CAPTCHA_LIFE;
        st.captchas.put(c.id, c);
        String path = CAPTCHA_PREFIX + c.id;
        routes.add("captcha", "GET", path, r -> new Routes.Raw(200, "image/png", png(c.code)));
        routes.add("captcha", "POST", path, r -> answer(store, c, r));
        return raw(200, json("code", 0, "path", path));
    }

    /** One try per code: the app fetches a new one after a wrong answer. */
    private static Object answer(Store store, Captcha c, Request req) {
        String answer = req.param("answer");
        if (answer == null || answer.isBlank()) {
            return raw(200, json("code", ApiError.BAD_REQUEST, "msg", "请输入验证码"));
        }
        if (c.used || store.now() > c.expires) {
            return raw(200, json("code", 1, "msg", "验证码已失效，请刷新"));
        }
        c.used = true;
        if (!c.code.equalsIgnoreCase(answer.trim())) {
            return raw(200, json("code", 1, "msg", "验证码错误"));
        }
        c.passed = true;
        state(store).flags.values().remove(c.token);
        return raw(200, json("code", 0, "msg", ""));
    }

    /** The code of an issued captcha, for tests; null when unknown. */
    public static String captchaCode(Store store, String path) {
        synchronized (store) {
            Captcha c = state(store).captchas.get(path.substring(path.lastIndexOf('/') + 1));
            return c == null ? null : c.code;
        }
    }

    /** The code of the captcha last issued for a check's token (null: for any), for tests and the host; null when none. */
    public static String lastCaptchaCode(Store store, String token) {
        synchronized (store) {
            String code = null;
            for (Captcha c : state(store).captchas.values()) {
                if (token == null || c.token.equals(token)) {
                    code = c.code;
                }
            }
            return code;
        }
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }

    /** 3x5 pixel digits, one row of three bits per line. */
    private static final int[][] FONT = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** The code drawn dark on light grey with some noise, as an 8-bit grey PNG. */
    static byte[] png(String code) {
        int scale = 6, margin = 7;
        int w = margin * 2 + code.length() * 4 * scale - scale;
        int h = margin * 2 + 5 * scale;
        byte[] raw = new byte[(w + 1) * h];
        for (int y = 0; y < h; y++) {
            raw[y * (w + 1)] = 0;
            for (int x = 0; x < w; x++) {
                raw[y * (w + 1) + 1 + x] = (byte) (RANDOM.nextInt(12) == 0 ? 150 : 225);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            int[] glyph = FONT[code.charAt(i) - '0'];
            int x0 = margin + i * 4 * scale, y0 = margin + RANDOM.nextInt(3) - 1;
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((glyph[row] >> (2 - col) & 1) == 0) {
                        continue;
                    }
                    for (int dy = 0; dy < scale; dy++) {
                        for (int dx = 0; dx < scale; dx++) {
                            int y = y0 + row * scale + dy, x = x0 + col * scale + dx;
                            if (y >= 0 && y < h) {
                                raw[y * (w + 1) + 1 + x] = 40;
                            }
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 0)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- speech signature

    private static Object signature(Store store, Request req) {
        String appId = req.need("applicationId");
        SpeechApp app = state(store).seed.speechApps.stream()
                .filter(a -> a.applicationId.equals(appId)).findFirst()
                .orElseThrow(() -> new ApiError(ApiError.NOT_FOUND, "应用不存在：" + appId));
        long timestamp = req.number("timestamp", store.now() / 1000);
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("applicationId", appId);
        rs.put("timestamp", String.valueOf(timestamp));
        rs.put("sig", sha1(app.applicationId + app.secretKey + timestamp));
        return rs;
    }

    static String sha1(String text) {
        return digest("SHA-1", text.getBytes(StandardCharsets.UTF_8));
    }

    static String digest(String algorithm, byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- error beacons

    private static Object beacon(Store store, Request req, String kind) {
        String code = req.query.get("code");
        if (code == null || !code.matches("-?\\d+")) {
            return new Routes.Raw(400, "text/plain;charset=utf-8", "bad beacon: code".getBytes(StandardCharsets.UTF_8));
        }
        Beacon b = new Beacon();
        b.kind = kind;
        b.code = code;
        b.openid = req.query.get("openid");
        b.uuid = req.query.get("uuid");
        b.source = req.query.get("source");
        b.os = req.query.get("os");
        b.url = req.query.get("url");
        b.msg = req.query.get("msg");
        b.client = req.query.get("client");
        b.time = store.now();
        state(store).beacons.add(b);
        return new Routes.Raw(200, "image/gif", GIF_1X1);
    }

    /** The beacons kept so far, oldest first, for tests. */
    public static List<Beacon> beacons(Store store) {
        synchronized (store) {
            return List.copyOf(state(store).beacons);
        }
    }

    // ---- content API

    /** The course's units and cards, for a learner of a school the course is open to. */
    private static Object course(Store store, Request req, Store.Course course) {
        Store.User u = req.user();
        if (!course.schIds.contains(u.schId)) {
            throw new ApiError(ApiError.FORBIDDEN, "本校未开通该课程");
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("id", course.id);
        rs.put("name", course.name);
        rs.put("units", course.units);
        return rs;
    }

    /**
     * Keeps the learner's state of the card. base is the commit the page started from: when the
     * kept state has moved on since, the save is refused unless force is set.
     */
    private static Object saveModule(Store store, Request req, Store.Course course, Store.Card card) {
        Store.User u = req.user();
        JsonElement state = req.json().get("state");
        if (state == null || !state.isJsonObject()) {
            throw new ApiError(ApiError.BAD_REQUEST, "缺少参数：state");
        }
        String key = u.id + "/" + course.id + "/" + card.id;
        ModuleState old = state(store).modules.get(key);
        String base = req.param("base");
        if (old != null && !old.commit.equals(base) && !"true".equals(req.param("force"))) {
            throw new ApiError(ApiError.BAD_REQUEST, "学习记录已在其他设备更新，请刷新后重试");
        }
        ModuleState m = new ModuleState();
        m.userId = u.id;
        m.courseId = course.id;
        m.cardId = card.id;
        m.state = state;
        m.time = store.now();
        m.commit = String.valueOf(m.time) + Store.random(2);
        state(store).modules.put(key, m);
        return Map.of("commit", m.commit);
    }

    private static Object module(Store store, Store.User u, Store.Course course, Store.Card card) {
        ModuleState m = state(store).modules.get(u.id + "/" + course.id + "/" + card.id);
        if (m == null) {
            throw new ApiError(ApiError.NOT_FOUND, "暂无学习记录");
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("commit", m.commit);
        rs.put("state", m.state);
        return rs;
    }

    /** The learner's kept state of a card, for tests; null when none. */
    public static ModuleState moduleState(Store store, String userId, String courseId, String cardId) {
        synchronized (store) {
            return state(store).modules.get(userId + "/" + courseId + "/" + cardId);
        }
    }

    // ---- headers of every answer

    /**
     * The headers the real server adds to an answer. A user who sent more than abuseCheck.requests
     * requests within abuseCheck.seconds is flagged until a captcha issued for the flag's token is
     * passed; meanwhile every answer to the user carries x-uni-cap-t (the token) and x-uni-cap-u
     * (the challenge address). A client whose uni-client-ver is older than appRelease is offered it
     * in uni-app-update; one whose uni-js-ver reports an older version of a module with a release
     * in uni-js-update-{module} ("version force size md5 url1 url2 base64Desc").
     */
    static void responseHeaders(Store store, Request req, Headers out) {
        State st = state(store);
        Store.User u = req.userOrNull();
        if (u != null && !"captcha".equals(req.service)) {
            String token = flag(store, st, u);
            if (token != null) {
                out.set("x-uni-cap-t", token);
                out.set("x-uni-cap-u", "http://" + CAPTCHA_HOST + CAPTCHA_PREFIX + "challenge?t=" + token);
            }
        }
        Release r = st.seed.appRelease;
        long client = version(req.header("uni-client-ver"));
        if (r != null && client > 0 && client < r.versionCode) {
            out.set("uni-app-update", appUpdate(r));
        }
        String js = req.header("uni-js-ver");
        String[] versions = js == null ? new String[0] : js.trim().split(" ");
        for (int i = 0; i < JS_MODULES.length && i < versions.length; i++) {
            Bundle b = st.bundles.get(JS_MODULES[i]);
            long have = version(versions[i]);
            if (b != null && have > 0 && have < b.release.version) {
                String url = URLEncoder.encode(b.url, StandardCharsets.UTF_8);
                out.set("uni-js-update-" + JS_MODULES[i], b.release.version + " " + b.release.force + " "
                        + b.zip.length + " " + b.md5 + " " + url + " " + url + " "
                        + Base64.getEncoder().encodeToString(b.release.desc.getBytes(StandardCharsets.UTF_8)));
            }
        }
    }

    /** Counts the request; the token of the user's pending check, or null. */
    private static String flag(Store store, State st, Store.User u) {
        AbuseCheck rule = st.seed.abuseCheck;
        String token = st.flags.get(u.id);
        if (rule == null || token != null) {
            return token;
        }
        long now = store.now();
        ArrayDeque<Long> times = st.requestTimes.computeIfAbsent(u.id, k -> new ArrayDeque<>());
        times.addLast(now);
        while (!times.isEmpty() && times.peekFirst() <= now - rule.seconds * 1000L) {
            times.removeFirst();
        }
        if (times.size() <= rule.requests) {
            return null;
        }
        times.clear();
        token = Store.random(12);
        st.flags.put(u.id, token);
        return token;
    }

    private static long version(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The files as a zip, with fixed entry times so that the same files give the same bytes. */
    private static byte[] zip(Map<String, String> files) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> f : files.entrySet()) {
                ZipEntry e = new ZipEntry(f.getKey());
                e.setTime(0);
                zip.putNextEntry(e);
                zip.write(f.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    // ---- helpers

    private static JsonObject json(String k1, int v1, String k2, String v2) {
        JsonObject o = new JsonObject();
        o.addProperty(k1, v1);
        o.addProperty(k2, v2);
        return o;
    }

    private static Routes.Raw raw(int status, JsonObject body) {
        return new Routes.Raw(status, "application/json;charset=utf-8", StubServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
