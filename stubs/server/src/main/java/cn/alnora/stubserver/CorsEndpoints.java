// Part of the stand-in backend server: the study player's own endpoints (module "cors": app update check, anti-abuse check, speech signature, error beacons).
package cn.alnora.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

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
 * <li>reports.example GET /error/mobile_{clio,chivox,tencenttai}.gif: keeps the error beacon
 * (code, openid, uuid, source, os, url) and answers a 1x1 GIF.</li>
 * </ul>
 */
final class CorsEndpoints {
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

    static final class Section {
        Release appRelease;
        List<SpeechApp> speechApps = new ArrayList<>();
        int captchaLength = 4;
    }

    /** An issued anti-abuse code. */
    static final class Captcha {
        String id, token, code;
        long expires;
        boolean used, passed;
    }

    /** A kept error beacon. */
    static final class Beacon {
        String kind, code, openid, uuid, source, os, url;
        long time;
    }

    static final class State {
        Section seed;
        final Map<String, Captcha> captchas = new LinkedHashMap<>();
        final List<Beacon> beacons = new ArrayList<>();
    }

    static State state(Store store) {
        return store.module("cors", () -> {
            JsonElement section = store.seed.get("cors");
            State st = new State();
            st.seed = section == null ? new Section() : StubServer.GSON.fromJson(section, Section.class);
            return st;
        });
    }

    static void register(Routes routes, Store store) {
        routes.service("app", "app.example")
                .post("/api/basic/check-update", req -> checkUpdate(store, req));
        routes.service("captcha", CAPTCHA_HOST)
                .get(CAPTCHA_PREFIX + "challenge", req -> challenge(routes, store, req));
        routes.service("speech", "speech.example")
                .any("/speech/proxy/sig", req -> signature(store, req));
        Routes.Scope reports = routes.service("reports", "reports.example");
        for (String kind : BEACONS) {
            reports.get("/error/" + kind + ".gif", req -> beacon(store, req, kind));
        }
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
        return raw(200, json("code", 0, "msg", ""));
    }

    /** The code of an issued captcha, for tests; null when unknown. */
    static String captchaCode(Store store, String path) {
        Captcha c = state(store).captchas.get(path.substring(path.lastIndexOf('/') + 1));
        return c == null ? null : c.code;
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
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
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
        b.time = store.now();
        state(store).beacons.add(b);
        return new Routes.Raw(200, "image/gif", GIF_1X1);
    }

    /** The beacons kept so far, oldest first, for tests. */
    static List<Beacon> beacons(Store store) {
        return List.copyOf(state(store).beacons);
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
