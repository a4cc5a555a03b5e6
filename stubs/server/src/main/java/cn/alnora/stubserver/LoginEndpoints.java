// Part of the stand-in backend server: the log-in module's endpoints (SSO captcha, codes, register, password/phone/e-mail updates; schools, grades, binding a school).
package cn.alnora.stubserver;

import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * What the log-in screens need beyond the SSO log-in itself, kept in the "login" section of
 * data.json (the Geetest id, after how many failed log-ins an image captcha and then the slider
 * are asked for, how long codes live) and in this module's state:
 * <ul>
 * <li>the verification: a Geetest challenge per request of the code types, checked once against the
 * token the Geetest stand-in (com.geetest.stub.GeetestSliderDialog) makes for it; image captchas
 * (a PNG of four digits and its key encodeCaptha), each checked once;</li>
 * <li>codes sent by SMS or e-mail (kept in an outbox) for a purpose: 1 register, 2 prove an existing
 * account (reset the password, log off), 3 bind a new phone or e-mail; a code needs a passed
 * verification first and is used up when it matches;</li>
 * <li>failed log-ins per account, which make {@link #checkLogin} ask for an image captcha (1502,
 * wrong: 1504) and later the slider (1506).</li>
 * </ul>
 */
public final class LoginEndpoints {
    static final int NEED_IMAGE_CAPTCHA = 1502;
    static final int CODE_WRONG = 1503;
    static final int IMAGE_CAPTCHA_WRONG = 1504;
    static final int NEED_SLIDER = 1506;
    static final String PURPOSE_REGISTER = "1";
    static final String PURPOSE_ACCOUNT = "2";
    static final String PURPOSE_BIND = "3";

    private static final String MOBILE = "^1[3-9]\\d{9}$";
    private static final String EMAIL = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$";
    private static final String PASSWORD = "^(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7E]{6,20}$";
    private static final String NICKNAME = "^[\\u4e00-\\u9fa5A-Za-z0-9_]{1,16}$";
    private static final String BINDING_NUMBER = "^[A-Za-z0-9]{1,32}$";
    private static final SecureRandom RANDOM = new SecureRandom();

    private LoginEndpoints() {
    }

    /** The "login" section of data.json. */
    static final class Section {
        String geetestId = "gt-stub";
        int imageCaptchaAfterFailures = 3;
        int sliderAfterFailures = 5;
        int codeLifeMinutes = 10;
        int codeResendSeconds = 60;
    }

    static final class Captcha {
        final String answer;
        final long expires;

        Captcha(String answer, long expires) {
            this.answer = answer;
            this.expires = expires;
        }
    }

    static final class Code {
        final String code;
        final long expires, sent;
        int misses;

        Code(String code, long expires, long sent) {
            this.code = code;
            this.expires = expires;
            this.sent = sent;
        }
    }

    /** A code as sent: to a phone (sms) or an e-mail address (email). */
    static final class Message {
        final String to, channel, purpose, code, text;
        final long time;

        Message(String to, String channel, String purpose, String code, String text, long time) {
            this.to = to;
            this.channel = channel;
            this.purpose = purpose;
            this.code = code;
            this.text = text;
            this.time = time;
        }
    }

    static final class State {
        Section seed;
        final Map<String, Long> challenges = new HashMap<>();
        final Map<String, Captcha> captchas = new HashMap<>();
        final Map<String, Code> codes = new HashMap<>();
        final List<Message> outbox = new ArrayList<>();
        final Map<String, Integer> failures = new HashMap<>();
        String lastCaptcha;
    }

    static void register(Routes routes, Store store) {
        routes.service("sso", "sso.vendor.example", "sso.learnapp.example")
                .get("/sso/5.0/sso/register", req -> codeType(store))
                .post("/sso/4.0/sso/image_captcha", req -> imageCaptcha(store))
                .post("/sso/4.0/sso/send_code", req -> sendNewAccountCode(store, req))
                .post("/sso/1.0/sso/update_password_phone_code", req -> sendAccountCode(store, req, false))
                .post("/sso/1.0/sso/update_password_email_code", req -> sendAccountCode(store, req, true))
                .post("/sso/3.0/sso/register", req -> registerUser(store, req))
                .post("/sso/1.0/sso/update_password", req -> updatePassword(store, req))
                .post("/sso/1.0/sso/update_mobile", req -> updateMobile(store, req))
                .post("/sso/1.0/sso/update_email", req -> updateEmail(store, req));
        routes.service("app", "app.example")
                .get("/apiv2/app/common/getAllSchool", req -> allSchools(store))
                .post("/apiv2/app/api/basic/grades", req -> gradeIds(store))
                .post("/apiv2/app/common/bindSsoToUser", req -> bindSchool(store, req));
    }

    static State state(Store store) {
        return store.module("login", () -> {
            State st = new State();
            JsonElement section = store.seed.get("login");
            st.seed = section == null ? new Section() : StubServer.GSON.fromJson(section, Section.class);
            return st;
        });
    }

    // ---- for the SSO log-in and for tests

    /**
     * Before the password of a log-in is checked: after sliderAfterFailures failed log-ins of the
     * account a passed slider must come along (else 1506), after imageCaptchaAfterFailures an image
     * captcha (else 1502, wrong 1504). Verification fields that come along are checked anyway.
     */
    static void checkLogin(Store store, Request req, String accountKey) {
        State st = state(store);
        int failed = st.failures.getOrDefault(accountKey, 0);
        if (has(req, "challenge") || has(req, "validate") || has(req, "seccode")) {
            checkSlider(store, st, req);
        } else if (failed >= st.seed.sliderAfterFailures) {
            throw new ApiError(NEED_SLIDER, "请完成滑动验证");
        } else if (has(req, "captchaCode") || has(req, "encodeCaptha")) {
            checkImage(store, st, req);
        } else if (failed >= st.seed.imageCaptchaAfterFailures) {
            throw new ApiError(NEED_IMAGE_CAPTCHA, "请输入图形验证码");
        }
    }

    /** The user of a log-in name: a username or phone, else an e-mail address. */
    static Store.User userOfLogin(Store store, String login) {
        Store.User u = store.userByLogin(login);
        return u != null || !login.matches(EMAIL) ? u : userByPhoneOrEmail(store, login);
    }

    /** Counts a failed log-in of the account (its user id, or the name typed when there is no such user). */
    static void loginFailed(Store store, String accountKey) {
        state(store).failures.merge(accountKey, 1, Integer::sum);
    }

    static void loginSucceeded(Store store, String accountKey) {
        state(store).failures.remove(accountKey);
    }

    /**
     * Uses up the code last sent to the account for the purpose when it matches; else error 1503.
     * For other modules' endpoints that take a code (e.g. log-off: purpose 2).
     */
    public static void checkCode(Store store, String purpose, String account, String code) {
        State st = state(store);
        String key = purpose + "|" + account;
        Code c = st.codes.get(key);
        if (c == null || c.expires <= store.now()) {
            st.codes.remove(key);
            throw new ApiError(CODE_WRONG, "验证码已失效，请重新获取");
        }
        if (code == null || !c.code.equals(code.trim())) {
            if (++c.misses >= 5) {
                st.codes.remove(key);
            }
            throw new ApiError(CODE_WRONG, "验证码错误");
        }
        st.codes.remove(key);
    }

    /** For tests and the host: the last code sent to the account (phone or e-mail; null: to any), or null. */
    public static String lastCode(Store store, String account) {
        List<Message> outbox = state(store).outbox;
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (account == null || outbox.get(i).to.equals(account)) {
                return outbox.get(i).code;
            }
        }
        return null;
    }

    /** For tests: the digits an image captcha shows, or null once used or unknown. */
    public static String captchaAnswer(Store store, String encodeCaptha) {
        Captcha c = state(store).captchas.get(encodeCaptha);
        return c == null ? null : c.answer;
    }

    /** For the host: the digits of the image captcha issued last, or null once used. */
    public static String lastCaptchaAnswer(Store store) {
        return captchaAnswer(store, state(store).lastCaptcha);
    }

    // ---- verification

    /** GET code types: a new Geetest challenge for the slider (GetCodeTypeResult). */
    private static Object codeType(Store store) {
        State st = state(store);
        String challenge = Store.random(16);
        st.challenges.put(challenge, store.now() + st.seed.codeLifeMinutes * 60_000L);
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("challenge", challenge);
        rs.put("gt", st.seed.geetestId);
        rs.put("new_captcha", true);
        rs.put("success", 1);
        rs.put("links", List.of());
        return rs;
    }

    /** A new image captcha: four digits as a base64 PNG and the key to send back as encodeCaptha. */
    private static Object imageCaptcha(Store store) {
        State st = state(store);
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            answer.append(RANDOM.nextInt(10));
        }
        String key = "IMG-" + Store.random(12);
        st.captchas.put(key, new Captcha(answer.toString(), store.now() + st.seed.codeLifeMinutes * 60_000L));
        st.lastCaptcha = key;
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("type", "UNTERM_IMAGE");
        rs.put("image", Base64.getEncoder().encodeToString(CaptchaImage.png(answer.toString())));
        rs.put("encodeCaptha", key);
        return rs;
    }

    /** A passed slider or a right image captcha must come along; each is good for one request. */
    private static void checkHuman(Store store, State st, Request req) {
        if (has(req, "challenge") || has(req, "validate") || has(req, "seccode")) {
            checkSlider(store, st, req);
        } else if (has(req, "captchaCode") || has(req, "encodeCaptha")) {
            checkImage(store, st, req);
        } else {
            throw new ApiError(NEED_IMAGE_CAPTCHA, "请先完成安全验证");
        }
    }

    /**
     * The challenge must be one this server issued and not used yet; validate must be the token the
     * Geetest stand-in gives for it (SHA-256 of "gt|challenge", 32 hex digits), seccode validate + "|jordan".
     */
    private static void checkSlider(Store store, State st, Request req) {
        String challenge = req.param("challenge");
        Long expires = challenge == null ? null : st.challenges.remove(challenge);
        if (expires == null || expires <= store.now()) {
            throw new ApiError(NEED_SLIDER, "滑动验证已失效，请重新验证");
        }
        String validate = Store.sha256(st.seed.geetestId + "|" + challenge).substring(0, 32);
        if (!validate.equals(req.param("validate")) || !(validate + "|jordan").equals(req.param("seccode"))) {
            throw new ApiError(NEED_SLIDER, "滑动验证未通过，请重新验证");
        }
    }

    private static void checkImage(Store store, State st, Request req) {
        String key = req.param("encodeCaptha");
        Captcha c = key == null ? null : st.captchas.remove(key);
        if (c == null || c.expires <= store.now()) {
            throw new ApiError(IMAGE_CAPTCHA_WRONG, "图形验证码已失效，请刷新后重试");
        }
        String typed = req.param("captchaCode");
        if (typed == null || !c.answer.equalsIgnoreCase(typed.trim())) {
            throw new ApiError(IMAGE_CAPTCHA_WRONG, "图形验证码错误");
        }
    }

    // ---- codes

    /** Code for a phone (register, bind) or e-mail (bind) no account has yet. */
    private static Object sendNewAccountCode(Store store, Request req) {
        String purpose = req.need("codeType");
        String account = req.need("account").trim();
        if (PURPOSE_REGISTER.equals(purpose)) {
            if (!account.matches(MOBILE)) {
                throw new ApiError(ApiError.BAD_REQUEST, "请输入正确的手机号");
            }
        } else if (PURPOSE_BIND.equals(purpose)) {
            if (!account.matches(MOBILE) && !account.matches(EMAIL)) {
                throw new ApiError(ApiError.BAD_REQUEST, "请输入正确的手机号或邮箱");
            }
        } else {
            throw new ApiError(ApiError.BAD_REQUEST, "验证码类型错误");
        }
        if (userByPhoneOrEmail(store, account) != null || store.userByLogin(account) != null) {
            throw new ApiError(ApiError.BAD_REQUEST, account.matches(EMAIL) ? "该邮箱已被绑定" : "该手机号已注册");
        }
        return issueCode(store, req, purpose, account);
    }

    /** Code proving an existing account: to its phone, or to its e-mail address. */
    private static Object sendAccountCode(Store store, Request req, boolean email) {
        String account = req.need("account").trim();
        if (!account.matches(email ? EMAIL : MOBILE)) {
            throw new ApiError(ApiError.BAD_REQUEST, email ? "请输入正确的邮箱" : "请输入正确的手机号");
        }
        if (userByPhoneOrEmail(store, account) == null) {
            throw new ApiError(ApiError.NOT_FOUND, email ? "该邮箱未绑定账号" : "该手机号未注册");
        }
        return issueCode(store, req, PURPOSE_ACCOUNT, account);
    }

    /** After the resend wait and a passed verification: a new six-digit code, sent to the outbox. */
    private static Object issueCode(Store store, Request req, String purpose, String account) {
        State st = state(store);
        String key = purpose + "|" + account;
        Code last = st.codes.get(key);
        long now = store.now();
        if (last != null && now - last.sent < st.seed.codeResendSeconds * 1000L) {
            throw new ApiError(ApiError.BAD_REQUEST, "验证码已发送，请稍后再试");
        }
        checkHuman(store, st, req);
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        st.codes.put(key, new Code(code, now + st.seed.codeLifeMinutes * 60_000L, now));
        boolean email = account.matches(EMAIL);
        String text = "【utalk】您的验证码是" + code + "，" + st.seed.codeLifeMinutes + "分钟内有效。";
        // No SMS or e-mail is actually sent by this stub: the code is only kept in the outbox,
        // where lastCode reads it, and printed to standard output.
        st.outbox.add(new Message(account, email ? "email" : "sms", purpose, code, text, now));
        System.out.println("[stub " + (email ? "email" : "sms") + "] " + account + ": " + text);
        return email ? "验证码已发送至邮箱" : "验证码已发送至手机";
    }

    // ---- accounts

    /**
     * Body {username, password, nickname, phone, code, linkType, source}: a new account for the
     * phone with the register code sent to it; logged in at once (TicketInfo), with no school yet.
     */
    private static Object registerUser(Store store, Request req) {
        String phone = req.need("phone").trim();
        String password = req.need("password");
        String nickname = req.need("nickname").trim();
        req.need("source");
        if (!phone.matches(MOBILE)) {
            throw new ApiError(ApiError.BAD_REQUEST, "请输入正确的手机号");
        }
        if (!nickname.matches(NICKNAME)) {
            throw new ApiError(ApiError.BAD_REQUEST, "昵称为1-16位中文、字母、数字或下划线");
        }
        if (!password.matches(PASSWORD)) {
            throw new ApiError(ApiError.BAD_REQUEST, "密码为6-20位，需同时包含字母和数字");
        }
        if (userByPhoneOrEmail(store, phone) != null || store.userByLogin(phone) != null) {
            throw new ApiError(ApiError.BAD_REQUEST, "该手机号已注册");
        }
        checkCode(store, PURPOSE_REGISTER, phone, req.param("code"));
        Store.User u = new Store.User();
        u.id = nextUserId(store);
        String username = req.param("username");
        u.username = username == null || username.isBlank() ? phone : username.trim();
        u.phone = phone;
        u.nickname = nickname;
        u.password = password;
        u.ssoId = "u-" + Store.random(6);
        store.users.add(u);
        return SsoService.ticketInfo(u, store.openSession(u));
    }

    /**
     * Either a logged-in change {ticket, oldPassword, password, confirmPassword} or a reset with a
     * code sent to the account's phone or e-mail {account, code, password}.
     */
    private static Object updatePassword(Store store, Request req) {
        String password = req.need("password");
        if (!password.matches(PASSWORD)) {
            throw new ApiError(ApiError.BAD_REQUEST, "密码为6-20位，需同时包含字母和数字");
        }
        Store.User u;
        if (has(req, "ticket")) {
            u = userOfTicket(store, req);
            if (!u.password.equals(req.param("oldPassword"))) {
                throw new ApiError(ApiError.BAD_REQUEST, "原密码错误");
            }
            String confirm = req.param("confirmPassword");
            if (confirm != null && !confirm.equals(password)) {
                throw new ApiError(ApiError.BAD_REQUEST, "两次输入的新密码不一致");
            }
        } else {
            String account = req.need("account").trim();
            u = userByPhoneOrEmail(store, account);
            if (u == null) {
                throw new ApiError(ApiError.NOT_FOUND, "账号不存在");
            }
            checkCode(store, PURPOSE_ACCOUNT, account, req.param("code"));
        }
        u.password = password;
        loginSucceeded(store, u.id);
        return "密码修改成功";
    }

    /** {ticket, mobile, code, password}: the user's phone becomes the new one the bind code went to. */
    private static Object updateMobile(Store store, Request req) {
        Store.User u = userOfTicket(store, req);
        String mobile = req.need("mobile").trim();
        if (!mobile.matches(MOBILE)) {
            throw new ApiError(ApiError.BAD_REQUEST, "请输入正确的手机号");
        }
        checkBinding(store, req, u, mobile);
        u.phone = mobile;
        return "手机号绑定成功";
    }

    /** {ticket, email, code, password}: the user's e-mail becomes the new one the bind code went to. */
    private static Object updateEmail(Store store, Request req) {
        Store.User u = userOfTicket(store, req);
        String email = req.need("email").trim();
        if (!email.matches(EMAIL)) {
            throw new ApiError(ApiError.BAD_REQUEST, "请输入正确的邮箱");
        }
        checkBinding(store, req, u, email);
        u.email = email;
        return "邮箱绑定成功";
    }

    private static void checkBinding(Store store, Request req, Store.User u, String account) {
        if (!u.password.equals(req.param("password"))) {
            throw new ApiError(ApiError.BAD_REQUEST, "密码错误");
        }
        Store.User other = userByPhoneOrEmail(store, account);
        if (other != null && other != u) {
            throw new ApiError(ApiError.BAD_REQUEST, "该账号已被其他用户绑定");
        }
        checkCode(store, PURPOSE_BIND, account, req.param("code"));
    }

    // ---- schools

    /** Every school (SchoolInfo): id, name, useMode, mode, status; the open ones (status 0) listed in openedIdList. */
    private static Object allSchools(Store store) {
        List<Map<String, Object>> all = new ArrayList<>();
        List<Long> opened = new ArrayList<>();
        for (Store.School s : store.schools) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", Long.parseLong(s.id));
            o.put("name", s.name);
            o.put("useMode", s.useMode);
            o.put("mode", s.schMgtMode);
            o.put("status", s.status);
            all.add(o);
            if (s.status == 0) {
                opened.add(Long.parseLong(s.id));
            }
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("allSchool", all);
        rs.put("openedIdList", opened);
        return rs;
    }

    /** The grade ids as numbers. */
    private static Object gradeIds(Store store) {
        List<Integer> ids = new ArrayList<>();
        for (Store.Grade g : store.grades) {
            ids.add(Integer.parseInt(g.id));
        }
        return ids;
    }

    /**
     * Body {appSchId, name, code, roleType}: binds the logged-in user, who has no school yet, to an
     * open school as a student (0) or teacher (1) with a real name and a number unique in the school
     * for that role. Answers the user's UserInfo.
     */
    private static Object bindSchool(Store store, Request req) {
        Store.User u = req.user();
        if (u.schId != null && !u.schId.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "该账号已绑定学校");
        }
        Store.School school = store.school(req.need("appSchId"));
        if (school == null) {
            throw new ApiError(ApiError.NOT_FOUND, "学校不存在");
        }
        if (school.status != 0) {
            throw new ApiError(ApiError.BAD_REQUEST, "该学校暂未开通");
        }
        String name = req.need("name").trim();
        String code = req.need("code").trim();
        int roleType = (int) req.number("roleType", 0);
        if (roleType != 0 && roleType != 1) {
            throw new ApiError(ApiError.BAD_REQUEST, "身份类型错误");
        }
        if (!code.matches(BINDING_NUMBER)) {
            throw new ApiError(ApiError.BAD_REQUEST, "学号或工号为1-32位字母或数字");
        }
        for (Store.User other : store.users) {
            if (other != u && school.id.equals(other.schId) && other.roleType == roleType && code.equals(other.code)) {
                throw new ApiError(ApiError.BAD_REQUEST, roleType == 0 ? "该学号已被绑定" : "该工号已被绑定");
            }
        }
        u.schId = school.id;
        u.name = name;
        u.code = code;
        u.roleType = roleType;
        return store.userInfo(u, req.ticket);
    }

    // ---- helpers

    private static boolean has(Request req, String name) {
        String v = req.param(name);
        return v != null && !v.isBlank();
    }

    private static Store.User userOfTicket(Store store, Request req) {
        String ticket = req.param("ticket");
        Store.User u = ticket == null ? null : store.userByTicket(ticket);
        if (u == null) {
            throw new ApiError(ApiError.TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return u;
    }

    private static Store.User userByPhoneOrEmail(Store store, String account) {
        for (Store.User u : store.users) {
            if (account.equals(u.phone) || account.equalsIgnoreCase(String.valueOf(u.email))) {
                return u;
            }
        }
        return null;
    }

    private static String nextUserId(Store store) {
        long max = 10000;
        for (Store.User u : store.users) {
            try {
                max = Math.max(max, Long.parseLong(u.id));
            } catch (NumberFormatException ignored) {
                // ids that are not numbers take no part
            }
        }
        return String.valueOf(max + 1);
    }

    /** A captcha picture: the digits in a 5×7 dot font, scaled and jittered, over noise; RGB PNG. */
    static final class CaptchaImage {
        private static final int[][] FONT = {
                {0x0E, 0x11, 0x13, 0x15, 0x19, 0x11, 0x0E}, {0x04, 0x0C, 0x04, 0x04, 0x04, 0x04, 0x0E},
                {0x0E, 0x11, 0x01, 0x02, 0x04, 0x08, 0x1F}, {0x1F, 0x02, 0x04, 0x02, 0x01, 0x11, 0x0E},
                {0x02, 0x06, 0x0A, 0x12, 0x1F, 0x02, 0x02}, {0x1F, 0x10, 0x1E, 0x01, 0x01, 0x11, 0x0E},
                {0x06, 0x08, 0x10, 0x1E, 0x11, 0x11, 0x0E}, {0x1F, 0x01, 0x02, 0x04, 0x08, 0x08, 0x08},
                {0x0E, 0x11, 0x11, 0x0E, 0x11, 0x11, 0x0E}, {0x0E, 0x11, 0x11, 0x0F, 0x01, 0x02, 0x0C}};
        private static final int SCALE = 4, W = 132, H = 44;

        private CaptchaImage() {
        }

        static byte[] png(String digits) {
            int[] px = new int[W * H];
            java.util.Arrays.fill(px, 0xF2F0FA);
            for (int i = 0; i < 60; i++) {
                px[RANDOM.nextInt(W * H)] = 0xB0A8D8;
            }
            for (int d = 0; d < digits.length(); d++) {
                int[] glyph = FONT[digits.charAt(d) - '0'];
                int x0 = 14 + d * 30, y0 = 4 + RANDOM.nextInt(8);
                int color = d % 2 == 0 ? 0x3A2A8C : 0x6A4CE0;
                for (int row = 0; row < 7; row++) {
                    for (int col = 0; col < 5; col++) {
                        if ((glyph[row] >> (4 - col) & 1) == 0) {
                            continue;
                        }
                        for (int dy = 0; dy < SCALE; dy++) {
                            for (int dx = 0; dx < SCALE; dx++) {
                                int x = x0 + col * SCALE + dx, y = y0 + row * SCALE + dy;
                                if (x < W && y < H) {
                                    px[y * W + x] = color;
                                }
                            }
                        }
                    }
                }
            }
            int y = RANDOM.nextInt(H);
            for (int x = 0; x < W; x++) {
                y = Math.max(0, Math.min(H - 1, y + RANDOM.nextInt(3) - 1));
                px[y * W + x] = 0x9A8AD0;
            }
            return encode(px);
        }

        private static byte[] encode(int[] px) {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < H; y++) {
                    z.write(0);
                    for (int x = 0; x < W; x++) {
                        int p = px[y * W + x];
                        z.write(p >> 16 & 0xFF);
                        z.write(p >> 8 & 0xFF);
                        z.write(p & 0xFF);
                    }
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(W).putInt(H).put((byte) 8).put((byte) 2)
                    .put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        }

        private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
            byte[] t = type.getBytes(StandardCharsets.US_ASCII);
            CRC32 crc = new CRC32();
            crc.update(t);
            crc.update(data);
            out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
            out.writeBytes(t);
            out.writeBytes(data);
            out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
        }
    }
}
