// Part of the stand-in backend server: the "my" module (personal centre, profile, classes, term scores, feedback) and the Qiniu upload stand-in.
package cn.alnora.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The personal centre on the base service (app.example: profile read and edit by role, SSO info,
 * feedback, account cancellation, the Qiniu upload token, legacy class calls) and on api.example/tm
 * (classes: list, detail, join by code, leave, self-join/self-quit settings; term scores; study
 * card expiry), plus the Qiniu stand-in: upload.qiniu.example takes a multipart upload (token, key,
 * file) and keeps the file in memory, cdn.qiniu.example serves it at "/" + key.
 * <p>
 * Class membership is the store's (Clazz.studentIds/teacherIds). The "my" section of data.json
 * adds per class its self-join/self-quit settings (0 = allowed) and the members' join days, and the
 * school terms ({id, schIds, termNo, startDay, endDay}). A term score is the student's score in
 * the class over the term by the term report's template; classCourseId is the class id, for an
 * ended term "termId_classId", so that the term report covers that term.
 */
public final class MyEndpoints {
    private MyEndpoints() {
    }

    /** A stand-in upload host and the download domain of what it stores. */
    static final String UPLOAD_HOST = "upload.qiniu.example";
    static final String CDN_HOST = "cdn.qiniu.example";
    static final String CDN_DOMAIN = "https://" + CDN_HOST;
    static final long TOKEN_LIFE = 3600 * 1000L;
    /** The app's JoinClassViewModel shows the "wrong class code" dialog for this code. */
    static final int CLASS_CODE_ERROR = 4001;
    /** The app's BaseObserver.STATUS_USER_HAVE_JOINED_BEFORE. */
    static final int ALREADY_JOINED = 2035;
    static final int NOT_ALLOWED = 1405;
    static final int CONFLICT = 1409;

    private static final Pattern NICKNAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]{1,16}$");
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern KEY = Pattern.compile("^[A-Za-z0-9_][A-Za-z0-9_./-]{0,199}$");

    static final class Setting {
        int allowJoin, allowQuit;
        long updateTime;
    }

    static final class Term {
        String id;
        List<String> schIds = new ArrayList<>();
        int termNo, startDay, endDay;
        long startTime, endTime;
    }

    static final class UpTokenGrant {
        String userId;
        long expires;
    }

    static final class StoredFile {
        String key, userId, contentType;
        byte[] bytes;
    }

    static final class Feedback {
        String id, userId, content, contact;
        List<String> images;
        long time;
    }

    /** The "my" section of data.json. */
    static final class Section {
        Map<String, Setting> classSettings = new HashMap<>();
        /** classId -> userId -> join day (offset from today). */
        Map<String, Map<String, Integer>> joinDays = new HashMap<>();
        List<Term> terms = new ArrayList<>();
    }

    static final class State {
        final Map<String, Setting> settings = new HashMap<>();
        /** "classId:userId" -> join time. */
        final Map<String, Long> joinTimes = new HashMap<>();
        final List<Term> terms = new ArrayList<>();
        final Map<String, UpTokenGrant> upTokens = new HashMap<>();
        final Map<String, StoredFile> files = new LinkedHashMap<>();
        final List<Feedback> feedbacks = new ArrayList<>();
    }

    static State state(Store store) {
        return store.module("my", () -> {
            JsonElement section = store.seed.get("my");
            Section seed = section == null ? new Section() : StubServer.GSON.fromJson(section, Section.class);
            State st = new State();
            seed.classSettings.forEach((classId, s) -> {
                s.updateTime = store.dayStart(-30);
                st.settings.put(classId, s);
            });
            seed.joinDays.forEach((classId, members) -> members.forEach((userId, day) ->
                    st.joinTimes.put(classId + ":" + userId, store.dayStart(day) + Store.DAY / 2)));
            for (Term t : seed.terms) {
                t.startTime = store.dayStart(t.startDay);
                t.endTime = store.dayStart(t.endDay + 1) - 1;
                st.terms.add(t);
            }
            return st;
        });
    }

    /** For tests: a class's self-join and self-quit settings, {allowJoin, allowQuit} (0 = allowed). */
    public static int[] classSetting(Store store, String classId) {
        Setting s = state(store).settings.get(classId);
        return s == null ? null : new int[]{s.allowJoin, s.allowQuit};
    }

    /** For tests: the feedback a user sent, oldest first: {content, contact, images (file keys)}. */
    public static List<Map<String, Object>> feedbacks(Store store, String userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Feedback f : state(store).feedbacks) {
            if (f.userId.equals(userId)) {
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("content", f.content);
                o.put("contact", f.contact);
                o.put("images", f.images);
                out.add(o);
            }
        }
        return out;
    }

    static void register(Routes routes, Store store) {
        routes.service("app", "app.example")
                .get("/apiv2/app/common/getSsoInfo", req -> ssoInfo(req.user()))
                .get("/apiv2/app/student/info/getStudentSimpleInfo", req -> simpleInfo(AppService.role(req, false)))
                .get("/apiv2/app/teacher/getTeacherSimpleInfo", req -> simpleInfo(AppService.role(req, true)))
                .get("/apiv2/app/student/info/getStudentEditInfo", req -> editInfo(store, AppService.role(req, false)))
                .get("/apiv2/app/teacher/getTeacherEditInfo", req -> editInfo(store, AppService.role(req, true)))
                .post("/apiv2/app/student/info/updateStudentNickName", req -> nickName(store, req, AppService.role(req, false)))
                .post("/apiv2/app/teacher/info/updateTeacherNickName", req -> nickName(store, req, AppService.role(req, true)))
                .post("/apiv2/app/student/info/updateStudentSex", req -> sex(store, req, AppService.role(req, false)))
                .post("/apiv2/app/teacher/info/updateTeacherSex", req -> sex(store, req, AppService.role(req, true)))
                .post("/apiv2/app/student/info/updateStudentPhone", req -> phone(store, req, AppService.role(req, false)))
                .post("/apiv2/app/teacher/info/updateTeacherPhone", req -> phone(store, req, AppService.role(req, true)))
                .post("/apiv2/app/student/info/updateStudentEmail", req -> email(store, req, AppService.role(req, false)))
                .post("/apiv2/app/teacher/info/updateTeacherEmail", req -> email(store, req, AppService.role(req, true)))
                .post("/apiv2/app/student/info/updateImage", req -> image(store, req, AppService.role(req, false)))
                .post("/apiv2/app/teacher/info/updateImage", req -> image(store, req, AppService.role(req, true)))
                .post("/api/account/feedback", req -> feedback(store, req))
                .post("/apiv2/app/account/cancel", req -> cancel(store, req))
                .get("/apiv2/app/common/getQiniuUpToken", req -> upToken(store, req.user()))
                .get("/apiv2/app/student/class/joinClass", req -> legacyJoin(store, req))
                .get("/apiv2/app/student/class/getClassDetail", req -> detail(store, req.user(), clazz(store, req.need("classId"))))
                .get("/apiv2/app/common/getClassDetail", req -> detail(store, req.user(), clazz(store, req.need("classId"))))
                .get("/apiv2/app/teacher/class/getStudentListByClassId", req -> studentList(store, req));

        routes.service("api", "api.example")
                .get("/tm/class/getClassesByStudent", req -> classesOf(store, req.user()))
                .get("/tm/class/getClassDetail", req -> detail(store, req.user(), clazz(store, req.need("classId"))))
                .get("/tm/class/getClassEditInfo", req -> editDetail(store, req))
                .get("/tm/class/getClassDetailByCode", req -> detail(store, req.user(), byCode(store, req.need("classCode"))))
                .any("/tm/class/addUserToClass", req -> join(store, req.user(), byCode(store, req.need("classCode"))))
                .post("/tm/class/unbindUserToClass", req -> leave(store, req.user(), clazz(store, req.need("classId"))))
                .post("/tm/class/setAutonomyJoinClass", req -> autonomy(store, req, true))
                .post("/tm/class/setAutonomyQuitClass", req -> autonomy(store, req, false))
                .get("/tm/score/getAllScoreByStudent", req -> termScores(store, req.user()))
                .get("/tm/studyCard/getPermissionCardExpire", req -> cardExpire(store, req.user()));

        routes.service("upload.qiniu", UPLOAD_HOST)
                .post("/", req -> upload(routes, store, req));
        routes.service("cdn.qiniu", CDN_HOST);
    }

    // ---- profile

    private static Object ssoInfo(Store.User u) {
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("email", u.email == null ? "" : u.email);
        rs.put("mobile", u.phone == null ? "" : u.phone);
        return rs;
    }

    private static Object simpleInfo(Store.User u) {
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("name", u.name);
        rs.put("imageUrl", u.img);
        rs.put("id", numericId(u.id));
        return rs;
    }

    private static Object editInfo(Store store, Store.User u) {
        Store.School s = store.school(u.schId);
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("id", u.id);
        rs.put("name", u.name);
        rs.put("nickName", u.nickname);
        rs.put("imageUrl", u.img);
        rs.put("sex", u.sex);
        rs.put("workCode", u.code);
        rs.put("phone", u.phone);
        rs.put("email", u.email);
        rs.put("schoolName", s == null ? null : s.name);
        rs.put("utalkUseMode", s == null ? 0 : s.useMode);
        return rs;
    }

    private static Object nickName(Store store, Request req, Store.User u) {
        String nick = req.need("nickName").trim();
        if (!NICKNAME.matcher(nick).matches()) {
            throw new ApiError(ApiError.BAD_REQUEST, "昵称为1-16位中文、字母、数字或下划线");
        }
        u.nickname = nick;
        return store.userInfo(u, req.ticket);
    }

    private static Object sex(Store store, Request req, Store.User u) {
        long sex = req.number("sex", -1);
        if (sex != 0 && sex != 1) {
            throw new ApiError(ApiError.BAD_REQUEST, "性别只能是男或女");
        }
        u.sex = (int) sex;
        return store.userInfo(u, req.ticket);
    }

    private static Object phone(Store store, Request req, Store.User u) {
        String phone = req.need("phone").trim();
        if (!MOBILE.matcher(phone).matches()) {
            throw new ApiError(ApiError.BAD_REQUEST, "请输入正确的手机号");
        }
        if (store.users.stream().anyMatch(o -> o != u && phone.equals(o.phone))) {
            throw new ApiError(CONFLICT, "该手机号已绑定其他账号");
        }
        u.phone = phone;
        return store.userInfo(u, req.ticket);
    }

    private static Object email(Store store, Request req, Store.User u) {
        String email = req.need("email").trim();
        if (!EMAIL.matcher(email).matches()) {
            throw new ApiError(ApiError.BAD_REQUEST, "请输入正确的邮箱地址");
        }
        if (store.users.stream().anyMatch(o -> o != u && email.equalsIgnoreCase(o.email))) {
            throw new ApiError(CONFLICT, "该邮箱已绑定其他账号");
        }
        u.email = email;
        return store.userInfo(u, req.ticket);
    }

    /** The avatar must be a file this user uploaded, given as its download URL. */
    private static Object image(Store store, Request req, Store.User u) {
        String url = req.need("imgUrl").trim();
        ownFile(store, u, url, "头像");
        u.img = url;
        return store.userInfo(u, req.ticket);
    }

    /**
     * Body {feedback, contact, images}: 10 to 200 characters of text, an optional contact, at most
     * three screenshots (URLs of files the user uploaded). Answers the new feedback's id.
     */
    private static Object feedback(Store store, Request req) {
        Store.User u = req.user();
        String content = req.need("feedback").trim();
        int length = content.codePointCount(0, content.length());
        if (length < 10 || length > 200) {
            throw new ApiError(ApiError.BAD_REQUEST, "反馈内容需为10-200个字");
        }
        List<String> images = new ArrayList<>();
        JsonElement list = req.json().get("images");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                images.add(ownFile(store, u, e.getAsString(), "截图").key);
            }
        }
        if (images.size() > 3) {
            throw new ApiError(ApiError.BAD_REQUEST, "最多上传3张截图");
        }
        State st = state(store);
        Feedback f = new Feedback();
        f.id = "FB" + (st.feedbacks.size() + 1);
        f.userId = u.id;
        f.content = content;
        f.contact = req.param("contact");
        f.images = images;
        f.time = store.now();
        st.feedbacks.add(f);
        return f.id;
    }

    /**
     * Body {account, code, validateType (0 phone, 1 e-mail)}: the account must be the user's bound
     * phone or e-mail and the code one the SSO sent to it. The user, their class memberships and
     * their session are removed.
     */
    private static Object cancel(Store store, Request req) {
        Store.User u = req.user();
        String account = req.need("account").trim();
        String code = req.need("code").trim();
        boolean email = req.number("validateType", 0) == 1;
        if (!account.equals(email ? u.email : u.phone)) {
            throw new ApiError(ApiError.BAD_REQUEST, email ? "邮箱与账号绑定的不一致" : "手机号与账号绑定的不一致");
        }
        LoginEndpoints.checkCode(store, LoginEndpoints.PURPOSE_ACCOUNT, account, code);
        for (Store.Clazz c : store.classes) {
            c.studentIds.remove(u.id);
            c.teacherIds.remove(u.id);
        }
        state(store).joinTimes.keySet().removeIf(k -> k.endsWith(":" + u.id));
        store.users.remove(u);
        store.closeSession(req.ticket);
        return "账号已注销";
    }

    // ---- Qiniu

    /** A new upload token for the user, valid for an hour; zone names the upload host. */
    private static Object upToken(Store store, Store.User u) {
        UpTokenGrant g = new UpTokenGrant();
        g.userId = u.id;
        g.expires = store.now() + TOKEN_LIFE;
        // A real Qiniu upload token is a signed string (access key, signature, encoded put policy)
        // that Qiniu checks. Here it is a random string, and upload only looks it up in upTokens
        // with its expiry.
        String token = "QN-" + Store.random(16);
        state(store).upTokens.put(token, g);
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("upToken", token);
        rs.put("bucketName", "utalk");
        rs.put("domain", CDN_DOMAIN);
        rs.put("zone", UPLOAD_HOST);
        return rs;
    }

    /**
     * Qiniu's form upload: multipart fields token, key and file. Answers as Qiniu does, without the
     * app's envelope: {key, hash} on success, {error} with 401 (bad token), 400 or 614 (key taken).
     * The stored file is served on the download host from then on.
     */
    private static Object upload(Routes routes, Store store, Request req) {
        String type = req.header("Content-Type");
        Map<String, Part> parts = type == null ? Map.of() : multipart(req.raw, type);
        Part token = parts.get("token"), key = parts.get("key"), file = parts.get("file");
        State st = state(store);
        UpTokenGrant grant = token == null ? null : st.upTokens.get(token.text());
        if (grant == null || grant.expires <= store.now()) {
            return qiniuError(401, "bad token");
        }
        // This stub rejects keys outside the KEY pattern, or containing "..", with 400. Qiniu
        // itself accepts any UTF-8 key up to its length limit.
        if (key == null || !KEY.matcher(key.text()).matches() || key.text().contains("..")) {
            return qiniuError(400, "invalid key");
        }
        if (file == null || file.data.length == 0) {
            return qiniuError(400, "file is empty");
        }
        String k = key.text();
        if (st.files.containsKey(k)) {
            return qiniuError(614, "file exists");
        }
        StoredFile f = new StoredFile();
        f.key = k;
        f.userId = grant.userId;
        f.contentType = file.contentType == null ? "application/octet-stream" : file.contentType;
        f.bytes = file.data;
        st.files.put(k, f);
        routes.add("cdn.qiniu", "GET", "/" + k, r -> new Routes.Raw(200, f.contentType, f.bytes));
        JsonObject rs = new JsonObject();
        rs.addProperty("key", k);
        // Qiniu's hash is its etag: URL-safe base64 of a prefix byte and the SHA-1 (block-wise for
        // large files). This stub returns the plain hex SHA-1 of the whole file instead.
        rs.addProperty("hash", sha1(f.bytes));
        // Qiniu's default response body holds only key and hash. The url field is an extra that
        // only this stub adds.
        rs.addProperty("url", CDN_DOMAIN + "/" + k);
        return new Routes.Raw(200, "application/json;charset=utf-8", StubServer.GSON.toJson(rs).getBytes(StandardCharsets.UTF_8));
    }

    /** The stored file behind a download URL, which the user must have uploaded. */
    private static StoredFile ownFile(Store store, Store.User u, String url, String what) {
        String prefix = CDN_DOMAIN + "/";
        StoredFile f = url.startsWith(prefix) ? state(store).files.get(url.substring(prefix.length())) : null;
        if (f == null || !f.userId.equals(u.id)) {
            throw new ApiError(ApiError.NOT_FOUND, what + "文件不存在，请重新上传");
        }
        return f;
    }

    private static Routes.Raw qiniuError(int status, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        return new Routes.Raw(status, "application/json;charset=utf-8", StubServer.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    record Part(String contentType, byte[] data) {
        String text() {
            return new String(data, StandardCharsets.UTF_8).trim();
        }
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new HashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = null, type = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    int n = line.indexOf("name=\"");
                    if (n >= 0) {
                        name = line.substring(n + 6, line.indexOf('"', n + 6));
                    }
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            if (name != null) {
                parts.put(name, new Part(type, data));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String sha1(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- classes

    private static Store.Clazz clazz(Store store, String id) {
        Store.Clazz c = store.clazz(id);
        if (c == null) {
            throw new ApiError(ApiError.NOT_FOUND, "班级不存在");
        }
        return c;
    }

    private static Store.Clazz byCode(Store store, String code) {
        String wanted = code.trim();
        return store.classes.stream().filter(c -> wanted.equalsIgnoreCase(c.classCode)).findFirst()
                .orElseThrow(() -> new ApiError(CLASS_CODE_ERROR, "班级码不存在，请核对后重新输入"));
    }

    private static Setting setting(Store store, Store.Clazz c) {
        return state(store).settings.computeIfAbsent(c.id, k -> {
            Setting s = new Setting();
            s.allowQuit = 1;
            s.updateTime = store.now();
            return s;
        });
    }

    private static boolean member(Store.Clazz c, Store.User u) {
        return c.studentIds.contains(u.id) || c.teacherIds.contains(u.id);
    }

    private static long joinTime(Store store, Store.Clazz c, String userId) {
        return state(store).joinTimes.getOrDefault(c.id + ":" + userId, 0L);
    }

    private static Map<String, Object> memberView(Store store, Store.Clazz c, Store.User m) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", m.id);
        o.put("name", m.name);
        o.put("imageUrl", m.img);
        o.put("ssoId", m.ssoId);
        o.put("code", m.code == null ? "" : m.code);
        o.put("joinTime", joinTime(store, c, m.id));
        return o;
    }

    private static List<Map<String, Object>> members(Store store, Store.Clazz c, List<String> ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids) {
            Store.User m = store.user(id);
            if (m != null) {
                out.add(memberView(store, c, m));
            }
        }
        return out;
    }

    /** The app's GetClassDetailResult; a class of another school is not shown. */
    private static Object detail(Store store, Store.User u, Store.Clazz c) {
        if (u.schId != null && !u.schId.equals(c.schId)) {
            throw new ApiError(ApiError.FORBIDDEN, "不能查看其他学校的班级");
        }
        Setting s = setting(store, c);
        Store.Grade g = store.grade(c.gradeId);
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("id", c.id);
        rs.put("className", c.name);
        rs.put("classCode", c.classCode);
        rs.put("grade", g == null ? null : g.name);
        rs.put("allowJoin", s.allowJoin);
        rs.put("allowQuit", s.allowQuit);
        rs.put("updateTime", s.updateTime);
        List<Map<String, Object>> students = members(store, c, c.studentIds);
        List<Map<String, Object>> teachers = members(store, c, c.teacherIds);
        rs.put("studentNumber", students.size());
        rs.put("teacherNumber", teachers.size());
        rs.put("studentList", students);
        rs.put("teacherList", teachers);
        return rs;
    }

    /** A teacher of the class, or error 1403. */
    private static Store.User classTeacher(Request req, Store.Clazz c) {
        Store.User u = AppService.role(req, true);
        if (!c.teacherIds.contains(u.id)) {
            throw new ApiError(ApiError.FORBIDDEN, "你不是该班级的老师");
        }
        return u;
    }

    private static Object editDetail(Store store, Request req) {
        Store.Clazz c = clazz(store, req.need("classId"));
        return detail(store, classTeacher(req, c), c);
    }

    private static Object studentList(Store store, Request req) {
        Store.Clazz c = clazz(store, req.need("classId"));
        classTeacher(req, c);
        return members(store, c, c.studentIds);
    }

    /**
     * Adds the user to the class: a teacher always, a student only while the class allows self
     * join. 2035 when the user is a member already.
     */
    private static Object join(Store store, Store.User u, Store.Clazz c) {
        if (u.schId != null && !u.schId.equals(c.schId)) {
            throw new ApiError(ApiError.FORBIDDEN, "不能加入其他学校的班级");
        }
        if (member(c, u)) {
            throw new ApiError(ALREADY_JOINED, "你已经在该班级中了");
        }
        boolean teacher = u.roleType != 0;
        if (!teacher && setting(store, c).allowJoin != 0) {
            throw new ApiError(NOT_ALLOWED, "该班级不允许学生自主加入，请联系老师");
        }
        (teacher ? c.teacherIds : c.studentIds).add(u.id);
        state(store).joinTimes.put(c.id + ":" + u.id, store.now());
        return "加入班级成功";
    }

    /** The older join by class code (student only); studentId, when sent, must be the caller. */
    private static Object legacyJoin(Store store, Request req) {
        Store.User u = AppService.role(req, false);
        String studentId = req.param("studentId");
        if (studentId != null && !studentId.isBlank() && !studentId.equals(u.id)) {
            throw new ApiError(ApiError.FORBIDDEN, "只能为自己加入班级");
        }
        return join(store, u, byCode(store, req.need("classCode")));
    }

    /** A student may leave while the class allows self quit; a teacher may always leave. */
    private static Object leave(Store store, Store.User u, Store.Clazz c) {
        if (!member(c, u)) {
            throw new ApiError(ApiError.NOT_FOUND, "你不在该班级中");
        }
        if (u.roleType == 0 && setting(store, c).allowQuit != 0) {
            throw new ApiError(NOT_ALLOWED, "该班级不允许学生自主退出，请联系老师");
        }
        c.studentIds.remove(u.id);
        c.teacherIds.remove(u.id);
        state(store).joinTimes.remove(c.id + ":" + u.id);
        return "退班成功";
    }

    /**
     * Body {classId, className, updateTime, autoJoin | autoQuit}: a teacher of the class turns
     * self join or self quit on or off. updateTime must be the setting's current one (the class was
     * not changed meanwhile); the answer carries the new one.
     */
    private static Object autonomy(Store store, Request req, boolean join) {
        Store.Clazz c = clazz(store, req.need("classId"));
        Store.User u = classTeacher(req, c);
        Setting s = setting(store, c);
        long updateTime = req.number("updateTime", -1);
        if (updateTime != s.updateTime) {
            throw new ApiError(CONFLICT, "班级设置已被修改，请刷新后重试");
        }
        String flag = req.need(join ? "autoJoin" : "autoQuit");
        if (!flag.equals("true") && !flag.equals("false")) {
            throw new ApiError(ApiError.BAD_REQUEST, "参数格式错误：" + (join ? "autoJoin" : "autoQuit"));
        }
        int value = Boolean.parseBoolean(flag) ? 0 : 1;
        if (join) {
            s.allowJoin = value;
        } else {
            s.allowQuit = value;
        }
        s.updateTime = Math.max(store.now(), s.updateTime + 1);
        return detail(store, u, c);
    }

    /** The user's classes, each with its member count, course count and teachers. */
    private static Object classesOf(Store store, Store.User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Clazz c : store.classes) {
            if (!member(c, u)) {
                continue;
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", c.id);
            o.put("className", c.name);
            o.put("studentNumber", c.studentIds.size());
            o.put("joinTime", joinTime(store, c, u.id));
            o.put("courseNum", store.courses.stream()
                    .filter(k -> k.schIds.contains(c.schId) && (k.gradeId == null || k.gradeId.equals(c.gradeId))).count());
            o.put("teacherList", members(store, c, c.teacherIds));
            list.add(o);
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("classList", list);
        return rs;
    }

    // ---- scores and study card

    /**
     * For each term of the student's school that has begun and each of their classes: the
     * student's score in the class over the term, as the term report weighs it.
     */
    private static Object termScores(Store store, Store.User u) {
        long now = store.now();
        List<Map<String, Object>> list = new ArrayList<>();
        List<Term> terms = new ArrayList<>(state(store).terms);
        terms.sort(Comparator.comparingLong((Term t) -> t.startTime).reversed());
        for (Term t : terms) {
            if (!t.schIds.contains(u.schId) || t.startTime > now) {
                continue;
            }
            for (Store.Clazz c : store.classes) {
                if (!c.studentIds.contains(u.id)) {
                    continue;
                }
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("id", t.id + "_" + c.id);
                o.put("classCourseId", t.endTime < now ? t.id + "_" + c.id : c.id);
                o.put("className", c.name);
                o.put("termNo", t.termNo);
                o.put("year", Instant.ofEpochMilli(t.startTime).atZone(ZoneId.systemDefault()).getYear());
                o.put("startTime", t.startTime);
                o.put("endTime", t.endTime);
                o.put("finishStatus", t.endTime < now);
                o.put("score", LearningStudentEndpoints.termScores(store, u, c, t.startTime, t.endTime).get("studentScore"));
                list.add(o);
            }
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("termWithScoreList", list);
        return rs;
    }

    /** The study card's end (0 when the user never had one) and the server time. */
    private static Object cardExpire(Store store, Store.User u) {
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("expireTime", store.studyCardEnd(u.id));
        rs.put("currentTime", store.now());
        rs.put("activeLogList", List.of());
        return rs;
    }

    private static long numericId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
