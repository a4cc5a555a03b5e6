// Part of the stand-in backend server: the teacher module (home, class tasks, answer analysis, terms, scores, notices).
package cn.alnora.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The teacher's side of the app: /tm routes on teaching.example and school.example (the app names
 * both hosts for the same service) and /apiv2 routes on app.example.
 * <p>
 * Classes, members, tasks, class notices and scores are the store's. The "learning_teacher" section
 * of data.json adds the class terms (a class in a term is a "class course"; its id is also the term
 * id, and the current term of a class has the class id, so other modules that take a class course
 * id as a class id stay in step), the operation log, the system and school notices and the study
 * mode settings of tasks. A task belongs to the term of its class that contains its start. A
 * student's score in a task is the average over the task's cards of the best score per card
 * (missing cards count 0); the term score weights the course-task average, the training average
 * and the study time by the term's rule.
 */
final class LearningTeacherEndpoints {
    private LearningTeacherEndpoints() {
    }

    /** BaseObserver.STATUS_NOT_MATCH_SCORE_TIME (-21): the end time is after the term end; value = term end. */
    static final int END_AFTER_TERM = -21;
    /** BaseObserver.STATUS_NOT_MATCH_SCORE_TIME_CURRENT (-22): the end time is before now. */
    static final int END_BEFORE_NOW = -22;
    /** BaseObserver.STATUS_NOT_MATCH_TERM_TIME_START/END (4018/4019): published tasks lie outside the new term. */
    static final int TERM_START_AFTER_TASK = 4018;
    static final int TERM_END_BEFORE_TASK = 4019;
    /** Operation log types, as the class log screen's filter lists them. */
    static final int LOG_COURSE = 1, LOG_TRAIN = 2, LOG_PLAN = 3, LOG_SCORE = 4, LOG_MEMBER = 5, LOG_TEACHER = 6;
    /** Task notices get ids above this, so their ids never meet notice ids. */
    static final long TASK_NOTICE_BASE = 1_000_000L;
    /** How self-study counts (the app's ScoreStatisticRuleActivity types): hours, cards done, scores. */
    static final int SELF_LEARN_TIME = 25, SELF_LEARN_CARDS = 26, SELF_LEARN_SCORE = 27;
    static final String JOIN_URL = "https://site.example/share/joinclass.html?target=";

    static final class Rule {
        int courseAssignmentScorePercentage = 40, exciseAssignmentScorePercentage = 30;
        int courseAssignmentDurationPercentage = 10, courseAssignmentDurationMaxNumber = 10;
        int interactionPercentage = 10, interactionMaxNumber = 20;
        int selfLearnPercentage = 10, selfLearnType = SELF_LEARN_TIME, selfHourMaxData = 10, selfCardMaxData = 50;
    }

    static final class Term {
        String id, classId;
        int year, termNo, startDay, endDay, archiveDay;
        boolean archived;
        long startTime, endTime, archiveTime, cycleStart, cycleEnd;
        Rule rule = new Rule();
    }

    static final class Log {
        String id, classId, teacherId, message;
        int operationType, day;
        long createTime;
    }

    /** A system notice (to every user of a role) or a school notice (schId), or a task reminder (userIds). */
    static final class Notice {
        String id, scope, schId, title, content, publisher, taskId;
        int role = -1, day;
        long time;
        List<String> userIds = new ArrayList<>();
    }

    static final class Section {
        List<Term> terms = new ArrayList<>();
        List<Log> logs = new ArrayList<>();
        List<Notice> notices = new ArrayList<>();
    }

    static final class State {
        final List<Term> terms = new ArrayList<>();
        final List<Log> logs = new ArrayList<>();
        final List<Notice> notices = new ArrayList<>();
        /** userId -> ids of notices read. */
        final Map<String, Set<String>> read = new LinkedHashMap<>();
        /** taskId -> the study mode setting the teacher saved (the app's strategyJson). */
        final Map<String, JsonObject> studyModes = new LinkedHashMap<>();
        int seq = 1;
    }

    static State state(Store store) {
        return store.module("learning_teacher", () -> {
            JsonElement section = store.seed.get("learning_teacher");
            Section seed = section == null ? new Section() : StubServer.GSON.fromJson(section, Section.class);
            State st = new State();
            for (Term t : seed.terms) {
                t.startTime = store.dayStart(t.startDay);
                t.endTime = store.dayStart(t.endDay + 1) - 1;
                t.year = Instant.ofEpochMilli(t.startTime).atZone(java.time.ZoneId.systemDefault()).getYear();
                t.cycleStart = t.startTime;
                t.cycleEnd = t.endTime;
                if (t.archived) {
                    t.archiveTime = store.dayStart(t.archiveDay) + Store.DAY / 2;
                }
                if (t.rule == null) {
                    t.rule = new Rule();
                }
                st.terms.add(t);
            }
            for (Log l : seed.logs) {
                l.id = String.valueOf(st.seq++);
                l.createTime = store.dayStart(l.day) + Store.DAY / 2;
                st.logs.add(l);
            }
            for (Notice n : seed.notices) {
                n.time = store.dayStart(n.day) + Store.DAY / 3;
                st.notices.add(n);
            }
            return st;
        });
    }

    static void register(Routes routes, Store store) {
        for (String service : new String[]{"teaching", "school"}) {
            routes.service(service, service + ".example")
                    .get("/tm/classCourse/index/dataStatistics", req -> statistics(store, req))
                    .get("/tm/classCourse/getAllSimpleClassCourse", req -> classCourses(store, req))
                    .get("/tm/classCourse/getClassCourseById", req -> classCourse(store, req))
                    .get("/tm/classCourse/getUnableTermList", req -> historyClasses(store, req))
                    .post("/tm/classCourse/archiveClassCourse", req -> archive(store, req))
                    .get("/tm/classCourse/exercise/getCanPublishClassCourseList", req -> publishTargets(store, req, null))
                    .get("/tm/classCourse/getClassesWhenPublishAssignment", req -> publishTargets(store, req, req.need("courseId")))
                    .get("/tm/common/getClassQRCode", req -> qrCode(store, req))
                    .post("/tm/course/getExtraInfoByCourseIdList", req -> extraInfo(store, req))
                    .post("/tm/course/homework/getBindHomeworkCourseInfoByIdList", req -> boundHomework(store, req))
                    .post("/tm/course/deleteCourseByIdList", req -> deleteTasks(store, req))
                    .any("/tm/course/editAssignmentEndTimeByAssignmentId", req -> changeEndTime(store, req))
                    .post("/tm/course/publishCourse", req -> publishCourse(store, req))
                    .get("/tm/course/getCourseStatusByCourseIdAndClassId", req -> taskStatus(store, req))
                    .post("/tm/studySituation/sendAssignmentNoticeToStudent", req -> remind(store, req))
                    .get("/tm/course/getStudyModeDetail", req -> studyMode(store, req))
                    .post("/tm/course/studyModeSetting", req -> saveStudyMode(store, req))
                    .get("/tm/answerAnalysis/classDetail/unitSituationList", req -> classUnits(store, req))
                    .get("/tm/answerAnalysis/classDetail/unitTaskSituationList", req -> classUnitTasks(store, req))
                    .get("/tm/answerAnalysis/studentDetail/unitStudyRecord", req -> studentUnits(store, req))
                    .get("/tm/answerAnalysis/studentDetail/unitTaskStudyRecord", req -> studentUnitTasks(store, req))
                    .get("/tm/class/getAllClassesBySchool", req -> schoolClasses(store, req))
                    .get("/tm/class/getStudentListByClassId", req -> members(store, req, false))
                    .get("/tm/class/getTeacherListByClassId", req -> members(store, req, true))
                    .post("/tm/class/kickOutStudents", req -> kickOut(store, req))
                    .post("/tm/class/getTeacherOperationLogByOptions", req -> logs(store, req))
                    .get("/tm/score/getClassStudentOnlyScoreList", req -> scoreList(store, req, "classCourseId"))
                    .get("/tm/score/getTemplateDetail", req -> template(store, req))
                    .post("/tm/score/updateScoreCycle", req -> scoreCycle(store, req));
        }
        routes.service("app", "app.example")
                .get("/apiv2/app/teacher/notice/getNoticeTypeRedPoint", req -> redPoint(store, req))
                .get("/apiv2/app/teacher/notice/getNoticeListByTeacher", req -> noticePage(store, req, systemNotices(store, teacher(req))))
                .get("/apiv2/app/teacher/notice/getSchoolNoticeList", req -> noticePage(store, req, schoolNotices(store, teacher(req))))
                .get("/apiv2/app/teacher/notice/getTeacherPublishedNotice", req -> noticePage(store, req, publishedNotices(store, teacher(req))))
                .get("/apiv2/app/teacher/notice/getNoticeDetail", req -> noticeDetail(store, req, teacher(req)))
                .post("/apiv2/app/teacher/notice/publishNoticeByTeacher", req -> publishNotice(store, req))
                .get("/apiv2/app/student/notice/getSystemNoticeList", req -> noticePage(store, req, systemNotices(store, student(req))))
                .get("/apiv2/app/student/notice/getSchoolNoticeList", req -> noticePage(store, req, schoolNotices(store, student(req))))
                .get("/apiv2/app/student/notice/getClassNoticeList", req -> noticePage(store, req, classNotices(store, student(req))))
                .get("/apiv2/app/student/notice/getAssignmentNoticeList", req -> noticePage(store, req, taskNotices(store, student(req))))
                .get("/apiv2/app/student/notice/getNoticeDetailById", req -> noticeDetail(store, req, student(req)))
                .get("/apiv2/app/teacher/info/index", req -> teacherInfo(store, req))
                .get("/apiv2/app/common/getClassQRCode", req -> joinUrl(classOfTeacher(store, teacher(req), req.need("classId"))))
                .get("/apiv2/app/teacher/class/getClassListByUser", req -> legacyClasses(store, req))
                .get("/apiv2/app/teacher/term/getClassesWhenPublishAssignment", req -> legacyClasses(store, req))
                .get("/apiv2/app/teacher/assignment/getAllAssignmentByClass", req -> legacyTasks(store, req))
                .get("/apiv2/app/teacher/assignment/editAssignmentEndTimeByAssignmentId", req -> changeEndTime(store, req))
                .get("/apiv2/app/teacher/term/getValidTermByClass", req -> validTerm(store, req))
                .get("/apiv2/app/teacher/term/getCreateOfTermNo", req -> newTermInfo(store, req))
                .post("/apiv2/app/teacher/term/addClassTerm", req -> addTerm(store, req))
                .post("/apiv2/app/teacher/term/updateClassTerm", req -> updateTerm(store, req))
                .get("/apiv2/app/teacher/term/getHistoryTermByClass", req -> historyTerms(store, req))
                .get("/apiv2/app/teacher/term/getAllTermByClass", req -> allTerms(store, req))
                .get("/apiv2/app/teacher/term/checkClassTerm", req -> checkTerm(store, req))
                .get("/apiv2/app/teacher/score/getScoreListByClassIdAndTermId", req -> scoreList(store, req, "termId"))
                .get("/apiv2/app/teacher/score/getScoreDistributionByClass", req -> distribution(store, req))
                .get("/apiv2/app/teacher/score/getScoreRuleByTerm", req -> rule(store, req))
                .post("/apiv2/app/teacher/score/saveScoreRuleByTerm", req -> saveRule(store, req))
                .post("/apiv2/app/teacher/score/useRulesToClass", req -> syncRule(store, req))
                .get("/apiv2/app/teacher/score/getScoreCalculateStatusByClassAndTerm", req -> calculateStatus(store, req));
    }

    // ------------------------------------------------------------------ look-ups

    static Store.User teacher(Request req) {
        return AppService.role(req, true);
    }

    static Store.User student(Request req) {
        return AppService.role(req, false);
    }

    static Store.Clazz classOfTeacher(Store store, Store.User u, String classId) {
        Store.Clazz c = store.clazz(classId);
        if (c == null) {
            throw new ApiError(ApiError.NOT_FOUND, "班级不存在");
        }
        if (!c.teacherIds.contains(u.id)) {
            throw new ApiError(ApiError.FORBIDDEN, "您不是该班级的老师");
        }
        return c;
    }

    static List<Store.Clazz> teacherClasses(Store store, Store.User u) {
        return store.classes.stream().filter(c -> c.teacherIds.contains(u.id)).toList();
    }

    static Term term(Store store, String id) {
        return state(store).terms.stream().filter(t -> t.id.equals(id)).findFirst()
                .orElseThrow(() -> new ApiError(ApiError.NOT_FOUND, "学期不存在"));
    }

    /** The term, whose class the teacher must teach. */
    static Term termOfTeacher(Store store, Store.User u, String id) {
        Term t = term(store, id);
        classOfTeacher(store, u, t.classId);
        return t;
    }

    /**
     * The class's current (not archived) term, or null. A class that has no term at all (one the
     * teacher has just joined) gets the current school term of its school (the "my" module's).
     */
    static Term currentTerm(Store store, String classId) {
        State st = state(store);
        if (st.terms.stream().noneMatch(t -> t.classId.equals(classId))) {
            Store.Clazz c = store.clazz(classId);
            long now = store.now();
            MyEndpoints.Term school = c == null ? null : MyEndpoints.state(store).terms.stream()
                    .filter(s -> s.schIds.contains(c.schId) && s.startTime <= now && now <= s.endTime).findFirst().orElse(null);
            if (school != null) {
                Term t = new Term();
                t.id = classId;
                t.classId = classId;
                t.year = java.time.LocalDate.ofInstant(Instant.ofEpochMilli(school.startTime), java.time.ZoneId.systemDefault()).getYear();
                t.termNo = Math.abs(school.termNo);
                t.startTime = t.cycleStart = school.startTime;
                t.endTime = t.cycleEnd = school.endTime;
                st.terms.add(t);
            }
        }
        return st.terms.stream().filter(t -> t.classId.equals(classId) && !t.archived).findFirst().orElse(null);
    }

    static List<Term> classTerms(Store store, String classId) {
        return state(store).terms.stream().filter(t -> t.classId.equals(classId))
                .sorted(Comparator.comparingLong(t -> t.startTime)).toList();
    }

    static List<Store.Task> termTasks(Store store, Term t) {
        return store.tasks.stream().filter(k -> k.classId.equals(t.classId) && k.startTime >= t.startTime && k.startTime <= t.endTime)
                .sorted(Comparator.comparingLong((Store.Task k) -> k.startTime).reversed()).toList();
    }

    static Store.Task task(Store store, String id) {
        return store.tasks.stream().filter(t -> t.id.equals(id)).findFirst()
                .orElseThrow(() -> new ApiError(ApiError.NOT_FOUND, "任务不存在"));
    }

    static Store.Task taskOfTeacher(Store store, Store.User u, String id) {
        Store.Task t = task(store, id);
        classOfTeacher(store, u, t.classId);
        return t;
    }

    /** The app's task type: a store course task (1) is 2; training (3) and training plan (8) are kept. */
    static int appType(Store.Task t) {
        return t.type == 1 ? 2 : t.type;
    }

    static Store.Card card(Store.Course c, String cardId) {
        if (c == null) {
            return null;
        }
        for (Store.Unit u : c.units) {
            for (Store.Card card : u.cards) {
                if (card.id.equals(cardId)) {
                    return card;
                }
            }
        }
        return null;
    }

    /** The best score of the user in one card of the task, or null. */
    static Store.Score best(Store store, String userId, Store.Task t, String cardId) {
        Store.Score best = null;
        for (Store.Score s : store.scores) {
            if (s.userId.equals(userId) && t.id.equals(s.taskId) && cardId.equals(s.cardId) && (best == null || s.score > best.score)) {
                best = s;
            }
        }
        return best;
    }

    static int doneCards(Store store, String userId, Store.Task t) {
        return (int) t.cardIds.stream().filter(c -> best(store, userId, t, c) != null).count();
    }

    /** The student's score in the task: the average of the best card scores, missing cards 0; null without any. */
    static Double taskScore(Store store, String userId, Store.Task t) {
        if (t.cardIds.isEmpty() || doneCards(store, userId, t) == 0) {
            return null;
        }
        double sum = 0;
        for (String c : t.cardIds) {
            Store.Score s = best(store, userId, t, c);
            sum += s == null ? 0 : s.score;
        }
        return round(sum / t.cardIds.size());
    }

    /** Seconds spent: the duration of each card done. */
    static long taskDuration(Store store, String userId, Store.Task t) {
        Store.Course course = store.course(t.courseId);
        long sec = 0;
        for (String c : t.cardIds) {
            Store.Card card = card(course, c);
            if (card != null && best(store, userId, t, c) != null) {
                sec += card.duration;
            }
        }
        return sec;
    }

    static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }

    static int allowJoin(Store store, String classId) {
        MyEndpoints.Setting s = MyEndpoints.state(store).settings.get(classId);
        return s == null ? 0 : s.allowJoin;
    }

    static long joinTime(Store store, String classId, String userId, long fallback) {
        Long t = MyEndpoints.state(store).joinTimes.get(classId + ":" + userId);
        return t == null ? fallback : t;
    }

    static void log(Store store, String classId, Store.User u, int type, String message) {
        State st = state(store);
        Log l = new Log();
        l.id = String.valueOf(st.seq++);
        l.classId = classId;
        l.teacherId = u.id;
        l.operationType = type;
        l.message = message;
        l.createTime = store.now();
        st.logs.add(l);
    }

    static List<String> strings(Request req, String name) {
        JsonElement e = req.json().get(name);
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> out.add(x.getAsString()));
        } else if (e != null && e.isJsonPrimitive()) {
            for (String s : e.getAsString().replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                if (!s.isBlank()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ home and class courses

    static Object statistics(Store store, Request req) {
        Store.User u = teacher(req);
        Set<String> students = new LinkedHashSet<>();
        int classes = 0, courses = 0, exercises = 0;
        for (Store.Clazz c : teacherClasses(store, u)) {
            Term t = currentTerm(store, c.id);
            if (t == null) {
                continue;
            }
            classes++;
            students.addAll(c.studentIds);
            for (Store.Task k : termTasks(store, t)) {
                if (appType(k) == 2) {
                    courses++;
                } else {
                    exercises++;
                }
            }
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("classNum", classes);
        rs.put("stuNum", students.size());
        rs.put("courseNum", courses);
        rs.put("exerciseNum", exercises);
        return rs;
    }

    static Map<String, Object> item(Store store, Store.User u, Term t) {
        Store.Clazz c = store.clazz(t.classId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id);
        m.put("classId", c.id);
        m.put("name", c.name);
        m.put("classCode", c.classCode);
        m.put("studentNum", c.studentIds.size());
        m.put("allowJoin", allowJoin(store, c.id));
        m.put("startTime", t.startTime);
        m.put("endTime", t.endTime);
        m.put("joinTime", String.valueOf(joinTime(store, c.id, u.id, t.startTime)));
        return m;
    }

    static Object classCourses(Store store, Request req) {
        Store.User u = teacher(req);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Clazz c : teacherClasses(store, u)) {
            // a class whose term is archived (the next one not made yet) stays, with its last term
            Term t = currentTerm(store, c.id);
            List<Term> terms = classTerms(store, c.id);
            if (t != null || !terms.isEmpty()) {
                list.add(item(store, u, t != null ? t : terms.get(terms.size() - 1)));
            }
        }
        return Map.of("classCourseVoList", list);
    }

    static Object classCourse(Store store, Request req) {
        Store.User u = teacher(req);
        Term t = termOfTeacher(store, u, req.need("classCourseId"));
        Map<String, Object> m = item(store, u, t);
        List<Map<String, Object>> tasks = new ArrayList<>();
        for (Store.Task k : termTasks(store, t)) {
            tasks.add(taskItem(store, k));
        }
        m.put("courseList", tasks);
        m.put("activityCourseList", ClassActivityEndpoints.termActivities(store, u, t));
        return m;
    }

    static Map<String, Object> taskItem(Store store, Store.Task k) {
        Store.Course course = store.course(k.courseId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", k.id);
        m.put("resourceId", k.courseId);
        m.put("name", k.name);
        m.put("imgUrl", course == null ? "" : course.imgUrl);
        m.put("type", appType(k));
        m.put("cardNum", k.cardIds.size());
        m.put("publishCardNum", k.cardIds.size());
        m.put("createTime", k.startTime);
        m.put("endTime", k.endTime);
        return m;
    }

    static Object historyClasses(Store store, Request req) {
        Store.User u = teacher(req);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Clazz c : teacherClasses(store, u)) {
            for (Term t : classTerms(store, c.id)) {
                if (!t.archived) {
                    continue;
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("classId", c.id);
                m.put("classCourseId", t.id);
                m.put("className", c.name);
                m.put("studentNum", c.studentIds.size());
                m.put("startTime", t.startTime);
                m.put("endTime", t.endTime);
                m.put("archiveTime", t.archiveTime);
                list.add(m);
            }
        }
        return list;
    }

    /** Archives an ended term: it moves to the history classes under an id of its own. */
    static Object archive(Store store, Request req) {
        Store.User u = teacher(req);
        Term t = termOfTeacher(store, u, req.need("classCourseId"));
        if (t.archived) {
            throw new ApiError(ApiError.BAD_REQUEST, "该学期已归档");
        }
        if (store.now() <= t.endTime) {
            throw new ApiError(ApiError.BAD_REQUEST, "学期尚未结束，不能归档");
        }
        t.archived = true;
        t.archiveTime = store.now();
        t.id = t.classId + "-" + t.year + "-" + t.termNo;
        log(store, t.classId, u, LOG_SCORE, u.name + "归档了" + t.year + "学年第" + t.termNo + "学期");
        return t.id;
    }

    static Map<String, Object> target(Store store, Term t) {
        Store.Clazz c = store.clazz(t.classId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id);
        m.put("classId", c.id);
        m.put("className", c.name);
        m.put("startTime", t.startTime);
        m.put("endTime", t.endTime);
        return m;
    }

    /** The teacher's current class courses; for a course, only the classes of the schools it is for. */
    static Object publishTargets(Store store, Request req, String courseId) {
        Store.User u = teacher(req);
        Store.Course course = courseId == null ? null : store.course(courseId);
        if (courseId != null && course == null) {
            throw new ApiError(ApiError.NOT_FOUND, "课程不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Clazz c : teacherClasses(store, u)) {
            Term t = currentTerm(store, c.id);
            if (t != null && (course == null || course.schIds.contains(c.schId))) {
                list.add(target(store, t));
            }
        }
        return Map.of("classCourseList", list);
    }

    static String joinUrl(Store.Clazz c) {
        String target = "joinclass://class?src=utalk2&classcode=" + c.classCode;
        return JOIN_URL + Base64.getEncoder().encodeToString(target.getBytes(StandardCharsets.UTF_8));
    }

    static Object qrCode(Store store, Request req) {
        Store.User u = req.user();
        Store.Clazz c = store.clazz(req.need("classId"));
        if (c == null) {
            throw new ApiError(ApiError.NOT_FOUND, "班级不存在");
        }
        if (!c.teacherIds.contains(u.id) && !c.studentIds.contains(u.id)) {
            throw new ApiError(ApiError.FORBIDDEN, "您不在该班级中");
        }
        return Map.of("joinClassCode", joinUrl(c));
    }

    // ------------------------------------------------------------------ tasks

    static Object extraInfo(Store store, Request req) {
        Store.User u = teacher(req);
        Map<String, Object> rs = new LinkedHashMap<>();
        for (String id : strings(req, "courseIdList")) {
            Store.Task t = taskOfTeacher(store, u, id);
            Store.Course course = store.course(t.courseId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", t.id);
            m.put("cardNum", t.cardIds.size());
            m.put("imgUrl", course == null ? "" : course.imgUrl);
            rs.put(t.id, m);
        }
        return rs;
    }

    /** The tasks among the ids that students have already worked on (deleting them drops their results). */
    static Object boundHomework(Store store, Request req) {
        Store.User u = teacher(req);
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : strings(req, "courseIdList")) {
            Store.Task t = taskOfTeacher(store, u, id);
            if (store.scores.stream().anyMatch(s -> t.id.equals(s.taskId))) {
                list.add(taskItem(store, t));
            }
        }
        return list;
    }

    static Object deleteTasks(Store store, Request req) {
        Store.User u = teacher(req);
        List<String> ids = strings(req, "courseIdList");
        if (ids.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "缺少参数：courseIdList");
        }
        List<Store.Task> tasks = new ArrayList<>();
        for (String id : ids) {
            tasks.add(taskOfTeacher(store, u, id));
        }
        for (Store.Task t : tasks) {
            store.tasks.remove(t);
            store.scores.removeIf(s -> t.id.equals(s.taskId));
            state(store).studyModes.remove(t.id);
            log(store, t.classId, u, logType(t), u.name + "删除了任务“" + t.name + "”");
        }
        return ids;
    }

    static int logType(Store.Task t) {
        return t.type == 8 ? LOG_PLAN : t.type == 3 ? LOG_TRAIN : LOG_COURSE;
    }

    /** A new end time: not before now, not after the term end (then code -21 with the term end as value). */
    static Object changeEndTime(Store store, Request req) {
        Store.User u = teacher(req);
        Store.Task t = taskOfTeacher(store, u, req.need("assignmentId"));
        long end = req.number("endTime", -1);
        if (end <= 0) {
            throw new ApiError(ApiError.BAD_REQUEST, "缺少参数：endTime");
        }
        if (end < store.now()) {
            throw new ApiError(END_BEFORE_NOW, "结束时间不得早于当前时间");
        }
        Term term = classTerms(store, t.classId).stream().filter(x -> t.startTime >= x.startTime && t.startTime <= x.endTime).findFirst().orElse(null);
        if (term != null && end > term.endTime) {
            throw new ApiError(END_AFTER_TERM, "截止时间已超出学期结束时间", term.endTime);
        }
        t.endTime = end;
        t.endDay = (int) Math.floorDiv(end - store.dayStart(0), Store.DAY);
        log(store, t.classId, u, logType(t), u.name + "修改了任务“" + t.name + "”的截止时间");
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("endTime", end);
        return rs;
    }

    /** Publishes a course to classes: one course task (all its cards) per class, until the term end. */
    static Object publishCourse(Store store, Request req) {
        Store.User u = teacher(req);
        Store.Course course = store.course(req.need("resourceId"));
        if (course == null) {
            throw new ApiError(ApiError.NOT_FOUND, "课程不存在");
        }
        List<String> classIds = strings(req, "classIdList");
        if (classIds.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "请选择发布的班级");
        }
        String name = req.param("courseName");
        List<Store.Clazz> classes = new ArrayList<>();
        for (String id : classIds) {
            Store.Clazz c = classOfTeacher(store, u, id);
            if (currentTerm(store, c.id) == null) {
                throw new ApiError(-41, c.name + "没有进行中的学期，不能发布");
            }
            if (!course.schIds.contains(c.schId)) {
                throw new ApiError(ApiError.FORBIDDEN, "该课程不能发布到" + c.name);
            }
            classes.add(c);
        }
        List<String> cards = new ArrayList<>();
        course.units.forEach(unit -> unit.cards.forEach(card -> cards.add(card.id)));
        long next = nextTaskId(store);
        List<String> ids = new ArrayList<>();
        for (Store.Clazz c : classes) {
            Term term = currentTerm(store, c.id);
            Store.Task t = new Store.Task();
            t.id = String.valueOf(next++);
            t.name = name == null || name.isBlank() ? course.name : name;
            t.type = 1;
            t.classId = c.id;
            t.teacherId = u.id;
            t.courseId = course.id;
            t.unitId = course.units.isEmpty() ? null : course.units.get(0).id;
            t.cardIds = new ArrayList<>(cards);
            t.startTime = Math.max(store.now(), term.startTime);
            t.endTime = term.endTime;
            t.startDay = 0;
            t.endDay = (int) Math.floorDiv(t.endTime - store.dayStart(0), Store.DAY);
            store.tasks.add(t);
            ids.add(t.id);
            log(store, c.id, u, LOG_COURSE, u.name + "发布了课程“" + t.name + "”");
        }
        return ids;
    }

    static long nextTaskId(Store store) {
        return store.tasks.stream().mapToLong(t -> {
            try {
                return Long.parseLong(t.id);
            } catch (NumberFormatException e) {
                return 0;
            }
        }).max().orElse(0) + 1;
    }

    /** Completion of a task by each student of its class. */
    static Object taskStatus(Store store, Request req) {
        Store.User u = teacher(req);
        Store.Task t = taskOfTeacher(store, u, req.need("courseId"));
        Store.Clazz c = store.clazz(t.classId);
        List<Map<String, Object>> list = new ArrayList<>();
        int finished = 0;
        for (String sid : c.studentIds) {
            Store.User s = store.user(sid);
            if (s == null) {
                continue;
            }
            int done = doneCards(store, sid, t);
            double percent = t.cardIds.isEmpty() ? 0 : round(100.0 * done / t.cardIds.size());
            if (done == t.cardIds.size() && done > 0) {
                finished++;
            }
            long finishTime = store.scores.stream().filter(x -> x.userId.equals(sid) && t.id.equals(x.taskId))
                    .mapToLong(x -> x.time).max().orElse(0);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("studentId", s.id);
            m.put("studentSsoId", s.ssoId);
            m.put("name", s.name);
            m.put("code", s.code);
            m.put("score", taskScore(store, sid, t));
            m.put("finishedPercent", percent);
            m.put("duration", taskDuration(store, sid, t) * 1000);
            m.put("finishTime", finishTime);
            list.add(m);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", t.id);
        info.put("name", t.name);
        info.put("type", appType(t));
        info.put("courseId", t.courseId);
        info.put("courseInstanceId", t.id);
        info.put("startTime", t.startTime);
        info.put("endTime", t.endTime);
        info.put("totalNum", list.size());
        info.put("finishedNum", finished);
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("courseInfoVo", info);
        rs.put("studentCourseOverviewVoList", list);
        return rs;
    }

    /** Reminds students of a task: each gets a task notice (shown in their study notices). */
    static Object remind(Store store, Request req) {
        Store.User u = teacher(req);
        Store.Task t = taskOfTeacher(store, u, req.need("courseId"));
        List<String> ids = strings(req, "studentIdList");
        Store.Clazz c = store.clazz(t.classId);
        ids.removeIf(id -> !c.studentIds.contains(id));
        if (ids.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "没有需要提醒的学生");
        }
        State st = state(store);
        Notice n = new Notice();
        n.id = String.valueOf(nextNoticeId(store));
        n.scope = "remind";
        n.taskId = t.id;
        n.title = "任务提醒";
        n.content = u.name + "老师提醒你尽快完成任务“" + t.name + "”";
        n.publisher = u.name;
        n.time = store.now();
        n.userIds.addAll(ids);
        st.notices.add(n);
        return ids.size();
    }

    static Object studyMode(Store store, Request req) {
        Store.User u = teacher(req);
        Store.Task t = taskOfTeacher(store, u, req.need("courseId"));
        JsonObject saved = state(store).studyModes.get(t.id);
        JsonObject rs = saved == null ? new JsonObject() : saved.deepCopy();
        rs.addProperty("courseId", t.courseId);
        rs.addProperty("classCourseId", t.id);
        if (!rs.has("passRate")) {
            rs.addProperty("passRate", 0);
            rs.addProperty("statisticsType", 0);
            rs.addProperty("learnSeq", 0);
        }
        if (!rs.has("required")) {
            rs.add("required", required(store, t));
        }
        if (!rs.has("semester")) {
            // no unit has dates yet (the app lists the units to date only over a list)
            rs.add("semester", new JsonArray());
        }
        return rs;
    }

    /** What a task's students must learn until the teacher changes it: its units and cards (unit/card nodes). */
    static JsonObject required(Store store, Store.Task t) {
        JsonArray units = new JsonArray(), nodes = new JsonArray();
        for (Store.Unit unit : taskUnits(store, t)) {
            units.add(unit.id);
            unit.cards.stream().filter(c -> t.cardIds.contains(c.id)).forEach(c -> nodes.add(unit.id + "/" + c.id));
        }
        JsonArray fors = new JsonArray();
        for (Object[] f : new Object[][]{{"unit", units}, {"node", nodes}}) {
            JsonObject o = new JsonObject();
            o.addProperty("type", (String) f[0]);
            o.add("value", (JsonArray) f[1]);
            fors.add(o);
        }
        JsonObject required = new JsonObject();
        required.add("fors", fors);
        return required;
    }

    static Object saveStudyMode(Store store, Request req) {
        Store.User u = teacher(req);
        Store.Task t = taskOfTeacher(store, u, req.need("courseId"));
        JsonObject setting;
        try {
            setting = com.google.gson.JsonParser.parseString(req.need("strategyJson")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(ApiError.BAD_REQUEST, "学习模式数据格式错误");
        }
        int passRate = setting.has("passRate") ? setting.get("passRate").getAsInt() : 0;
        if (passRate < 0 || passRate > 100) {
            throw new ApiError(ApiError.BAD_REQUEST, "通过率需在0到100之间");
        }
        state(store).studyModes.put(t.id, setting);
        log(store, t.classId, u, logType(t), u.name + "修改了任务“" + t.name + "”的学习模式");
        return t.id;
    }

    // ------------------------------------------------------------------ answer analysis

    static Map<String, Object> unitPerf(Store.Unit unit, int index) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("nodeId", unit.id);
        m.put("name", unit.name);
        m.put("caption", "Unit " + (index + 1));
        m.put("role", "unit");
        m.put("required", true);
        return m;
    }

    static List<Store.Unit> taskUnits(Store store, Store.Task t) {
        Store.Course course = store.course(t.courseId);
        List<Store.Unit> units = new ArrayList<>();
        if (course != null) {
            for (Store.Unit unit : course.units) {
                if (unit.cards.stream().anyMatch(c -> t.cardIds.contains(c.id))) {
                    units.add(unit);
                }
            }
        }
        return units;
    }

    static Map<String, Object> baseInfo(Store store, Store.Task t) {
        Store.Clazz c = store.clazz(t.classId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id);
        m.put("name", t.name);
        m.put("classId", c.id);
        m.put("className", c.name);
        m.put("courseId", t.courseId);
        m.put("courseName", t.name);
        m.put("instanceId", t.id);
        m.put("startTime", t.startTime);
        m.put("endTime", t.endTime);
        m.put("studentsTotal", c.studentIds.size());
        m.put("type", appType(t));
        return m;
    }

    /** Per unit of the task: how many students finished it and their average score. */
    static Object classUnits(Store store, Request req) {
        Store.User u = teacher(req);
        Store.Task t = taskOfTeacher(store, u, req.need("courseId"));
        Store.Clazz c = store.clazz(t.classId);
        List<Map<String, Object>> units = new ArrayList<>();
        List<Store.Unit> list = taskUnits(store, t);
        for (int i = 0; i < list.size(); i++) {
            Store.Unit unit = list.get(i);
            List<String> cards = unit.cards.stream().map(x -> x.id).filter(t.cardIds::contains).toList();
            int finished = 0;
            List<Double> scores = new ArrayList<>();
            for (String sid : c.studentIds) {
                List<Store.Score> best = cards.stream().map(x -> best(store, sid, t, x)).filter(Objects::nonNull).toList();
                if (best.size() == cards.size() && !cards.isEmpty()) {
                    finished++;
                    scores.add(best.stream().mapToInt(s -> s.score).average().orElse(0));
                }
            }
            Map<String, Object> m = unitPerf(unit, i);
            m.put("total", c.studentIds.size());
            m.put("finishNum", finished);
            m.put("progress", c.studentIds.isEmpty() ? 0 : round(100.0 * finished / c.studentIds.size()));
            m.put("avgScore", scores.isEmpty() ? null : round(scores.stream().mapToDouble(d -> d).average().orElse(0)));
            m.put("score", m.get("avgScore"));
            units.add(m);
        }
        Term term = classTerms(store, t.classId).stream().filter(x -> t.startTime >= x.startTime && t.startTime <= x.endTime).findFirst().orElse(null);
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("id", 0);
        rs.put("cycleStart", term == null ? t.startTime : term.cycleStart);
        rs.put("cycleEnd", term == null ? t.endTime : term.cycleEnd);
        rs.put("unitPerformances", units);
        rs.put("baseInfo", baseInfo(store, t));
        return rs;
    }

    static Store.Unit unitOf(Store store, Store.Task t, String unitId) {
        return taskUnits(store, t).stream().filter(x -> x.id.equals(unitId)).findFirst()
                .orElseThrow(() -> new ApiError(ApiError.NOT_FOUND, "单元不存在"));
    }

    /** One unit as section → part (card) → task rows, for the class or (studentId) one student. */
    static Object unitTasks(Store store, Store.Task t, Store.Unit unit, String studentId) {
        Store.Clazz c = store.clazz(t.classId);
        List<Map<String, Object>> parts = new ArrayList<>();
        for (Store.Card card : unit.cards) {
            if (!t.cardIds.contains(card.id)) {
                continue;
            }
            List<String> users = studentId == null ? c.studentIds : List.of(studentId);
            List<Integer> scores = users.stream().map(s -> best(store, s, t, card.id)).filter(Objects::nonNull).map(s -> s.score).toList();
            Map<String, Object> task = new LinkedHashMap<>();
            task.put("nodeId", card.id);
            task.put("name", card.title);
            task.put("role", "task");
            task.put("path", t.courseId + "/" + unit.id + "/" + card.id);
            task.put("required", true);
            task.put("finishNum", scores.size());
            task.put("total", users.size());
            task.put("completeFlag", !users.isEmpty() && scores.size() == users.size());
            task.put("taskQuesTotalScore", 100.0);
            task.put("avgScore", scores.isEmpty() ? null : round(scores.stream().mapToInt(i -> i).average().orElse(0)));
            task.put("score", task.get("avgScore"));
            task.put("duration", scores.isEmpty() ? 0 : card.duration);
            Map<String, Object> part = new LinkedHashMap<>();
            part.put("nodeId", card.id);
            part.put("name", card.title);
            part.put("role", "part");
            part.put("children", List.of(task));
            parts.add(part);
        }
        Map<String, Object> section = new LinkedHashMap<>();
        section.put("nodeId", unit.id);
        section.put("name", unit.name);
        section.put("role", "section");
        section.put("children", parts);
        Map<String, Object> top = new LinkedHashMap<>();
        top.put("nodeId", unit.id);
        top.put("name", unit.name);
        top.put("children", List.of(section));
        return Map.of("unitTaskPerformance", top);
    }

    static Object classUnitTasks(Store store, Request req) {
        Store.User u = teacher(req);
        Store.Task t = taskOfTeacher(store, u, req.need("courseId"));
        return unitTasks(store, t, unitOf(store, t, req.need("unitId")), null);
    }

    static Store.User studentOfTask(Store store, Store.Task t, String stuId) {
        Store.User s = store.user(stuId);
        if (s == null || !store.clazz(t.classId).studentIds.contains(stuId)) {
            throw new ApiError(ApiError.NOT_FOUND, "该学生不在班级中");
        }
        return s;
    }

    /** One student in the task: overall progress, score and time, and per unit. */
    static Object studentUnits(Store store, Request req) {
        Store.User u = teacher(req);
        Store.Task t = taskOfTeacher(store, u, req.need("courseId"));
        Store.User s = studentOfTask(store, t, req.need("stuId"));
        Store.Course course = store.course(t.courseId);
        List<Map<String, Object>> units = new ArrayList<>();
        List<Store.Unit> list = taskUnits(store, t);
        for (int i = 0; i < list.size(); i++) {
            Store.Unit unit = list.get(i);
            List<Store.Card> cards = unit.cards.stream().filter(x -> t.cardIds.contains(x.id)).toList();
            List<Store.Score> best = cards.stream().map(x -> best(store, s.id, t, x.id)).filter(Objects::nonNull).toList();
            long sec = cards.stream().filter(x -> best(store, s.id, t, x.id) != null).mapToLong(x -> x.duration).sum();
            Map<String, Object> m = unitPerf(unit, i);
            m.put("total", cards.size());
            m.put("finishNum", best.size());
            m.put("progress", cards.isEmpty() ? 0 : round(100.0 * best.size() / cards.size()));
            m.put("duration", sec);
            m.put("score", best.isEmpty() ? null : round(best.stream().mapToInt(x -> x.score).sum() / (double) cards.size()));
            units.add(m);
        }
        Map<String, Object> perf = new LinkedHashMap<>();
        perf.put("courseId", 0);
        perf.put("studentId", s.id);
        perf.put("studentNum", s.code);
        perf.put("studentName", s.name);
        perf.put("progress", t.cardIds.isEmpty() ? 0 : round(100.0 * doneCards(store, s.id, t) / t.cardIds.size()));
        perf.put("score", taskScore(store, s.id, t));
        perf.put("duration", taskDuration(store, s.id, t));
        perf.put("courseName", course == null ? t.name : course.name);
        perf.put("instanceId", t.id);
        perf.put("resourceId", t.courseId);
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("id", 0);
        rs.put("unitPerformances", units);
        rs.put("coursePerformance", perf);
        return rs;
    }

    static Object studentUnitTasks(Store store, Request req) {
        Store.User u = teacher(req);
        Store.Task t = taskOfTeacher(store, u, req.need("courseId"));
        Store.User s = studentOfTask(store, t, req.need("stuId"));
        return unitTasks(store, t, unitOf(store, t, req.need("unitId")), s.id);
    }

    // ------------------------------------------------------------------ classes and members

    static Map<String, Object> classInfo(Store store, Store.Clazz c) {
        Store.Grade g = store.grade(c.gradeId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("className", c.name);
        m.put("grade", g == null ? "" : g.name.replace("年级", ""));
        m.put("classCode", c.classCode);
        m.put("studentNumber", c.studentIds.size());
        m.put("hidden", false);
        m.put("isHavePublished", store.tasks.stream().anyMatch(t -> t.classId.equals(c.id)));
        return m;
    }

    /**
     * The classes of the user's school, filtered by name or class code: teachers pick one to join,
     * and so do students (the "my" module's empty class list and scan lead here).
     */
    static Object schoolClasses(Store store, Request req) {
        Store.User u = req.user();
        String key = req.param("searchKey");
        String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Clazz c : store.classes) {
            if (Objects.equals(c.schId, u.schId) && (k.isEmpty() || c.name.toLowerCase(Locale.ROOT).contains(k)
                    || c.classCode.toLowerCase(Locale.ROOT).contains(k))) {
                list.add(classInfo(store, c));
            }
        }
        return Map.of("schClassList", list);
    }

    static Map<String, Object> member(Store store, Store.Clazz c, Store.User s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("name", s.name);
        m.put("code", s.code);
        m.put("ssoId", s.ssoId);
        m.put("imageUrl", s.img);
        m.put("phone", s.phone);
        m.put("email", s.email);
        m.put("joinTime", joinTime(store, c.id, s.id, 0));
        return m;
    }

    static Object members(Store store, Request req, boolean teachers) {
        Store.User u = req.user();
        Store.Clazz c = store.clazz(req.need("classId"));
        if (c == null) {
            throw new ApiError(ApiError.NOT_FOUND, "班级不存在");
        }
        if (!c.teacherIds.contains(u.id) && !c.studentIds.contains(u.id)) {
            throw new ApiError(ApiError.FORBIDDEN, "您不在该班级中");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : teachers ? c.teacherIds : c.studentIds) {
            Store.User s = store.user(id);
            if (s != null) {
                list.add(member(store, c, s));
            }
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("id", c.id);
        rs.put("className", c.name);
        rs.put("classCode", c.classCode);
        rs.put("studentNumber", c.studentIds.size());
        rs.put(teachers ? "teacherList" : "studentList", list);
        return rs;
    }

    static Object kickOut(Store store, Request req) {
        Store.User u = teacher(req);
        Store.Clazz c = classOfTeacher(store, u, req.need("classId"));
        List<String> ids = strings(req, "studentIdList");
        if (ids.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "请选择要移出的学生");
        }
        for (String id : ids) {
            if (!c.studentIds.contains(id)) {
                throw new ApiError(ApiError.NOT_FOUND, "学生不在该班级中");
            }
        }
        List<String> names = new ArrayList<>();
        for (String id : ids) {
            c.studentIds.remove(id);
            Store.User s = store.user(id);
            names.add(s == null ? id : s.name);
        }
        log(store, c.id, u, LOG_MEMBER, u.name + "将" + String.join("、", names) + "移出了班级");
        return ids.size();
    }

    /** The class operation log, newest first, filtered by type and time, paged. */
    static Object logs(Store store, Request req) {
        Store.User u = teacher(req);
        Store.Clazz c = classOfTeacher(store, u, req.need("classId"));
        long type = req.number("operationType", 0);
        long start = req.number("startTime", 0);
        long end = req.number("endTime", Long.MAX_VALUE);
        int page = (int) Math.max(1, req.number("page", 1));
        int size = (int) Math.max(1, req.number("pageSize", 20));
        List<Map<String, Object>> list = state(store).logs.stream()
                .filter(l -> l.classId.equals(c.id) && (type == 0 || l.operationType == type) && l.createTime >= start && l.createTime < end)
                .sorted(Comparator.comparingLong((Log l) -> l.createTime).reversed())
                .skip((long) (page - 1) * size).limit(size)
                .map(l -> {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", l.id);
                    m.put("message", l.message);
                    m.put("createTime", l.createTime);
                    m.put("operationType", l.operationType);
                    return m;
                }).collect(Collectors.toList());
        return Map.of("logList", list);
    }

    // ------------------------------------------------------------------ terms

    static Map<String, Object> termJson(Term t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", t.id);
        m.put("year", t.year);
        m.put("termNo", t.termNo);
        m.put("startTime", t.startTime);
        m.put("endTime", t.endTime);
        return m;
    }

    /** The class's current term with the limits a new time range must keep. */
    static Map<String, Object> termInfo(Store store, Store.Clazz c, Term current, Map<String, Object> term) {
        List<Term> all = classTerms(store, c.id);
        long lastEnd = all.stream().filter(t -> t.archived).mapToLong(t -> t.endTime).max().orElse(0);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("hasHistoryTerm", all.stream().anyMatch(t -> t.archived));
        m.put("term", term);
        m.put("endFlag", current != null && store.now() > current.endTime);
        if (current != null) {
            List<Store.Task> tasks = termTasks(store, current);
            m.put("assignmentStartTime", tasks.stream().mapToLong(t -> t.startTime).min().orElse(0));
            m.put("assignmentEndTime", tasks.stream().mapToLong(t -> t.endTime).max().orElse(0));
        }
        m.put("termLastEndTime", lastEnd);
        m.put("classCreatTime", joinTime(store, c.id, c.teacherIds.isEmpty() ? "" : c.teacherIds.get(0), store.dayStart(-365)));
        return m;
    }

    static Object validTerm(Store store, Request req) {
        Store.Clazz c = classOfTeacher(store, teacher(req), req.need("classId"));
        Term t = currentTerm(store, c.id);
        return termInfo(store, c, t, t == null ? null : termJson(t));
    }

    /** The next term's year and number (for creating it): after the last term of the class. */
    static Object newTermInfo(Store store, Request req) {
        Store.Clazz c = classOfTeacher(store, teacher(req), req.need("classId"));
        Term cur = currentTerm(store, c.id);
        if (cur != null) {
            throw new ApiError(ApiError.BAD_REQUEST, "当前学期尚未归档，不能新建学期");
        }
        List<Term> all = classTerms(store, c.id);
        Map<String, Object> term = new LinkedHashMap<>();
        if (all.isEmpty()) {
            term.put("year", java.time.LocalDate.ofInstant(Instant.ofEpochMilli(store.now()), java.time.ZoneId.systemDefault()).getYear());
            term.put("termNo", 1);
        } else {
            Term last = all.get(all.size() - 1);
            term.put("year", last.termNo >= 2 ? last.year + 1 : last.year);
            term.put("termNo", last.termNo >= 2 ? 1 : last.termNo + 1);
        }
        return termInfo(store, c, null, term);
    }

    static void checkRange(Store store, Store.Clazz c, Term self, long start, long end) {
        if (start <= 0 || end <= 0 || start >= end) {
            throw new ApiError(ApiError.BAD_REQUEST, "开始时间需早于结束时间");
        }
        for (Term t : classTerms(store, c.id)) {
            if (t != self && start <= t.endTime && end >= t.startTime) {
                throw new ApiError(ApiError.BAD_REQUEST, "学期时间不能与其他学期重叠");
            }
        }
        if (self != null) {
            List<Store.Task> tasks = termTasks(store, self);
            long first = tasks.stream().mapToLong(t -> t.startTime).min().orElse(Long.MAX_VALUE);
            long last = tasks.stream().mapToLong(t -> t.endTime).max().orElse(0);
            if (start > first) {
                throw new ApiError(TERM_START_AFTER_TASK, "学期开始时间不能晚于已发布任务的开始时间", first);
            }
            if (end < last) {
                throw new ApiError(TERM_END_BEFORE_TASK, "学期结束时间不能早于已发布任务的结束时间", last);
            }
        }
    }

    static Object addTerm(Store store, Request req) {
        Store.User u = teacher(req);
        Store.Clazz c = classOfTeacher(store, u, req.need("classId"));
        if (currentTerm(store, c.id) != null) {
            throw new ApiError(ApiError.BAD_REQUEST, "当前学期尚未归档，不能新建学期");
        }
        long start = req.number("startTime", 0), end = req.number("endTime", 0);
        checkRange(store, c, null, start, end);
        Term t = new Term();
        t.id = c.id;
        t.classId = c.id;
        t.year = (int) req.number("year", 0);
        t.termNo = (int) req.number("termNo", 1);
        t.startTime = start;
        t.endTime = end;
        t.cycleStart = start;
        t.cycleEnd = end;
        state(store).terms.add(t);
        log(store, c.id, u, LOG_SCORE, u.name + "新建了" + t.year + "学年第" + t.termNo + "学期");
        return t.id;
    }

    static Object updateTerm(Store store, Request req) {
        Store.User u = teacher(req);
        Term t = termOfTeacher(store, u, req.need("id"));
        if (t.archived) {
            throw new ApiError(ApiError.BAD_REQUEST, "已归档的学期不能修改");
        }
        long start = req.number("startTime", 0), end = req.number("endTime", 0);
        checkRange(store, store.clazz(t.classId), t, start, end);
        t.startTime = start;
        t.endTime = end;
        t.cycleStart = Math.max(t.cycleStart, start);
        t.cycleEnd = Math.min(t.cycleEnd, end);
        if (t.cycleStart >= t.cycleEnd) {
            t.cycleStart = start;
            t.cycleEnd = end;
        }
        log(store, t.classId, u, LOG_SCORE, u.name + "修改了" + t.year + "学年第" + t.termNo + "学期的起止时间");
        return t.id;
    }

    static Object historyTerms(Store store, Request req) {
        Store.Clazz c = classOfTeacher(store, teacher(req), req.need("classId"));
        return classTerms(store, c.id).stream().filter(t -> t.archived).map(LearningTeacherEndpoints::termJson).toList();
    }

    /** All terms of the class grouped by year, older first. */
    static Object allTerms(Store store, Request req) {
        Store.Clazz c = classOfTeacher(store, teacher(req), req.need("classId"));
        Map<Integer, List<Map<String, Object>>> years = new LinkedHashMap<>();
        for (Term t : classTerms(store, c.id)) {
            years.computeIfAbsent(t.year, k -> new ArrayList<>()).add(termJson(t));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        years.forEach((y, terms) -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("year", y);
            m.put("termList", terms);
            list.add(m);
        });
        return list;
    }

    /** 1 when the class has a current term, else 0. */
    static Object checkTerm(Store store, Request req) {
        Store.Clazz c = classOfTeacher(store, teacher(req), req.need("classId"));
        return currentTerm(store, c.id) == null ? 0 : 1;
    }

    // ------------------------------------------------------------------ scores

    /** Per student of the term's class: the term score by the term's rule. */
    static List<Map<String, Object>> termScores(Store store, Term term) {
        Store.Clazz c = store.clazz(term.classId);
        List<Store.Task> tasks = termTasks(store, term).stream().filter(t -> t.startTime <= term.cycleEnd && t.endTime >= term.cycleStart).toList();
        List<Map<String, Object>> list = new ArrayList<>();
        Rule r = term.rule;
        for (String sid : c.studentIds) {
            Store.User s = store.user(sid);
            if (s == null) {
                continue;
            }
            double course = average(store, sid, tasks.stream().filter(t -> appType(t) == 2).toList());
            double train = average(store, sid, tasks.stream().filter(t -> appType(t) != 2).toList());
            double hours = tasks.stream().mapToLong(t -> taskDuration(store, sid, t)).sum() / 3600.0;
            double time = r.courseAssignmentDurationMaxNumber <= 0 ? 0 : Math.min(1, hours / r.courseAssignmentDurationMaxNumber) * 100;
            double score = (course * r.courseAssignmentScorePercentage + train * r.exciseAssignmentScorePercentage
                    + time * r.courseAssignmentDurationPercentage) / 100;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("id", s.id);
            info.put("name", s.name);
            info.put("code", s.code);
            info.put("ssoId", s.ssoId);
            info.put("imageUrl", s.img);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("score", round(score));
            m.put("studentInfo", info);
            list.add(m);
        }
        return list;
    }

    static double average(Store store, String userId, List<Store.Task> tasks) {
        if (tasks.isEmpty()) {
            return 0;
        }
        double sum = 0;
        for (Store.Task t : tasks) {
            Double s = taskScore(store, userId, t);
            sum += s == null ? 0 : s;
        }
        return sum / tasks.size();
    }

    static Object scoreList(Store store, Request req, String param) {
        Store.User u = teacher(req);
        return termScores(store, termOfTeacher(store, u, req.need(param)));
    }

    static Object distribution(Store store, Request req) {
        Store.User u = teacher(req);
        List<Map<String, Object>> scores = termScores(store, termOfTeacher(store, u, req.need("termId")));
        int high = 0, b8090 = 0, b6080 = 0, low = 0;
        for (Map<String, Object> m : scores) {
            double s = (double) m.get("score");
            if (s >= 90) {
                high++;
            } else if (s >= 80) {
                b8090++;
            } else if (s >= 60) {
                b6080++;
            } else {
                low++;
            }
        }
        List<Map<String, Object>> lowest = scores.stream().sorted(Comparator.comparingDouble(m -> (double) m.get("score"))).limit(3).toList();
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("higherThan90Num", high);
        rs.put("between80And90Num", b8090);
        rs.put("between60And80Num", b6080);
        rs.put("lowerThan60Num", low);
        rs.put("lowestStudentList", lowest);
        return rs;
    }

    static Map<String, Object> ruleJson(Store store, Term t) {
        Map<String, Object> m = new LinkedHashMap<>(StubServer.GSON.fromJson(StubServer.GSON.toJson(t.rule), Map.class));
        m.put("archived", t.archived);
        m.put("modeEnd", store.now() > t.endTime);
        m.replaceAll((k, v) -> v instanceof Double d && d == Math.rint(d) ? (Object) d.intValue() : v);
        // the app reads the full-marks amount of the chosen kind of self study under one name
        Rule r = t.rule;
        m.put("selfLearnMaxData", r.selfLearnType == SELF_LEARN_TIME ? Integer.valueOf(r.selfHourMaxData)
                : r.selfLearnType == SELF_LEARN_CARDS ? Integer.valueOf(r.selfCardMaxData) : null);
        return m;
    }

    static Object rule(Store store, Request req) {
        return ruleJson(store, termOfTeacher(store, teacher(req), req.need("termId")));
    }

    /** A rule read from the request over base (fields not sent keep base's); the five percentages must add up to 100. */
    static Rule readRule(Request req, Rule base) {
        Rule r = StubServer.GSON.fromJson(StubServer.GSON.toJson(base), Rule.class);
        r.courseAssignmentScorePercentage = percent(req, "courseAssignmentScorePercentage");
        r.exciseAssignmentScorePercentage = percent(req, "exciseAssignmentScorePercentage");
        r.courseAssignmentDurationPercentage = percent(req, "courseAssignmentDurationPercentage");
        r.selfLearnPercentage = percent(req, "selfLearnPercentage");
        r.interactionPercentage = percent(req, "interactionPercentage");
        r.courseAssignmentDurationMaxNumber = (int) req.number("courseAssignmentDurationMaxNumber", r.courseAssignmentDurationMaxNumber);
        r.interactionMaxNumber = (int) req.number("interactionMaxNumber", r.interactionMaxNumber);
        r.selfLearnType = (int) req.number("selfLearnType", r.selfLearnType);
        String max = req.param("selfLearnMaxData");
        if (max != null && !max.isBlank()) {
            if (r.selfLearnType == SELF_LEARN_TIME) {
                r.selfHourMaxData = Integer.parseInt(max.trim());
            } else if (r.selfLearnType == SELF_LEARN_CARDS) {
                r.selfCardMaxData = Integer.parseInt(max.trim());
            }
        }
        int sum = r.courseAssignmentScorePercentage + r.exciseAssignmentScorePercentage + r.courseAssignmentDurationPercentage
                + r.selfLearnPercentage + r.interactionPercentage;
        if (sum != 100) {
            throw new ApiError(ApiError.BAD_REQUEST, "各项占比之和需为100");
        }
        return r;
    }

    static int percent(Request req, String name) {
        long v = req.number(name, -1);
        if (v < 0 || v > 100) {
            throw new ApiError(ApiError.BAD_REQUEST, "单项占比需在0到100之间：" + name);
        }
        return (int) v;
    }

    /** Saves the term's rule and answers the teacher's other current terms the rule can be synced to. */
    static Object saveRule(Store store, Request req) {
        Store.User u = teacher(req);
        Term t = termOfTeacher(store, u, req.need("termId"));
        if (t.archived) {
            throw new ApiError(ApiError.BAD_REQUEST, "已归档的学期不能修改统计规则");
        }
        t.rule = readRule(req, t.rule);
        log(store, t.classId, u, LOG_SCORE, u.name + "修改了成绩统计规则");
        List<Map<String, Object>> others = new ArrayList<>();
        for (Store.Clazz c : teacherClasses(store, u)) {
            Term o = currentTerm(store, c.id);
            if (o != null) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("classId", c.id);
                m.put("className", c.name);
                m.put("termId", o.id);
                m.put("year", o.year);
                m.put("number", o.termNo);
                others.add(m);
            }
        }
        return others;
    }

    /** Copies the rule to the given terms (of the teacher's classes). */
    static Object syncRule(Store store, Request req) {
        Store.User u = teacher(req);
        Rule r = readRule(req, termOfTeacher(store, u, req.need("termId")).rule);
        List<String> ids = strings(req, "syncTermIdList");
        if (ids.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "请选择要同步的班级");
        }
        List<Term> terms = new ArrayList<>();
        for (String id : ids) {
            terms.add(termOfTeacher(store, u, id));
        }
        for (Term t : terms) {
            t.rule = StubServer.GSON.fromJson(StubServer.GSON.toJson(r), Rule.class);
            log(store, t.classId, u, LOG_SCORE, u.name + "同步了成绩统计规则");
        }
        return terms.size();
    }

    /** The term's range and whether its scores are there (true once any task of it has a score). */
    static Object calculateStatus(Store store, Request req) {
        Term t = termOfTeacher(store, teacher(req), req.need("termId"));
        Set<String> taskIds = termTasks(store, t).stream().map(k -> k.id).collect(Collectors.toSet());
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("id", t.id);
        rs.put("startTime", t.startTime);
        rs.put("endTime", t.endTime);
        rs.put("status", store.scores.stream().anyMatch(s -> taskIds.contains(s.taskId)));
        return rs;
    }

    /** The score template of the class course: the rule's parts and the score cycle. */
    static Object template(Store store, Request req) {
        Term t = termOfTeacher(store, teacher(req), req.need("classCourseId"));
        Rule r = t.rule;
        List<Map<String, Object>> children = new ArrayList<>();
        Object[][] parts = {{"课程任务", r.courseAssignmentScorePercentage}, {"训练任务", r.exciseAssignmentScorePercentage},
                {"学习时长", r.courseAssignmentDurationPercentage}, {"自主学习", r.selfLearnPercentage}, {"互动参与", r.interactionPercentage}};
        for (int i = 0; i < parts.length; i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", i + 2);
            m.put("parentId", 1);
            m.put("name", parts[i][0]);
            m.put("level", 2);
            m.put("order", i + 1);
            m.put("percent", parts[i][1]);
            children.add(m);
        }
        Map<String, Object> tree = new LinkedHashMap<>();
        tree.put("id", 1);
        tree.put("name", "学期成绩");
        tree.put("level", 1);
        tree.put("percent", 100);
        tree.put("children", children);
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("templateTree", tree);
        rs.put("cycleStart", t.cycleStart);
        rs.put("cycleEnd", t.cycleEnd);
        return rs;
    }

    /**
     * The class course's dates from its score page, which the app takes as the term's: checked as
     * a term edit, so the published tasks stay within (codes 4018/4019 with the tasks' bound as value).
     */
    static Object scoreCycle(Store store, Request req) {
        Store.User u = teacher(req);
        Term t = termOfTeacher(store, u, req.need("classCourseId"));
        if (t.archived) {
            throw new ApiError(ApiError.BAD_REQUEST, "已归档的学期不能修改");
        }
        long start = req.number("cycleStart", 0), end = req.number("cycleEnd", 0);
        checkRange(store, store.clazz(t.classId), t, start, end);
        t.startTime = t.cycleStart = start;
        t.endTime = t.cycleEnd = end;
        log(store, t.classId, u, LOG_SCORE, u.name + "修改了成绩统计周期");
        return t.id;
    }

    // ------------------------------------------------------------------ notices

    static long nextNoticeId(Store store) {
        long max = 5000;
        for (Notice n : state(store).notices) {
            max = Math.max(max, Long.parseLong(n.id));
        }
        return max + 1;
    }

    /** A notice as the app's MsgBean; content cut to charNum characters in lists. */
    static Map<String, Object> msg(String id, String title, String content, String publisher, long time, boolean read,
                                   Store.Task task, int charNum) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("title", title);
        m.put("content", charNum > 0 && content != null && content.length() > charNum ? content.substring(0, charNum) : content);
        m.put("publisher", publisher);
        m.put("publishTime", time);
        m.put("status", read);
        if (task != null) {
            m.put("accessory", "{\"type\":1}");
            m.put("accessoryName", task.name);
        }
        return m;
    }

    record Item(String id, String title, String content, String publisher, long time, Store.Task task) {
    }

    /** The notices the user has read; a student's are kept with the student module's red dots. */
    static Set<String> read(Store store, Store.User u) {
        if (u.roleType == 0) {
            return LearningStudentEndpoints.state(store).read.getOrDefault(u.id, Set.of());
        }
        return state(store).read.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
    }

    static void markRead(Store store, Store.User u, String key) {
        if (u.roleType == 0) {
            LearningStudentEndpoints.markNoticeRead(store, u.id, key);
        } else {
            state(store).read.computeIfAbsent(u.id, k -> new LinkedHashSet<>()).add(key);
        }
    }

    static String teacherName(Store store, String id) {
        Store.User t = store.user(id);
        return t == null ? "" : t.name;
    }

    static List<Item> systemNotices(Store store, Store.User u) {
        return state(store).notices.stream().filter(n -> "system".equals(n.scope) && (n.role < 0 || n.role == (u.roleType == 0 ? 0 : 1)))
                .map(n -> new Item(n.id, n.title, n.content, n.publisher, n.time, null)).toList();
    }

    static List<Item> schoolNotices(Store store, Store.User u) {
        return state(store).notices.stream().filter(n -> "school".equals(n.scope) && Objects.equals(n.schId, u.schId)
                        && (n.role < 0 || n.role == (u.roleType == 0 ? 0 : 1)))
                .map(n -> new Item(n.id, n.title, n.content, n.publisher, n.time, null)).toList();
    }

    static List<Item> publishedNotices(Store store, Store.User u) {
        return store.notices.stream().filter(n -> u.id.equals(n.teacherId))
                .map(n -> new Item(n.id, n.title, withClass(store, n), teacherName(store, n.teacherId), n.time, null)).toList();
    }

    static String withClass(Store store, Store.Notice n) {
        Store.Clazz c = store.clazz(n.classId);
        return c == null ? n.content : n.content + "（" + c.name + "）";
    }

    static List<Item> classNotices(Store store, Store.User u) {
        Set<String> classIds = store.classes.stream().filter(c -> c.studentIds.contains(u.id)).map(c -> c.id).collect(Collectors.toSet());
        return store.notices.stream().filter(n -> classIds.contains(n.classId))
                .map(n -> new Item(n.id, n.title, n.content, teacherName(store, n.teacherId), n.time, null)).toList();
    }

    /** New tasks of the student's classes (id = base + task id) and the reminders sent to the student. */
    static List<Item> taskNotices(Store store, Store.User u) {
        Set<String> classIds = store.classes.stream().filter(c -> c.studentIds.contains(u.id)).map(c -> c.id).collect(Collectors.toSet());
        long now = store.now();
        List<Item> list = new ArrayList<>();
        for (Store.Task t : store.tasks) {
            if (classIds.contains(t.classId) && t.startTime <= now) {
                try {
                    String id = String.valueOf(TASK_NOTICE_BASE + Long.parseLong(t.id));
                    list.add(new Item(id, "新任务：" + t.name, teacherName(store, t.teacherId) + "老师发布了任务“" + t.name + "”，截止时间"
                            + java.time.LocalDate.ofInstant(Instant.ofEpochMilli(t.endTime), java.time.ZoneId.systemDefault()) + "。",
                            teacherName(store, t.teacherId), t.startTime, t));
                } catch (NumberFormatException ignored) {
                    // a task id that is not a number has no notice id
                }
            }
        }
        for (Notice n : state(store).notices) {
            if ("remind".equals(n.scope) && n.userIds.contains(u.id)) {
                Store.Task t = store.tasks.stream().filter(x -> x.id.equals(n.taskId)).findFirst().orElse(null);
                list.add(new Item(n.id, n.title, n.content, n.publisher, n.time, t));
            }
        }
        return list;
    }

    /** A page of notices, newest first (page from 1). */
    static Object noticePage(Store store, Request req, List<Item> items) {
        Store.User u = req.user();
        int page = (int) Math.max(1, req.number("page", 1));
        int size = (int) Math.max(1, req.number("pageSize", 20));
        int charNum = (int) req.number("charNum", 0);
        Set<String> read = read(store, u);
        List<Map<String, Object>> list = items.stream().sorted(Comparator.comparingLong(Item::time).reversed())
                .skip((long) (page - 1) * size).limit(size)
                .map(i -> msg(i.id, i.title, i.content, i.publisher, i.time, read.contains(i.id) || readTask(read, i), i.task, charNum))
                .toList();
        return Map.of("list", list);
    }

    static boolean readTask(Set<String> read, Item i) {
        return i.task != null && i.id.length() > 6 && read.contains("task:" + i.task.id);
    }

    /** A notice the user may see; opening it marks it read (status tells whether it was read before). */
    static Object noticeDetail(Store store, Request req, Store.User u) {
        String id = req.need("id");
        List<Item> all = new ArrayList<>();
        all.addAll(systemNotices(store, u));
        all.addAll(schoolNotices(store, u));
        if (u.roleType == 0) {
            all.addAll(classNotices(store, u));
            all.addAll(taskNotices(store, u));
        } else {
            all.addAll(publishedNotices(store, u));
        }
        Item item = all.stream().filter(i -> i.id.equals(id)).findFirst()
                .orElseThrow(() -> new ApiError(ApiError.NOT_FOUND, "通知不存在"));
        boolean wasRead = read(store, u).contains(id);
        markRead(store, u, id);
        if (item.task != null && item.id.length() > 6) {
            markRead(store, u, "task:" + item.task.id);
        }
        return msg(item.id, item.title, item.content, item.publisher, item.time, wasRead, item.task, 0);
    }

    static Object redPoint(Store store, Request req) {
        Map<String, Object> rs = noticeDots(store, teacher(req));
        rs.put("assignment", false);
        rs.put("classX", false);
        return rs;
    }

    /** The red dots of the user's system and school notices: one not read yet. */
    static Map<String, Object> noticeDots(Store store, Store.User u) {
        Set<String> read = read(store, u);
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("system", systemNotices(store, u).stream().anyMatch(i -> !read.contains(i.id)));
        rs.put("school", schoolNotices(store, u).stream().anyMatch(i -> !read.contains(i.id)));
        return rs;
    }

    /**
     * A class notice to each target (a class course id or a class id of the teacher's classes).
     * Title up to 50 and content up to 1000 characters.
     */
    static Object publishNotice(Store store, Request req) {
        Store.User u = teacher(req);
        String title = req.need("title").trim();
        String content = req.need("content").trim();
        if (title.length() > 50) {
            throw new ApiError(ApiError.BAD_REQUEST, "标题不能超过50个字");
        }
        if (content.length() > 1000) {
            throw new ApiError(ApiError.BAD_REQUEST, "内容不能超过1000个字");
        }
        List<String> targets = strings(req, "targets");
        if (targets.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "请选择发布对象");
        }
        Set<Store.Clazz> classes = new LinkedHashSet<>();
        for (String id : targets) {
            Term t = state(store).terms.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
            classes.add(classOfTeacher(store, u, t == null ? id : t.classId));
        }
        long next = store.notices.stream().mapToLong(n -> {
            try {
                return Long.parseLong(n.id);
            } catch (NumberFormatException e) {
                return 0;
            }
        }).max().orElse(800) + 1;
        List<String> ids = new ArrayList<>();
        for (Store.Clazz c : classes) {
            Store.Notice n = new Store.Notice();
            n.id = String.valueOf(next++);
            n.classId = c.id;
            n.teacherId = u.id;
            n.title = title;
            n.content = content;
            n.day = 0;
            n.time = store.now();
            store.notices.add(n);
            ids.add(n.id);
        }
        return ids;
    }

    // ------------------------------------------------------------------ legacy base calls

    static Object teacherInfo(Store store, Request req) {
        Store.User u = teacher(req);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Clazz c : teacherClasses(store, u)) {
            Map<String, Object> m = classInfo(store, c);
            m.put("hidden", false);
            list.add(m);
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("classInfoList", list);
        rs.put("showClassInfoList", list);
        rs.put("hiddenClassInfoList", List.of());
        return rs;
    }

    static Object legacyClasses(Store store, Request req) {
        Store.User u = teacher(req);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Clazz c : teacherClasses(store, u)) {
            Map<String, Object> m = classInfo(store, c);
            Term t = currentTerm(store, c.id);
            m.put("classId", c.id);
            if (t != null) {
                m.put("startTime", t.startTime);
                m.put("endTime", t.endTime);
            }
            list.add(m);
        }
        return list;
    }

    /** The class's tasks, running and ended. */
    static Object legacyTasks(Store store, Request req) {
        Store.User u = teacher(req);
        Store.Clazz c = classOfTeacher(store, u, req.need("classId"));
        long now = store.now();
        JsonArray valid = new JsonArray(), invalid = new JsonArray();
        for (Store.Task t : store.tasks) {
            if (!t.classId.equals(c.id)) {
                continue;
            }
            JsonObject o = StubServer.GSON.toJsonTree(baseInfo(store, t)).getAsJsonObject();
            o.addProperty("totalNum", c.studentIds.size());
            o.addProperty("finishedNum", c.studentIds.stream().filter(s -> doneCards(store, s, t) == t.cardIds.size()).count());
            (t.endTime >= now ? valid : invalid).add(o);
        }
        JsonObject rs = new JsonObject();
        rs.add("validAssigmentList", valid);
        rs.add("invalidAssigmentList", invalid);
        return rs;
    }
}
