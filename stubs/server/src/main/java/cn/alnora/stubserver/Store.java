// Part of the stand-in backend server: the data kept in memory, seeded from data.json.
package cn.alnora.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

/**
 * Everything the server knows: the seeded records (read once from data.json on the class path) and
 * what requests add (sessions, user tokens, check-ins). Seed times are day offsets from the day of
 * loading. No study card comes from the seed: only {@link #grantStudyCard} gives one.
 */
public final class Store {
    public static final long DAY = 24L * 3600 * 1000;
    /** How long a granting ticket, and the service tickets issued with it, stay valid. */
    public static final long TICKET_LIFE = 7 * DAY;

    public static final class Settings {
        public Integer tencentSOEWeight;
    }

    public static final class School {
        public String id, name;
        public int useMode, schMgtMode, status;
        public boolean discussPermission, topicPermission;
    }

    public static final class Grade {
        public String id, name;
    }

    public static final class User {
        public String id, name, nickname, username, password, phone, email, img, code;
        public String schId, gradeId, ssoId;
        public int roleType, sex, authStatus, bindingStatus;
        /** A blocked user sees blockTips from configData (AppConfig.user status 1). */
        public boolean blocked;
        public String blockTips;
        /** Seed only: past check-ins as day offsets (-1 = yesterday). */
        public List<Integer> checkinDays = List.of();
    }

    public static final class Clazz {
        public String id, name, classCode, schId, gradeId;
        public List<String> teacherIds = new ArrayList<>(), studentIds = new ArrayList<>();
    }

    public static final class Course {
        public String id, name, imgUrl, gradeId;
        public List<String> schIds = new ArrayList<>();
        public List<Unit> units = new ArrayList<>();
    }

    public static final class Unit {
        public String id, name;
        public List<Card> cards = new ArrayList<>();
    }

    public static final class Card {
        public String id, title, description;
        public int duration;
    }

    public static final class Task {
        public String id, name, classId, teacherId, courseId, unitId;
        public int type, startDay, endDay;
        public List<String> cardIds = new ArrayList<>();
        /** From startDay/endDay: the start of the first day, the last millisecond of the last. */
        public long startTime, endTime;
    }

    public static final class Notice {
        public String id, classId, teacherId, title, content;
        public int day;
        public long time;
    }

    public static final class Score {
        public String userId, taskId, cardId;
        public int score, day;
        public long time;
    }

    public static final class Session {
        public final String serviceTicket, grantingTicket, userId;
        public final long expires;

        Session(String serviceTicket, String grantingTicket, String userId, long expires) {
            this.serviceTicket = serviceTicket;
            this.grantingTicket = grantingTicket;
            this.userId = userId;
            this.expires = expires;
        }
    }

    /** The shape of data.json. */
    private static final class Seed {
        Settings settings = new Settings();
        List<School> schools = List.of();
        List<Grade> grades = List.of();
        List<User> users = List.of();
        List<Clazz> classes = List.of();
        List<Course> courses = List.of();
        List<Task> tasks = List.of();
        List<Notice> notices = List.of();
        List<Score> scores = List.of();
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private Clock clock = Clock.systemDefaultZone();
    /** While set (by a test's own call), every request but the SSO's answers code 10 with this text. */
    public String upgradeNotice;
    public final Settings settings;
    public final List<School> schools;
    public final List<Grade> grades;
    public final List<User> users;
    public final List<Clazz> classes;
    public final List<Course> courses;
    public final List<Task> tasks;
    public final List<Notice> notices;
    public final List<Score> scores;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> userTokens = new HashMap<>();
    private final Map<String, Set<LocalDate>> checkins = new HashMap<>();
    private final Map<String, Long> studyCards = new HashMap<>();
    /** The whole data file, for the modules' own sections (a top-level key per module). */
    public final JsonObject seed;
    private final Map<String, Object> moduleState = new HashMap<>();

    /** A store seeded from the class path's data.json. */
    public static Store load() {
        try (InputStream in = Store.class.getResourceAsStream("/data.json")) {
            if (in == null) {
                throw new IllegalStateException("data.json is not on the class path");
            }
            return new Store(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Store(Reader seedJson) {
        this.seed = JsonParser.parseReader(seedJson).getAsJsonObject();
        Seed seed = StubServer.GSON.fromJson(this.seed, Seed.class);
        settings = seed.settings;
        schools = new ArrayList<>(seed.schools);
        grades = new ArrayList<>(seed.grades);
        users = new ArrayList<>(seed.users);
        classes = new ArrayList<>(seed.classes);
        courses = new ArrayList<>(seed.courses);
        tasks = new ArrayList<>(seed.tasks);
        notices = new ArrayList<>(seed.notices);
        scores = new ArrayList<>(seed.scores);
        for (Task t : tasks) {
            t.startTime = dayStart(t.startDay);
            t.endTime = dayStart(t.endDay + 1) - 1;
        }
        notices.forEach(n -> n.time = dayStart(n.day) + DAY / 2);
        scores.forEach(s -> s.time = dayStart(s.day) + DAY / 2);
        for (User u : users) {
            u.checkinDays.forEach(d -> checkins.computeIfAbsent(u.id, k -> new TreeSet<>()).add(today().plusDays(d)));
        }
    }

    /**
     * A module's own state (its records read from its section of the data file), made on first
     * use; the endpoints of one module keep theirs here.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T module(String name, Supplier<T> create) {
        return (T) moduleState.computeIfAbsent(name, k -> create.get());
    }

    // ---- time

    public synchronized long now() {
        return clock.millis();
    }

    public synchronized LocalDate today() {
        return LocalDate.now(clock);
    }

    /** For tests: another clock (e.g. Clock.offset to move to the next day). */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    /** The first millisecond of today plus the given days, in the clock's zone. */
    public synchronized long dayStart(int days) {
        return today().plusDays(days).atStartOfDay(clock.getZone()).toInstant().toEpochMilli();
    }

    // ---- look-ups

    public synchronized User user(String id) {
        return users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null);
    }

    /** The user whose username or phone is the given login name. */
    public synchronized User userByLogin(String login) {
        return users.stream().filter(u -> login.equals(u.username) || login.equals(u.phone)).findFirst().orElse(null);
    }

    public synchronized School school(String id) {
        return schools.stream().filter(s -> s.id.equals(id)).findFirst().orElse(null);
    }

    public synchronized Grade grade(String id) {
        return grades.stream().filter(g -> g.id.equals(id)).findFirst().orElse(null);
    }

    public synchronized Clazz clazz(String id) {
        return classes.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    public synchronized Course course(String id) {
        return courses.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    // ---- sessions

    /** A new granting ticket with its first service ticket, both random. */
    public synchronized Session openSession(User u) {
        Session s = new Session("ST-" + random(20), "TGT-" + random(24), u.id, now() + TICKET_LIFE);
        sessions.put(s.serviceTicket, s);
        return s;
    }

    /** The user of a service ticket that exists and has not expired, or null. */
    public synchronized User userByTicket(String serviceTicket) {
        Session s = sessions.get(serviceTicket);
        return s == null || s.expires <= now() ? null : user(s.userId);
    }

    public synchronized void closeSession(String serviceTicket) {
        sessions.remove(serviceTicket);
    }

    /** The user's token: made on the first call, the same one after. */
    public synchronized String userToken(User u) {
        return userTokens.computeIfAbsent(u.id, k -> "UT-" + random(16));
    }

    // ---- check-in

    /** Records today's check-in (at most one a day) and returns the user's number of check-in days. */
    public synchronized int checkIn(User u) {
        Set<LocalDate> days = checkins.computeIfAbsent(u.id, k -> new TreeSet<>());
        days.add(today());
        return days.size();
    }

    public synchronized int checkinDays(String userId) {
        return checkins.getOrDefault(userId, Set.of()).size();
    }

    /** The user's check-in days, oldest first. */
    public synchronized List<LocalDate> checkinDates(String userId) {
        return new ArrayList<>(checkins.getOrDefault(userId, Set.of()));
    }

    // ---- study card (a paid licence: never granted by the seed, a setting or the start)

    /** For a test's own setup only: gives the user a study card valid until endTime (millis). */
    public synchronized void grantStudyCard(String userId, long endTime) {
        if (user(userId) == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        studyCards.put(userId, endTime);
    }

    /** The end of the user's study card, 0 when the user never had one. */
    public synchronized long studyCardEnd(String userId) {
        return studyCards.getOrDefault(userId, 0L);
    }

    public synchronized boolean hasValidStudyCard(String userId) {
        return studyCardEnd(userId) > now();
    }

    // ---- views

    /** The user as the app's UserInfo. */
    public synchronized JsonObject userInfo(User u, String ticket) {
        School s = school(u.schId);
        Grade g = grade(u.gradeId);
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("code", u.code);
        o.addProperty("ticket", ticket);
        o.addProperty("userToken", userTokens.get(u.id));
        o.addProperty("nickname", u.nickname);
        o.addProperty("phone", u.phone);
        o.addProperty("email", u.email);
        o.addProperty("img", u.img);
        o.addProperty("username", u.username);
        o.addProperty("schId", u.schId);
        o.addProperty("schName", s == null ? null : s.name);
        o.addProperty("useMode", s == null ? 0 : s.useMode);
        o.addProperty("schMgtMode", s == null ? 0 : s.schMgtMode);
        o.addProperty("status", 0);
        o.addProperty("sex", u.sex);
        o.addProperty("gradeId", u.gradeId);
        o.addProperty("gradeName", g == null ? null : g.name);
        o.addProperty("ssoId", u.ssoId);
        o.addProperty("appUserId", u.id);
        o.addProperty("studyCardEndTime", studyCardEnd(u.id));
        o.addProperty("roleType", u.roleType);
        o.addProperty("authStatus", u.authStatus);
        o.addProperty("bindingStatus", u.bindingStatus);
        return o;
    }

    static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String sha256(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
