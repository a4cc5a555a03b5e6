// Part of the stand-in backend server: the student's home and learning (api.courses.example, and the home's base-service calls).
package cn.alnora.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The student's home: the study numbers (streak of check-in days, study time, share of schoolmates
 * studied less), the class tasks by status, the class activities and the message red dots; the
 * self-study courses and training cards; the term score report and a course's study record; the
 * study card. Tasks, scores, classes and courses are the store's (a card counts as done when the
 * student has a score for it, see {@link CourseEndpoints}); the "learning_student" section of
 * data.json holds the class activities ({id, name, type 21-24, classId, teacherId, startDay,
 * endDay, url}) and who joined them, the tasks the teachers pinned, the term score template, the
 * stage-test cards and seeded self-study training cards.
 * <p>
 * A study card is a paid licence: the server only reports the card the store holds (given by a
 * test's own {@link Store#grantStudyCard}); every activation code is refused.
 */
final class LearningStudentEndpoints {
    private LearningStudentEndpoints() {
    }

    /** Task filters of the home list (the app's TYPE_DEADLINE ... TYPE_OVER). */
    static final int STATUS_DEADLINE = 1, STATUS_NEW = 2, STATUS_ALL = 3, STATUS_OVER = 4;
    /** How many days a task counts as newly given. */
    static final int NEW_DAYS = 7;
    /** The form of an activation code: six, six and at least one letter or digit, joined by "-". */
    static final Pattern CARD_CODE = Pattern.compile("[A-Za-z0-9]{6}-[A-Za-z0-9]{6}-[A-Za-z0-9]+");

    static final class Activity {
        String id, name, classId, teacherId, url;
        int type, startDay, endDay;
        long startTime, endTime;
    }

    static final class Joined {
        String userId, activityId;
        int day;
    }

    static final class ScoreItem {
        int item, percent;
        String name;
        Integer maxHours, maxNumbers;
    }

    static final class Template {
        String id = "term";
        String name = "学期成绩";
        int termStartDay = -90, termEndDay = 90;
        List<ScoreItem> items = List.of();
    }

    static final class SelfCards {
        String userId, courseId;
        List<String> cardIds = List.of();
    }

    /** The shape of the "learning_student" section. */
    private static final class Section {
        List<Activity> activities = List.of();
        List<Joined> joined = List.of();
        List<String> pinnedTaskIds = List.of();
        Template scoreTemplate = new Template();
        List<String> semesterCardIds = List.of();
        List<SelfCards> selfStudyCards = List.of();
    }

    static final class State {
        Section seed;
        final List<Activity> activities = new ArrayList<>();
        /** Activity id → user id → when the student joined. */
        final Map<String, Map<String, Long>> joined = new HashMap<>();
        /** Notices a user has read: a notice id, or "task:" and a task id. */
        final Map<String, Set<String>> read = new HashMap<>();
    }

    static void register(Routes routes, Store store) {
        routes.service("app", "app.example")
                .get("/apiv2/app/student/info/getAppIndexInfo", req -> indexInfo(store, req))
                .get("/apiv2/app/student/notice/getNoticeTypeRedPoint", req -> redPoints(store, req));
        routes.service("api.courses", "api.courses.example")
                .post("/tm/course/getAssignmentByStudentAndOption", req -> assignments(store, req))
                .get("/tm/classRoomActivity/simpleListByStudent", req -> activities(store, req))
                .post("/tm/classRoomActivity/enroll", req -> enrollActivity(store, req))
                .post("/tm/course/getStudentSelfLearningCourse", req -> selfCourses(store, req))
                .post("/tm/course/getStudentSelfLearningExercise", req -> selfExercises(store, req))
                .get("/tm/score/getScoreReportByStudent", req -> scoreReport(store, req))
                .get("/tm/score/getScoreReportByCourseAndStudent", req -> courseScores(store, req))
                .get("/tm/answerAnalysis/studentDetail/courseStudyRecord", req -> studyRecord(store, req))
                .get("/tm/studyCard/getPermissionCardExpire", req -> studyCard(store, req))
                .post("/tm/studyCard/activePermissionCard", req -> activateStudyCard(req));
        // made at once: its seeded self-study cards count as learners of their courses for anyone who asks
        state(store);
    }

    static State state(Store store) {
        // The course state is made first: a module's state may not be made inside another's.
        CourseEndpoints.State course = CourseEndpoints.state(store);
        return store.module("learning_student", () -> {
            State st = new State();
            JsonElement section = store.seed.get("learning_student");
            st.seed = section == null ? new Section() : StubServer.GSON.fromJson(section, Section.class);
            for (Activity a : st.seed.activities) {
                a.startTime = store.dayStart(a.startDay);
                a.endTime = store.dayStart(a.endDay + 1) - 1;
                st.activities.add(a);
            }
            for (Joined j : st.seed.joined) {
                st.joined.computeIfAbsent(j.activityId, k -> new LinkedHashMap<>()).put(j.userId, store.dayStart(j.day) + Store.DAY / 2);
            }
            for (SelfCards s : st.seed.selfStudyCards) {
                course.selfCards.computeIfAbsent(s.userId + "/" + s.courseId, k -> new LinkedHashSet<>()).addAll(s.cardIds);
            }
            return st;
        });
    }

    /** Marks a notice (its id, or "task:" and a task id) as read by the user; the red dots leave it out. */
    static void markNoticeRead(Store store, String userId, String key) {
        state(store).read.computeIfAbsent(userId, k -> new HashSet<>()).add(key);
    }

    // ---- look-ups

    static List<Store.Clazz> studentClasses(Store store, Store.User u) {
        return store.classes.stream().filter(c -> c.studentIds.contains(u.id)).toList();
    }

    /** The started tasks of the student's classes. */
    static List<Store.Task> studentTasks(Store store, Store.User u) {
        Set<String> classIds = new HashSet<>();
        studentClasses(store, u).forEach(c -> classIds.add(c.id));
        long now = store.now();
        return store.tasks.stream().filter(t -> classIds.contains(t.classId) && t.startTime <= now).toList();
    }

    /** Whether the student has a score within the task for every card of it. */
    static boolean finished(Store store, CourseEndpoints.State course, Store.User u, Store.Task t) {
        return !t.cardIds.isEmpty() && t.cardIds.stream().allMatch(id -> CourseEndpoints.best(store, course, u.id, id, t.id) != null);
    }

    /** The app's assignment type: a store task (type 1) is a course task (2); other types are kept. */
    static int appType(Store.Task t) {
        return t.type == 1 ? 2 : t.type;
    }

    /** Cards the user has done: a score in any task or a self-study result. */
    static Set<String> doneCards(Store store, CourseEndpoints.State course, String userId) {
        Set<String> cards = new LinkedHashSet<>();
        store.scores.stream().filter(s -> s.userId.equals(userId)).forEach(s -> cards.add(s.cardId));
        course.results.stream().filter(r -> r.userId.equals(userId)).forEach(r -> cards.add(r.cardId));
        return cards;
    }

    /** Study time in ms: the length of every card done. */
    static long studyTime(Store store, CourseEndpoints.State course, String userId) {
        long ms = 0;
        for (String id : doneCards(store, course, userId)) {
            Store.Card k = CourseEndpoints.card(store, id);
            ms += k == null ? 0 : k.duration * 1000L;
        }
        return ms;
    }

    static Store.User student(Store store, String id) {
        Store.User s = id == null ? null : store.user(id);
        if (s == null || s.roleType != 0) {
            throw new ApiError(ApiError.NOT_FOUND, "学生不存在");
        }
        return s;
    }

    /** The student asked about: the user, or a student of one of the teacher's classes. */
    static Store.User allowedStudent(Store store, Store.User u, Store.User s) {
        boolean teaches = store.classes.stream().anyMatch(c -> c.teacherIds.contains(u.id) && c.studentIds.contains(s.id));
        if (!s.id.equals(u.id) && !teaches) {
            throw new ApiError(ApiError.FORBIDDEN, "只能查看自己或自己班级学生的成绩");
        }
        return s;
    }

    // ---- home

    /**
     * The home numbers: the check-in streak (last check-in day, and how many days the run ending
     * there has, days at most three apart counting as one run, as the app counts), study time in ms,
     * the share of the school's other students with less study time, the student's classes and the
     * server time; with assignmentStatus, also the tasks of that filter.
     */
    static Object indexInfo(Store store, Request req) {
        Store.User u = AppService.role(req, false);
        CourseEndpoints.State course = CourseEndpoints.state(store);
        Map<String, Object> rs = new LinkedHashMap<>();
        List<LocalDate> days = store.checkinDates(u.id);
        Map<String, Object> work = new LinkedHashMap<>();
        if (days.isEmpty()) {
            work.put("lastWorkDate", 0L);
            work.put("dayNum", 0);
        } else {
            int run = 1;
            for (int i = days.size() - 1; i > 0; i--) {
                long gap = ChronoUnit.DAYS.between(days.get(i - 1), days.get(i));
                if (gap > 3) {
                    break;
                }
                run++;
            }
            LocalDate last = days.get(days.size() - 1);
            work.put("lastWorkDate", store.dayStart((int) ChronoUnit.DAYS.between(store.today(), last)));
            work.put("dayNum", run);
        }
        rs.put("workDaysVo", work);
        long mine = studyTime(store, course, u.id);
        List<Store.User> others = store.users.stream()
                .filter(x -> x.roleType == 0 && !x.id.equals(u.id) && x.schId != null && x.schId.equals(u.schId)).toList();
        long less = others.stream().filter(x -> studyTime(store, course, x.id) < mine).count();
        rs.put("exciseTime", mine);
        rs.put("overPercentage", others.isEmpty() ? 0 : (int) (less * 100 / others.size()));
        List<Object> classes = new ArrayList<>();
        studentClasses(store, u).forEach(c -> classes.add(classInfo(store, c)));
        rs.put("classInfoList", classes);
        rs.put("systemDate", store.now());
        String status = req.param("assignmentStatus");
        if (status != null && !status.isBlank()) {
            rs.putAll(assignmentLists(store, u, (int) req.number("assignmentStatus", STATUS_ALL)));
        }
        return rs;
    }

    static Map<String, Object> member(Store.User m) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", m.id);
        o.put("name", m.name);
        o.put("code", m.code);
        o.put("ssoId", m.ssoId);
        o.put("imageUrl", m.img);
        return o;
    }

    /** A class as the app's ClassInfoDetail. */
    static Map<String, Object> classInfo(Store store, Store.Clazz c) {
        Store.Grade g = store.grade(c.gradeId);
        List<Object> teachers = new ArrayList<>(), students = new ArrayList<>();
        c.teacherIds.stream().map(store::user).filter(x -> x != null).forEach(x -> teachers.add(member(x)));
        c.studentIds.stream().map(store::user).filter(x -> x != null).forEach(x -> students.add(member(x)));
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", c.id);
        o.put("className", c.name);
        o.put("classCode", c.classCode);
        o.put("grade", g == null ? "" : g.name);
        o.put("studentNumber", students.size());
        o.put("teacherList", teachers);
        o.put("studentList", students);
        return o;
    }

    /** A task as the app's AssignmentBean; status 1 when the student finished it. */
    static Map<String, Object> assignmentBean(Store store, CourseEndpoints.State course, Store.User u, Store.Task t) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", t.id);
        o.put("name", t.name);
        o.put("type", appType(t));
        o.put("status", finished(store, course, u, t) ? 1 : 0);
        o.put("createTime", t.startTime);
        o.put("publishTime", t.startTime);
        o.put("startTime", t.startTime);
        o.put("endTime", t.endTime);
        return o;
    }

    /**
     * The tasks of one filter, the pinned ones apart: 1 those not past their deadline, 2 those given
     * in the last seven days and not past their deadline, 3 all, 4 those past their deadline.
     */
    static Map<String, Object> assignmentLists(Store store, Store.User u, int status) {
        if (status < STATUS_DEADLINE || status > STATUS_OVER) {
            throw new ApiError(ApiError.BAD_REQUEST, "任务状态参数错误");
        }
        State st = state(store);
        CourseEndpoints.State course = CourseEndpoints.state(store);
        long now = store.now(), newSince = store.dayStart(-NEW_DAYS + 1);
        List<Object> top = new ArrayList<>(), others = new ArrayList<>();
        for (Store.Task t : studentTasks(store, u)) {
            boolean over = t.endTime < now;
            boolean match = switch (status) {
                case STATUS_DEADLINE -> !over;
                case STATUS_NEW -> !over && t.startTime >= newSince;
                case STATUS_OVER -> over;
                default -> true;
            };
            if (match) {
                (st.seed.pinnedTaskIds.contains(t.id) ? top : others).add(assignmentBean(store, course, u, t));
            }
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("topCourseList", top);
        rs.put("courseList", others);
        return rs;
    }

    /** The student's tasks of the filter in courseStatus; the app sorts and groups them. */
    static Object assignments(Store store, Request req) {
        Store.User u = AppService.role(req, false);
        Map<String, Object> rs = assignmentLists(store, u, (int) req.number("courseStatus", STATUS_ALL));
        rs.put("systemDate", store.now());
        return rs;
    }

    /** The red dots of the student's message types: notices and newly given tasks not yet read or opened. */
    static Object redPoints(Store store, Request req) {
        Store.User u = AppService.role(req, false);
        State st = state(store);
        CourseEndpoints.State course = CourseEndpoints.state(store);
        Set<String> read = st.read.getOrDefault(u.id, Set.of());
        Set<String> classIds = new HashSet<>();
        studentClasses(store, u).forEach(c -> classIds.add(c.id));
        boolean classNotice = store.notices.stream().anyMatch(n -> classIds.contains(n.classId) && !read.contains(n.id));
        long now = store.now();
        boolean task = studentTasks(store, u).stream().anyMatch(t -> t.endTime >= now && !read.contains("task:" + t.id)
                && !course.enrolments.containsKey(u.id + "/" + t.id)
                && t.cardIds.stream().noneMatch(id -> CourseEndpoints.best(store, course, u.id, id, t.id) != null));
        Map<String, Object> rs = LearningTeacherEndpoints.noticeDots(store, u);
        rs.put("assignment", task);
        rs.put("classX", classNotice);
        return rs;
    }

    // ---- class activities

    static List<Activity> studentActivities(Store store, Store.User u) {
        Set<String> classIds = new HashSet<>();
        studentClasses(store, u).forEach(c -> classIds.add(c.id));
        return state(store).activities.stream().filter(a -> classIds.contains(a.classId)).toList();
    }

    /** An activity as the app's AssignmentBean; status 1 when the student joined it. */
    static Map<String, Object> activityBean(State st, Store.User u, Activity a) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", a.id);
        o.put("name", a.name);
        o.put("type", a.type);
        o.put("status", st.joined.getOrDefault(a.id, Map.of()).containsKey(u.id) ? 1 : 0);
        o.put("createTime", a.startTime);
        o.put("publishTime", a.startTime);
        o.put("startTime", a.startTime);
        o.put("endTime", a.endTime);
        return o;
    }

    /** The activities of the student's classes: those going on now, and the others (ended or not begun). */
    static Object activities(Store store, Request req) {
        Store.User u = AppService.role(req, false);
        State st = state(store);
        long now = store.now();
        List<Object> going = new ArrayList<>(), others = new ArrayList<>();
        for (Activity a : studentActivities(store, u)) {
            (a.startTime <= now && now <= a.endTime ? going : others).add(activityBean(st, u, a));
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("inProgressActivityList", going);
        rs.put("otherActivityList", others);
        return rs;
    }

    /** The student joins an activity of their class (courseId is its id) and gets its page. */
    static Object enrollActivity(Store store, Request req) {
        Store.User u = AppService.role(req, false);
        State st = state(store);
        String id = req.need("courseId");
        Activity a = st.activities.stream().filter(x -> x.id.equals(id)).findFirst()
                .orElseThrow(() -> new ApiError(ApiError.NOT_FOUND, "活动不存在"));
        if (studentClasses(store, u).stream().noneMatch(c -> c.id.equals(a.classId))) {
            throw new ApiError(ApiError.FORBIDDEN, "你不在该活动的班级中");
        }
        if (a.startTime > store.now()) {
            throw new ApiError(ApiError.BAD_REQUEST, "活动尚未开始");
        }
        st.joined.computeIfAbsent(a.id, k -> new LinkedHashMap<>()).putIfAbsent(u.id, store.now());
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("name", a.name);
        rs.put("url", a.url);
        return rs;
    }

    // ---- self-study

    static int[] paging(Request req) {
        int page = (int) req.number("page", 1), size = (int) req.number("pageSize", 20);
        if (page < 1 || size < 1) {
            throw new ApiError(ApiError.BAD_REQUEST, "分页参数错误");
        }
        return new int[]{page, size};
    }

    static <T> List<T> page(List<T> list, int[] p) {
        int from = Math.min((p[0] - 1) * p[1], list.size());
        return list.subList(from, Math.min(from + p[1], list.size()));
    }

    /** A page of the courses the student took up in self-study, the latest first. */
    static Object selfCourses(Store store, Request req) {
        Store.User u = AppService.role(req, false);
        CourseEndpoints.State course = CourseEndpoints.state(store);
        int[] p = paging(req);
        List<CourseEndpoints.Enrolment> mine = new ArrayList<>();
        for (CourseEndpoints.Enrolment e : course.enrolments.values()) {
            if (e.userId.equals(u.id) && e.instanceId.equals(CourseEndpoints.selfInstance(u.id, e.courseId))) {
                mine.add(e);
            }
        }
        mine.sort(Comparator.comparingLong((CourseEndpoints.Enrolment e) -> e.time).reversed());
        List<Object> list = new ArrayList<>();
        for (CourseEndpoints.Enrolment e : page(mine, p)) {
            Store.Course c = store.course(e.courseId);
            if (c != null) {
                Map<String, Object> bean = CourseEndpoints.courseBean(store, course, c, u);
                bean.put("assignmentId", e.instanceId);
                bean.put("isJoinStudy", true);
                list.add(bean);
            }
        }
        return Map.of("courseList", list);
    }

    /** The card's tags with the tags above them in the catalogue (a card of "日常生活" is also "听力"). */
    static List<Integer> tagsWithParents(CourseEndpoints.State course, List<Integer> tags) {
        Set<Integer> all = new LinkedHashSet<>(tags);
        for (Integer id : tags) {
            JsonObject tag = CourseEndpoints.findTag(course, id);
            while (tag != null && tag.has("parentId") && tag.get("parentId").getAsInt() != 0) {
                int parent = tag.get("parentId").getAsInt();
                all.add(parent);
                tag = CourseEndpoints.findTag(course, parent);
            }
        }
        return new ArrayList<>(all);
    }

    /**
     * A page of the training cards the student added to self-study, as the app's ExciseCardBean:
     * the card's structure (taskList), tags and length; id is the card's course (the card page
     * opens it), courseWareId the card.
     */
    static Object selfExercises(Store store, Request req) {
        Store.User u = AppService.role(req, false);
        state(store);
        CourseEndpoints.State course = CourseEndpoints.state(store);
        int[] p = paging(req);
        List<String[]> cards = new ArrayList<>();
        course.selfCards.forEach((key, ids) -> {
            if (key.startsWith(u.id + "/")) {
                ids.forEach(id -> cards.add(new String[]{key.substring(key.indexOf('/') + 1), id}));
            }
        });
        List<Object> list = new ArrayList<>();
        for (String[] cc : page(cards, p)) {
            Store.Course c = store.course(cc[0]);
            Store.Card k = CourseEndpoints.card(store, cc[1]);
            if (c == null || k == null) {
                continue;
            }
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", c.id);
            o.put("title", k.title);
            o.put("description", k.description);
            o.put("duration", k.duration * 1000L);
            o.put("studyNum", CourseEndpoints.learnersOfCard(store, course, k.id).size());
            o.put("imgUrl", c.imgUrl);
            o.put("taskList", CourseEndpoints.structureJson(course, c, Set.of(k.id)));
            o.put("courseWareId", k.id);
            o.put("publishNum", (int) store.tasks.stream().filter(t -> t.cardIds.contains(k.id)).count());
            o.put("tagList", tagsWithParents(course, CourseEndpoints.cardMeta(course, k.id).tags));
            list.add(o);
        }
        return Map.of("exciseCardList", list);
    }

    // ---- scores

    static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** The student's score of a task: the mean of the best scores of its done cards, or null. */
    static Double taskScore(Store store, CourseEndpoints.State course, Store.User s, Store.Task t) {
        List<Integer> scores = t.cardIds.stream().map(id -> CourseEndpoints.best(store, course, s.id, id, t.id))
                .filter(x -> x != null).toList();
        return scores.isEmpty() ? null : round1(scores.stream().mapToInt(Integer::intValue).average().getAsDouble());
    }

    /**
     * A student's term report in a class: classCourseId is the class id, over the score template's
     * term, or "schoolTermId_classId" (an entry of the student's term scores), over that term.
     */
    static Object scoreReport(Store store, Request req) {
        Store.User u = req.user();
        Store.User s = allowedStudent(store, u, student(store, req.need("studentId")));
        String[] ids = req.need("classCourseId").split("_", 2);
        Store.Clazz cl = store.clazz(ids[ids.length - 1]);
        if (cl == null || !cl.studentIds.contains(s.id)) {
            throw new ApiError(ApiError.NOT_FOUND, "该学生不在这个班级课程中");
        }
        Template tpl = state(store).seed.scoreTemplate;
        long start = store.dayStart(tpl.termStartDay), end = store.dayStart(tpl.termEndDay + 1) - 1;
        for (MyEndpoints.Term t : MyEndpoints.state(store).terms) {
            if (ids.length == 2 && t.id.equals(ids[0])) {
                start = t.startTime;
                end = t.endTime;
            }
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("cycleStart", start);
        rs.put("cycleEnd", end);
        rs.put("templateId", tpl.id);
        rs.put("scoreList", List.of(termScores(store, s, cl, start, end)));
        rs.put("termEndStatus", store.now() > end);
        return rs;
    }

    /**
     * A student's scores in a class over a term (from, to) by the score template: course tasks
     * (item 21, the mean of the scores of the tasks given in the term), self-study time (maxHours:
     * the minutes of the self-study cards done in the term, full marks at maxHours) and class
     * activities (maxNumbers: the activities of the term joined, full marks at maxNumbers); each
     * item weighs its percent of the total, studentScore.
     */
    static Map<String, Object> termScores(Store store, Store.User s, Store.Clazz cl, long from, long to) {
        State st = state(store);
        CourseEndpoints.State course = CourseEndpoints.state(store);
        Template tpl = st.seed.scoreTemplate;
        List<Object> children = new ArrayList<>();
        double total = 0;
        boolean allDone = true;
        for (ScoreItem item : tpl.items) {
            List<Object> detail = new ArrayList<>();
            double score;
            boolean complete;
            String dataJson;
            if (item.maxHours != null) {
                Map<String, Long> minutes = new LinkedHashMap<>();
                for (CourseEndpoints.Result r : course.results) {
                    Store.Card k = CourseEndpoints.card(store, r.cardId);
                    Store.Course c = k == null ? null : store.courses.stream()
                            .filter(x -> CourseEndpoints.unitOfCard(x, r.cardId) != null).findFirst().orElse(null);
                    if (r.userId.equals(s.id) && c != null && store.dayStart(r.day) >= from && store.dayStart(r.day) <= to) {
                        minutes.merge(c.name, (long) k.duration / 60, Long::sum);
                    }
                }
                long sum = 0;
                for (Map.Entry<String, Long> e : minutes.entrySet()) {
                    detail.add(detail(e.getKey(), e.getValue().doubleValue(), null, null));
                    sum += e.getValue();
                }
                score = Math.min(100.0, sum * 100.0 / (item.maxHours * 60));
                complete = score >= 100;
                dataJson = "{\"maxHours\":" + item.maxHours + "}";
            } else if (item.maxNumbers != null) {
                int n = 0;
                for (Activity a : st.activities) {
                    if (a.classId.equals(cl.id) && a.startTime >= from && a.startTime <= to
                            && st.joined.getOrDefault(a.id, Map.of()).containsKey(s.id)) {
                        detail.add(detail(a.name, 1.0, null, a.id));
                        n++;
                    }
                }
                score = Math.min(100.0, n * 100.0 / item.maxNumbers);
                complete = score >= 100;
                dataJson = "{\"maxNumbers\":" + item.maxNumbers + "}";
            } else {
                double sum = 0;
                int count = 0;
                complete = true;
                for (Store.Task t : store.tasks) {
                    if (!t.classId.equals(cl.id) || t.startTime > store.now() || t.startTime < from || t.startTime > to) {
                        continue;
                    }
                    Double ts = taskScore(store, course, s, t);
                    long done = t.cardIds.stream().filter(id -> CourseEndpoints.best(store, course, s.id, id, t.id) != null).count();
                    detail.add(detail(t.name, ts, t.cardIds.isEmpty() ? 0.0 : done * 100.0 / t.cardIds.size(), t.id));
                    sum += ts == null ? 0 : ts;
                    count++;
                    complete &= finished(store, course, s, t);
                }
                score = count == 0 ? 0 : sum / count;
                complete &= count > 0;
                dataJson = "";
            }
            score = round1(score);
            total += score * item.percent / 100;
            allDone &= complete;
            Map<String, Object> child = new LinkedHashMap<>();
            child.put("id", String.valueOf(item.item));
            child.put("item", item.item);
            child.put("name", item.name);
            child.put("percent", item.percent);
            child.put("score", score);
            child.put("complete", complete);
            child.put("dataJson", dataJson);
            child.put("detail", detail);
            children.add(child);
        }
        Map<String, Object> template = new LinkedHashMap<>();
        template.put("id", tpl.id);
        template.put("name", tpl.name);
        template.put("percent", 100);
        template.put("score", round1(total));
        template.put("dataJson", "");
        template.put("children", children);
        Map<String, Object> scores = new LinkedHashMap<>();
        scores.put("templateData", List.of(template));
        scores.put("totalScore", 100.0);
        scores.put("studentScore", round1(total));
        scores.put("complete", allDone);
        return scores;
    }

    static Map<String, Object> detail(String name, Double score, Double progress, String originId) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("name", name);
        o.put("score", score);
        o.put("progress", progress);
        o.put("originId", originId);
        return o;
    }

    /** The course and the cards of a learner's course instance: a task id, else a course id (self-study). */
    static Object[] instance(Store store, Store.User s, String id) {
        Store.Task t = CourseEndpoints.task(store, id);
        if (t != null) {
            CourseEndpoints.studentTask(store, s, t.id);
            return new Object[]{CourseEndpoints.needCourse(store, t.courseId), new LinkedHashSet<>(t.cardIds), t.id};
        }
        Store.Course c = CourseEndpoints.visibleCourse(store, s, id);
        return new Object[]{c, new LinkedHashSet<>(CourseEndpoints.cardIds(c)), null};
    }

    /**
     * A student's study record of a course instance (courseId: a task id, or a course for
     * self-study): per unit its cards, per card its study tasks, done when the card is done, the
     * test tasks with the card's score out of 100.
     */
    @SuppressWarnings("unchecked")
    static Object studyRecord(Store store, Request req) {
        Store.User u = req.user();
        CourseEndpoints.State course = CourseEndpoints.state(store);
        Store.User s = allowedStudent(store, u, student(store, req.need("stuId")));
        Object[] in = instance(store, s, req.need("courseId"));
        Store.Course c = (Store.Course) in[0];
        Set<String> cards = (Set<String>) in[1];
        String taskId = (String) in[2];
        List<Object> units = new ArrayList<>();
        for (Store.Unit unit : c.units) {
            List<Object> nodes = new ArrayList<>();
            for (Store.Card k : unit.cards) {
                if (!cards.contains(k.id)) {
                    continue;
                }
                Integer best = CourseEndpoints.best(store, course, s.id, k.id, taskId);
                List<CourseEndpoints.TaskDef> defs = CourseEndpoints.cardMeta(course, k.id).tasks;
                List<Object> groups = new ArrayList<>();
                for (int i = 0; i < defs.size(); i++) {
                    boolean test = "task".equals(defs.get(i).tabType);
                    Map<String, Object> g = new LinkedHashMap<>();
                    g.put("role", "group");
                    g.put("name", defs.get(i).name);
                    g.put("nodeId", "g" + (i + 1));
                    g.put("path", unit.id + "/" + k.id + "/g" + (i + 1));
                    g.put("required", test);
                    g.put("completeFlag", best != null);
                    g.put("score", test && best != null ? best.doubleValue() : null);
                    g.put("taskQuesTotalScore", test ? 100.0 : null);
                    groups.add(g);
                }
                Map<String, Object> node = new LinkedHashMap<>();
                node.put("role", "node");
                node.put("name", k.title);
                node.put("nodeId", k.id);
                node.put("path", unit.id + "/" + k.id);
                node.put("completeFlag", best != null);
                node.put("children", groups);
                nodes.add(node);
            }
            if (!nodes.isEmpty()) {
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("role", "unit");
                o.put("name", unit.name);
                o.put("nodeId", unit.id);
                o.put("path", unit.id);
                o.put("children", nodes);
                units.add(o);
            }
        }
        return Map.of("unitPerformances", units);
    }

    /**
     * A student's scores in a course instance as the course structure plus scoreJson
     * ("unitId/cardId" → isSemester and, per joinUrl, the score out of 100); stage tests are the
     * cards listed in semesterCardIds. The student is named by userId or ssoId.
     */
    @SuppressWarnings("unchecked")
    static Object courseScores(Store store, Request req) {
        Store.User u = req.user();
        State st = state(store);
        CourseEndpoints.State course = CourseEndpoints.state(store);
        String userId = req.param("userId"), ssoId = req.param("ssoId");
        Store.User s = store.users.stream().filter(x -> x.id.equals(userId) || x.id.equals(ssoId)
                        || (x.ssoId != null && (x.ssoId.equals(userId) || x.ssoId.equals(ssoId))))
                .findFirst().orElse(u);
        allowedStudent(store, u, student(store, s.id));
        Object[] in = instance(store, s, req.need("courseId"));
        Store.Course c = (Store.Course) in[0];
        Set<String> cards = (Set<String>) in[1];
        String taskId = (String) in[2];
        Map<String, Object> progress = new LinkedHashMap<>();
        boolean end = true;
        for (Store.Unit unit : c.units) {
            for (Store.Card k : unit.cards) {
                if (!cards.contains(k.id)) {
                    continue;
                }
                Integer best = CourseEndpoints.best(store, course, s.id, k.id, taskId);
                end &= best != null;
                List<CourseEndpoints.TaskDef> defs = CourseEndpoints.cardMeta(course, k.id).tasks;
                Map<String, Object> tasks = new LinkedHashMap<>();
                for (int i = 0; i < defs.size(); i++) {
                    boolean test = "task".equals(defs.get(i).tabType);
                    Map<String, Object> score = new LinkedHashMap<>();
                    score.put("score", test && best != null ? best.doubleValue() : null);
                    score.put("scoreSum", test ? 100.0 : 0.0);
                    score.put("isComplate", best != null ? 1 : 0);
                    tasks.put(unit.id + "/" + k.id + "/g" + (i + 1), score);
                }
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("isSemester", st.seed.semesterCardIds.contains(k.id));
                p.put("taskProgress", tasks);
                progress.put(unit.id + "/" + k.id, p);
            }
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("structureJson", CourseEndpoints.structureJson(course, c, cards));
        rs.put("scoreJson", StubServer.GSON.toJson(progress));
        rs.put("end", end);
        return rs;
    }

    // ---- study card

    /** The user's study card: its end (0 when none), the server time, and the activations (none is ever accepted). */
    static Object studyCard(Store store, Request req) {
        Store.User u = req.user();
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("expireTime", store.studyCardEnd(u.id));
        rs.put("currentTime", store.now());
        rs.put("activeLogList", List.of());
        return rs;
    }

    /** Activation by code: a code of the wrong form is 1500; no code is valid here, so every other one is refused. */
    static Object activateStudyCard(Request req) {
        AppService.role(req, false);
        String code = req.need("cardCode").trim();
        if (!CARD_CODE.matcher(code).matches()) {
            throw new ApiError(ApiError.BAD_REQUEST, "激活码格式不正确");
        }
        throw new ApiError(ApiError.NOT_FOUND, "激活码无效或已被使用");
    }
}
