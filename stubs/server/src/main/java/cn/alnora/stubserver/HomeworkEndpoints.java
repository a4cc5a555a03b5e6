// Part of the stand-in backend server: homework and tests, for students (homework.example) and teachers (api.school.example).
package cn.alnora.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The homework and tests a teacher publishes to a class and the students' submissions, seeded from
 * the "homework" section of data.json. A homework is not started, in progress or ended (status 0, 1,
 * 2) by its times: a manual one (ctrlType 0) has no start until the teacher starts it and no end
 * until the teacher ends it. A submission is handed in (commitTime), and marked once every
 * subjective question has a rate; a redo clears it and gives the student a deadline of its own.
 * Student list pages count from 0, teacher list pages from 1, as the app sends them.
 */
final class HomeworkEndpoints {
    private static final long HOUR = 3600_000L;

    private HomeworkEndpoints() {
    }

    /** One homework or test of a class. Times are epoch millis, 0 when unset. */
    static final class Homework {
        long id, homeClassId, startTime, endTime, peerEvaluationStartTime;
        String title, classId, teacherId, courseId, unitId, schemeName;
        String objectiveRate = "0";
        /** 1 personal, 2 test, 3 unit test, 4 group. */
        int type;
        /** 0 started and ended by hand, 1 by its times. */
        int ctrlType;
        /** -1 never, 0 once submitted, n: n days after the end. */
        int checkAnswerType;
        int optionOrder = 1, tchShow, schemeId, peerEvaluationFlag, peerEvaluationEnable;
        Integer exerciseTimeLimit, startDay, endDay, peerEvaluationStartDay;
        boolean ended;
        Objective objective = new Objective();
        List<Section> subjective = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
    }

    static final class Objective {
        int count, score;
    }

    /** A group of subjective questions, marked by the teacher. */
    static final class Section {
        String name, typeId;
        List<Question> questions = new ArrayList<>();
    }

    static final class Question {
        int qid, score;
    }

    static final class Group {
        long id;
        String name;
        List<String> memberIds = new ArrayList<>();
    }

    /** A student's work on a homework; rates holds the teacher's score of each subjective question. */
    static final class Submission {
        long homeworkId, commitTime, redoEndTime, lastEnterTime, lastRemindTime;
        String uid;
        /** Seed only: the day of handing in (0 = today). */
        Integer day;
        /** Where it was last done: 0 PC, 1 phone. */
        int device, kgScore, remindCount;
        boolean recommended, redo;
        Double machineScore;
        Map<String, Integer> rates = new LinkedHashMap<>();
    }

    static final class State {
        List<Homework> homeworks = new ArrayList<>();
        List<Submission> submissions = new ArrayList<>();
        /** The evaluation pages handed out: token to {homeworkId, studentId, type}. */
        transient Map<String, long[]> pages = new LinkedHashMap<>();
    }

    static void register(Routes routes, Store store) {
        routes.service("homework", "homework.example")
                .post("/tm/homework/api/stu/app/homeworkList", req -> studentList(store, req))
                .post("/tm/homework/api/stu/app/check-into", req -> checkInto(store, req));
        routes.service("api.school", "api.school.example")
                .get("/tm/homework/api/getMyClassPublishHomeworkTeacher", req -> publishTeachers(store, req))
                .post("/tm/homework/api/tch/app/homeworkList", req -> teacherList(store, req))
                .post("/tm/homework/api/tch/app/stuExamList", req -> examList(store, req))
                .post("/tm/homework/api/tch/app/rateCommInfo", req -> examDetail(store, req))
                .post("/tm/homework/api/tch/app/rateQuestion", req -> rateQuestion(store, req))
                .post("/tm/homework/api/tch/app/stuSubmitResultList", req -> submitResults(store, req))
                .post("/tm/homework/api/tch/app/edit", req -> edit(store, req))
                .post("/tm/homework/api/tch/app/delHomeWork", req -> delete(store, req))
                .post("/tm/homework/api/tch/app/remind", req -> remind(store, req))
                .post("/tm/homework/api/tch/app/endHomeWork", req -> end(store, req))
                .post("/tm/homework/api/tch/app/userEndTimeBatchReset", req -> resetEndTime(store, req))
                .post("/tm/homework/api/tch/app/userBatchRedo", req -> redo(store, req, false))
                .post("/tm/api/tch/homework/groupUserRedo", req -> redo(store, req, true))
                .post("/tm/api/tch/homework/goIwriteUrl", req -> iwriteUrl(store, req))
                .get("/tm/api/tch/homework/iwrite", req -> iwritePage(store, req));
    }

    // ---- state

    static State state(Store store) {
        return store.module("homework", () -> {
            JsonElement section = store.seed.get("homework");
            State st = section == null ? new State() : StubServer.GSON.fromJson(section, State.class);
            for (Homework h : st.homeworks) {
                h.startTime = h.startDay == null ? 0 : store.dayStart(h.startDay) + 8 * HOUR;
                h.endTime = h.endDay == null ? 0 : store.dayStart(h.endDay) + 22 * HOUR;
                h.peerEvaluationStartTime = h.peerEvaluationStartDay == null ? 0 : store.dayStart(h.peerEvaluationStartDay) + 8 * HOUR;
            }
            for (Submission s : st.submissions) {
                if (s.day != null) {
                    s.commitTime = Math.min(store.dayStart(s.day) + 10 * HOUR, store.now() - 60_000);
                }
            }
            return st;
        });
    }

    /** 0 not started, 1 in progress, 2 ended. */
    static int status(Store store, Homework h) {
        long now = store.now();
        if (h.ended || (h.endTime > 0 && h.endTime <= now)) {
            return 2;
        }
        return h.startTime > 0 && h.startTime <= now ? 1 : 0;
    }

    static Submission submission(State st, long homeworkId, String uid) {
        return st.submissions.stream().filter(s -> s.homeworkId == homeworkId && s.uid.equals(uid)).findFirst().orElse(null);
    }

    static Submission submissionOrNew(State st, long homeworkId, String uid) {
        Submission s = submission(st, homeworkId, uid);
        if (s == null) {
            s = new Submission();
            s.homeworkId = homeworkId;
            s.uid = uid;
            st.submissions.add(s);
        }
        return s;
    }

    static boolean submitted(Submission s) {
        return s != null && s.commitTime > 0;
    }

    static boolean marked(Homework h, Submission s) {
        if (!submitted(s)) {
            return false;
        }
        for (Section sec : h.subjective) {
            for (Question q : sec.questions) {
                if (!s.rates.containsKey(String.valueOf(q.qid))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** 0 not handed in, 1 waiting for marking, 2 marked. */
    static int submitStatus(Homework h, Submission s) {
        return !submitted(s) ? 0 : marked(h, s) ? 2 : 1;
    }

    static int total(Submission s) {
        return s.kgScore + s.rates.values().stream().mapToInt(Integer::intValue).sum();
    }

    static int fullScore(Homework h) {
        return h.objective.score + h.subjective.stream().flatMap(sec -> sec.questions.stream()).mapToInt(q -> q.score).sum();
    }

    /** Whether the homework is closed for this student: a redo has its own deadline. */
    static boolean closedFor(Store store, Homework h, Submission s) {
        if (s != null && s.redo) {
            return s.redoEndTime <= store.now();
        }
        return status(store, h) == 2;
    }

    static Homework homework(State st, Request req) {
        long id = needNumber(req, "homeworkId");
        Homework h = st.homeworks.stream().filter(x -> x.id == id).findFirst().orElse(null);
        long classId = number(req, "classId", 0);
        if (h == null || (classId != 0 && !String.valueOf(classId).equals(h.classId))) {
            throw new ApiError(ApiError.NOT_FOUND, "作业不存在或已被删除");
        }
        return h;
    }

    /** The class of the homework, which the logged-in teacher must teach. */
    static Store.Clazz teacherClass(Store store, Request req, String classId) {
        Store.User u = AppService.role(req, true);
        Store.Clazz c = store.clazz(classId);
        if (c == null) {
            throw new ApiError(ApiError.NOT_FOUND, "班级不存在");
        }
        if (!c.teacherIds.contains(u.id)) {
            throw new ApiError(ApiError.FORBIDDEN, "你不是该班级的老师");
        }
        return c;
    }

    static Store.Clazz teacherHomeworkClass(Store store, Request req, Homework h) {
        return teacherClass(store, req, h.classId);
    }

    static boolean visibleTo(Homework h, Store.User u) {
        return h.tchShow == 0 || h.teacherId.equals(u.id);
    }

    static List<Store.User> students(Store store, Store.Clazz c) {
        List<Store.User> out = new ArrayList<>();
        for (String id : c.studentIds) {
            Store.User u = store.user(id);
            if (u != null) {
                out.add(u);
            }
        }
        return out;
    }

    // ---- parameters (numbers may come as 1.7E12 or 12.0)

    static long number(Request req, String name, long def) {
        String v = req.param(name);
        if (v == null || v.isBlank()) {
            return def;
        }
        try {
            return new BigDecimal(v.trim()).longValue();
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.BAD_REQUEST, "参数格式错误：" + name);
        }
    }

    static long needNumber(Request req, String name) {
        req.need(name);
        return number(req, name, 0);
    }

    /** A list of ids sent as a JSON array (or comma-separated text); empty when absent. */
    static List<String> ids(Request req, String name) {
        List<String> out = new ArrayList<>();
        JsonElement e = req.json().get(name);
        try {
            if (e != null && e.isJsonArray()) {
                for (JsonElement x : (JsonArray) e) {
                    out.add(new BigDecimal(x.getAsString().trim()).toBigInteger().toString());
                }
            } else if (e != null && e.isJsonPrimitive() && !e.getAsString().isBlank()) {
                for (String x : e.getAsString().split(",")) {
                    out.add(new BigDecimal(x.trim()).toBigInteger().toString());
                }
            }
        } catch (NumberFormatException | UnsupportedOperationException | IllegalStateException ex) {
            throw new ApiError(ApiError.BAD_REQUEST, "参数格式错误：" + name);
        }
        return out;
    }

    static long id(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    static <T> List<T> page(List<T> all, long index, long size) {
        int from = (int) Math.min(all.size(), Math.max(0, index) * size);
        return new ArrayList<>(all.subList(from, (int) Math.min(all.size(), from + size)));
    }

    // ---- student

    /** Body {pageNumber (from 0), pageSize, status}: 0 open and not handed in, 1 open and handed in, 2 closed. */
    static Object studentList(Store store, Request req) {
        Store.User u = AppService.role(req, false);
        State st = state(store);
        int wanted = (int) number(req, "status", 0);
        long pageNumber = number(req, "pageNumber", 0);
        long pageSize = Math.max(1, number(req, "pageSize", 20));
        int[] counts = new int[3];
        List<Map<String, Object>> items = new ArrayList<>();
        for (Homework h : st.homeworks) {
            Store.Clazz c = store.clazz(h.classId);
            if (c == null || !c.studentIds.contains(u.id) || status(store, h) == 0) {
                continue;
            }
            Submission s = submission(st, h.id, u.id);
            boolean closed = closedFor(store, h, s);
            int itemStatus = closed ? 2 : submitted(s) ? 1 : 0;
            counts[itemStatus]++;
            if (itemStatus == wanted) {
                items.add(studentItem(store, h, c, s, itemStatus));
            }
        }
        Comparator<Map<String, Object>> order = wanted == 0
                ? Comparator.comparing(m -> -(long) m.get("startTime"))
                : Comparator.<Map<String, Object>, Long>comparing(m -> m.get("commitDate") == null ? Long.MAX_VALUE : -Long.parseLong((String) m.get("commitDate")))
                .thenComparing(m -> -(long) m.get("endTime"));
        items.sort(order);
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("currentTime", store.now());
        rs.put("notSubmitNum", counts[0]);
        rs.put("inProgressNum", counts[1]);
        rs.put("endNum", counts[2]);
        rs.put("hasEvaluationTask", false);
        rs.put("exercises", page(items, pageNumber, pageSize));
        return rs;
    }

    static Map<String, Object> studentItem(Store store, Homework h, Store.Clazz c, Submission s, int itemStatus) {
        Store.Course course = store.course(h.courseId);
        Store.Unit unit = course == null ? null : course.units.stream().filter(x -> x.id.equals(h.unitId)).findFirst().orElse(null);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("homeworkId", h.id);
        m.put("title", h.title);
        m.put("type", h.type);
        m.put("status", itemStatus);
        m.put("classId", id(c.id));
        m.put("className", c.name);
        m.put("courseId", id(h.courseId));
        m.put("courseName", course == null ? null : course.name);
        m.put("curriculaId", id(h.unitId));
        m.put("curriculaName", unit == null ? null : unit.name);
        m.put("homeClassId", h.homeClassId);
        m.put("startTime", h.startTime);
        m.put("endTime", s != null && s.redo ? s.redoEndTime : h.endTime);
        m.put("commitDate", submitted(s) ? String.valueOf(s.commitTime) : null);
        boolean marked = marked(h, s);
        m.put("isReadOver", marked ? 1 : 0);
        m.put("score", marked ? (Object) (float) total(s) : null);
        // The student app knows "any time" (0) or "n days after the end" (1 + limitDay).
        m.put("checkAnswerType", h.checkAnswerType == 0 ? 0 : 1);
        m.put("limitDay", h.checkAnswerType < 0 ? 36500 : h.checkAnswerType);
        m.put("exerciseTimeLimit", h.exerciseTimeLimit == null ? 0 : h.exerciseTimeLimit);
        m.put("peerEvaluationFlag", h.peerEvaluationFlag);
        m.put("peerEvaluationEnable", h.peerEvaluationEnable);
        m.put("peerEvaluationStartTime", h.peerEvaluationStartTime);
        return m;
    }

    /** Body {homeworkId, classId, stuId, schId}: the student opens the homework; answers where it was last done. */
    static Object checkInto(Store store, Request req) {
        Store.User u = AppService.role(req, false);
        String stuId = req.param("stuId");
        if (stuId != null && !stuId.isBlank() && !stuId.trim().replaceFirst("\\.0+$", "").equals(u.id)) {
            throw new ApiError(ApiError.FORBIDDEN, "只能进入自己的作业");
        }
        State st = state(store);
        Homework h = homework(st, req);
        Store.Clazz c = store.clazz(h.classId);
        if (c == null || !c.studentIds.contains(u.id)) {
            throw new ApiError(ApiError.FORBIDDEN, "你不在该作业的班级中");
        }
        if (status(store, h) == 0) {
            throw new ApiError(ApiError.BAD_REQUEST, "作业尚未开始");
        }
        Submission s = submissionOrNew(st, h.id, u.id);
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("lastdoneTime", submitted(s) ? s.commitTime / 1000 : 0);
        rs.put("lastdoneDevice", submitted(s) ? s.device : 0);
        s.lastEnterTime = store.now();
        return rs;
    }

    // ---- teacher: lists

    /** Query classId: the teachers who published homework the caller can see. */
    static Object publishTeachers(Store store, Request req) {
        Store.Clazz c = teacherClass(store, req, req.need("classId"));
        Store.User me = req.user();
        Set<String> ids = new LinkedHashSet<>();
        state(store).homeworks.stream().filter(h -> h.classId.equals(c.id) && visibleTo(h, me)).forEach(h -> ids.add(h.teacherId));
        List<Map<String, Object>> list = new ArrayList<>();
        for (String tid : ids) {
            Store.User t = store.user(tid);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id(tid));
            m.put("name", t == null ? tid : t.name);
            list.add(m);
        }
        return Map.of("teacherInfoVoList", list);
    }

    /**
     * Body {classId, tchId (0 = all), status (0 not started, 1 in progress, 2 ended), pageNumber
     * (from 1), pageSize, curriculaId}. curriculaId carries the app's class-course id, which the
     * homework records do not keep, so it does not narrow the list.
     */
    static Object teacherList(Store store, Request req) {
        Store.Clazz c = teacherClass(store, req, req.need("classId"));
        Store.User me = req.user();
        State st = state(store);
        String tchId = String.valueOf(number(req, "tchId", 0));
        int wanted = (int) number(req, "status", 0);
        long pageNumber = Math.max(1, number(req, "pageNumber", 1));
        long pageSize = Math.max(1, number(req, "pageSize", 20));
        int[] counts = new int[3];
        List<Homework> chosen = new ArrayList<>();
        Set<String> teachers = new LinkedHashSet<>();
        for (Homework h : st.homeworks) {
            if (!h.classId.equals(c.id) || !visibleTo(h, me)) {
                continue;
            }
            teachers.add(h.teacherId);
            if (!"0".equals(tchId) && !tchId.equals(h.teacherId)) {
                continue;
            }
            int s = status(store, h);
            counts[s]++;
            if (s == wanted) {
                chosen.add(h);
            }
        }
        chosen.sort(Comparator.comparing((Homework h) -> -(h.startTime == 0 ? Long.MAX_VALUE : h.startTime)).thenComparing(h -> -h.id));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Homework h : page(chosen, pageNumber - 1, pageSize)) {
            items.add(teacherItem(store, st, h, c, me));
        }
        List<Map<String, Object>> tchList = new ArrayList<>();
        for (String tid : teachers) {
            Store.User t = store.user(tid);
            tchList.add(Map.of("tchId", id(tid), "name", t == null ? tid : t.name));
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("currentTime", store.now());
        rs.put("noStartNum", counts[0]);
        rs.put("handingNum", counts[1]);
        rs.put("endNum", counts[2]);
        rs.put("target", c.name);
        rs.put("exercises", items);
        rs.put("tchList", tchList);
        return rs;
    }

    static Map<String, Object> teacherItem(Store store, State st, Homework h, Store.Clazz c, Store.User me) {
        Store.Course course = store.course(h.courseId);
        Store.Unit unit = course == null ? null : course.units.stream().filter(x -> x.id.equals(h.unitId)).findFirst().orElse(null);
        Store.User teacher = store.user(h.teacherId);
        int submitNum = 0, toRead = 0;
        for (Store.User s : students(store, c)) {
            int ss = submitStatus(h, submission(st, h.id, s.id));
            submitNum += ss > 0 ? 1 : 0;
            toRead += ss == 1 ? 1 : 0;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("homeworkId", h.id);
        m.put("schId", id(c.schId));
        m.put("title", h.title);
        m.put("startTime", h.startTime > 0 ? String.valueOf(h.startTime) : null);
        m.put("endTime", h.endTime > 0 ? String.valueOf(h.endTime) : null);
        m.put("courseId", id(h.courseId));
        m.put("courseName", course == null ? null : course.name);
        m.put("classId", id(c.id));
        m.put("className", c.name);
        m.put("curriculaId", id(h.unitId));
        m.put("curriculaName", unit == null ? null : unit.name);
        m.put("homeClassId", h.homeClassId);
        m.put("type", h.type);
        m.put("ctrlType", h.ctrlType);
        m.put("status", status(store, h));
        m.put("totalNum", c.studentIds.size());
        m.put("submitNum", submitNum);
        m.put("toReadOverNum", toRead);
        // 0 marks the caller's own homework (the app offers "only visible to me" for it).
        m.put("isOwner", h.teacherId.equals(me.id) ? 0 : 1);
        m.put("schemeId", h.schemeId);
        m.put("schemeName", h.schemeName);
        m.put("checkAnswerType", h.checkAnswerType);
        m.put("optionOrder", h.optionOrder);
        m.put("peerEvaluationFlag", h.peerEvaluationFlag);
        m.put("peerEvaluationEnable", h.peerEvaluationEnable);
        m.put("peerEvaluationStartTime", h.peerEvaluationStartTime > 0 ? String.valueOf(h.peerEvaluationStartTime) : null);
        m.put("objectiveRate", h.objectiveRate);
        m.put("exerciseTimeLimit", h.exerciseTimeLimit);
        m.put("tchName", teacher == null ? null : teacher.name);
        m.put("score", String.valueOf(fullScore(h)));
        m.put("tchShow", h.tchShow);
        return m;
    }

    /** Body {homeworkId, classId, ...}: every student of the class in the to-mark, marked and not-submitted lists. */
    static Object examList(Store store, Request req) {
        State st = state(store);
        Homework h = homework(st, req);
        Store.Clazz c = teacherHomeworkClass(store, req, h);
        List<Map<String, Object>> toMark = new ArrayList<>(), marked = new ArrayList<>(), none = new ArrayList<>();
        for (Store.User u : students(store, c)) {
            Submission s = submission(st, h.id, u.id);
            int ss = submitStatus(h, s);
            (ss == 0 ? none : ss == 1 ? toMark : marked).add(stuExam(h, c, u, s, ss));
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("currentTime", store.now());
        rs.put("title", h.title);
        rs.put("target", c.name);
        rs.put("toMarkingList", toMark);
        rs.put("markedList", marked);
        rs.put("noSubmitList", none);
        return rs;
    }

    static Map<String, Object> stuExam(Homework h, Store.Clazz c, Store.User u, Submission s, int ss) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", id(u.id));
        m.put("schId", id(u.schId));
        m.put("realName", u.name);
        m.put("num", u.code);
        m.put("avatar", u.img);
        m.put("status", ss);
        m.put("score", ss == 2 ? String.valueOf(total(s)) : null);
        m.put("type", h.type);
        m.put("homeworkId", h.id);
        m.put("curriculaId", id(h.unitId));
        m.put("classId", id(c.id));
        m.put("canRedo", s != null && s.redo ? 3 : 0);
        m.put("endTime", s != null && s.redo ? String.valueOf(s.redoEndTime) : null);
        m.put("isRecomm", s != null && s.recommended ? 1 : 0);
        m.put("isNewAdded", 0);
        m.put("groupSchemeId", h.schemeId);
        h.groups.stream().filter(g -> g.memberIds.contains(u.id)).findFirst().ifPresent(g -> m.put("membersNum", g.memberIds.size()));
        if (h.peerEvaluationFlag == 1) {
            m.put("machineScore", s == null ? null : s.machineScore);
            m.put("tchScore", ss == 2 ? (Object) (double) total(s) : null);
            m.put("answerVersion", submitted(s) ? 1 : null);
            m.put("evaTaskStudentId", submitted(s) ? "ev-" + h.id + "-" + u.id : null);
            m.put("scoreTaskStudentId", submitted(s) ? "st-" + h.id + "-" + u.id : null);
            m.put("peerEvaluationState", submitted(s) ? 1 : 0);
        }
        return m;
    }

    static Store.User classStudent(Store store, Store.Clazz c, String uid) {
        Store.User u = store.user(uid);
        if (u == null || !c.studentIds.contains(uid)) {
            throw new ApiError(ApiError.NOT_FOUND, "该学生不在班级中");
        }
        return u;
    }

    /** Body {uid, homeworkId, classId, ...}: one student's scores, question by question. */
    static Object examDetail(Store store, Request req) {
        State st = state(store);
        Homework h = homework(st, req);
        Store.Clazz c = teacherHomeworkClass(store, req, h);
        String uid = String.valueOf(needNumber(req, "uid"));
        Store.User u = classStudent(store, c, uid);
        Submission s = submission(st, h.id, uid);
        boolean done = submitted(s);
        List<Map<String, Object>> sections = new ArrayList<>();
        int index = 0;
        for (Section sec : h.subjective) {
            List<Map<String, Object>> ques = new ArrayList<>();
            for (Question q : sec.questions) {
                Integer rate = done ? s.rates.get(String.valueOf(q.qid)) : null;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("qid", q.qid);
                m.put("name", "q" + q.qid);
                m.put("url", sec.typeId);
                m.put("qIndex", String.valueOf(++index));
                m.put("qSubIndex", 0);
                m.put("score", (float) q.score);
                m.put("userScore", rate == null ? null : (Object) (float) rate);
                // 2 marked, 4 handed in and waiting for marking, 0 not handed in.
                m.put("isRate", rate != null ? 2 : done ? 4 : 0);
                m.put("isRecomm", s != null && s.recommended ? 1 : 0);
                ques.add(m);
            }
            Map<String, Object> sm = new LinkedHashMap<>();
            sm.put("name", sec.name);
            sm.put("typeId", sec.typeId);
            sm.put("quesList", ques);
            sections.add(sm);
        }
        int at = c.studentIds.indexOf(uid);
        Store.User teacher = store.user(h.teacherId);
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("uid", id(uid));
        rs.put("realName", u.name);
        rs.put("num", u.code);
        rs.put("state", done ? 1 : 2);
        rs.put("submitTime", done ? String.valueOf(s.commitTime) : null);
        rs.put("tchName", marked(h, s) && teacher != null ? teacher.name : null);
        rs.put("kgQuesCount", h.objective.count);
        rs.put("kgTotalScore", h.objective.score);
        rs.put("kgGetScore", done ? s.kgScore : 0);
        rs.put("subjectiveArr", sections);
        rs.put("preUid", at > 0 ? id(c.studentIds.get(at - 1)) : 0);
        rs.put("nextUid", at >= 0 && at + 1 < c.studentIds.size() ? id(c.studentIds.get(at + 1)) : 0);
        return rs;
    }

    /** Body {homeworkId, classId, uid, qid, score}: the teacher marks one subjective question (the player's marking). */
    static Object rateQuestion(Store store, Request req) {
        State st = state(store);
        Homework h = homework(st, req);
        Store.Clazz c = teacherHomeworkClass(store, req, h);
        String uid = String.valueOf(needNumber(req, "uid"));
        classStudent(store, c, uid);
        Submission s = submission(st, h.id, uid);
        if (!submitted(s)) {
            throw new ApiError(ApiError.BAD_REQUEST, "该学生还未提交");
        }
        long qid = needNumber(req, "qid");
        Question q = h.subjective.stream().flatMap(sec -> sec.questions.stream()).filter(x -> x.qid == qid).findFirst()
                .orElseThrow(() -> new ApiError(ApiError.NOT_FOUND, "题目不存在"));
        long score = needNumber(req, "score");
        if (score < 0 || score > q.score) {
            throw new ApiError(ApiError.BAD_REQUEST, "分数需在0到" + q.score + "之间");
        }
        s.rates.put(String.valueOf(qid), (int) score);
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("uid", id(uid));
        rs.put("status", submitStatus(h, s));
        rs.put("score", total(s));
        return rs;
    }

    /** Body {homeworkId, classId}: the class's students with what they handed in, for choosing who redoes it. */
    static Object submitResults(Store store, Request req) {
        State st = state(store);
        Homework h = homework(st, req);
        Store.Clazz c = teacherHomeworkClass(store, req, h);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.User u : students(store, c)) {
            Submission s = submission(st, h.id, u.id);
            int ss = submitStatus(h, s);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("uid", id(u.id));
            m.put("realName", u.name);
            m.put("num", u.code);
            m.put("img", u.img);
            m.put("status", ss);
            m.put("score", ss == 2 ? String.valueOf(total(s)) : null);
            // 2: already allowed to redo, 1: can be allowed.
            m.put("canRedo", s != null && s.redo ? 2 : 1);
            m.put("isNew", false);
            list.add(m);
        }
        return Map.of("stuExamList", list);
    }

    // ---- teacher: changes

    static Map<String, Object> result(Store store, Homework h) {
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("homeworkId", h.id);
        rs.put("status", status(store, h));
        rs.put("startTime", h.startTime);
        rs.put("endTime", h.endTime);
        return rs;
    }

    /**
     * Body: the app's AssignmentTestEditParams. Only a homework that has not started can change;
     * ctrlType 0 starts it now (it ends by hand), 1 sets its start and end.
     */
    static Object edit(Store store, Request req) {
        State st = state(store);
        Homework h = homework(st, req);
        teacherHomeworkClass(store, req, h);
        if (status(store, h) != 0) {
            throw new ApiError(20010, "该作业已经开始，不能再修改");
        }
        int ctrlType = (int) number(req, "ctrlType", h.ctrlType);
        long now = store.now();
        if (ctrlType == 1) {
            long start = number(req, "startTime", 0), end = number(req, "endTime", 0);
            if (start <= 0 || end <= 0) {
                throw new ApiError(ApiError.BAD_REQUEST, "请设置开始时间和结束时间");
            }
            if (start < now - 60_000) {
                throw new ApiError(ApiError.BAD_REQUEST, "开始时间不能早于当前时间");
            }
            if (end <= start) {
                throw new ApiError(ApiError.BAD_REQUEST, "结束时间需晚于开始时间");
            }
            if (end <= now) {
                throw new ApiError(ApiError.BAD_REQUEST, "结束时间不能早于当前时间");
            }
            h.startTime = start;
            h.endTime = end;
        } else {
            h.startTime = now;
            h.endTime = 0;
        }
        h.ctrlType = ctrlType;
        String title = req.param("title");
        if (title != null && !title.isBlank()) {
            h.title = title.trim();
        }
        if (req.param("checkAnswerType") != null) {
            h.checkAnswerType = (int) number(req, "checkAnswerType", 0);
        }
        if (req.param("optionOrder") != null) {
            h.optionOrder = (int) number(req, "optionOrder", 1);
        }
        String rate = req.param("objectiveRate");
        if (rate != null) {
            long r = new BigDecimal(rate.trim().isEmpty() ? "0" : rate.trim()).longValue();
            if (r < 0 || r > 100) {
                throw new ApiError(ApiError.BAD_REQUEST, "正确率需在0到100之间");
            }
            h.objectiveRate = String.valueOf(r);
        }
        h.exerciseTimeLimit = req.param("exerciseTimeLimit") == null || ctrlType == 0 ? null : (int) number(req, "exerciseTimeLimit", 0);
        h.tchShow = (int) number(req, "tchShow", h.tchShow);
        if (h.type == 4) {
            long scheme = number(req, "schemeId", h.schemeId);
            if (scheme <= 0) {
                throw new ApiError(ApiError.BAD_REQUEST, "请选择分组方案");
            }
            h.schemeId = (int) scheme;
        }
        return result(store, h);
    }

    /** Body {homeworkId, classId}: only its publisher deletes a homework, with all its submissions. */
    static Object delete(Store store, Request req) {
        State st = state(store);
        Homework h = homework(st, req);
        teacherHomeworkClass(store, req, h);
        if (!h.teacherId.equals(req.user().id)) {
            throw new ApiError(ApiError.FORBIDDEN, "只能删除自己发布的作业");
        }
        st.homeworks.remove(h);
        st.submissions.removeIf(s -> s.homeworkId == h.id);
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("homeworkId", h.id);
        rs.put("deleted", true);
        return rs;
    }

    static void needInProgress(Store store, Homework h) {
        if (status(store, h) != 1) {
            throw new ApiError(ApiError.BAD_REQUEST, status(store, h) == 0 ? "作业尚未开始" : "作业已经结束");
        }
    }

    /** Body {homeworkId, classId, ...}: reminds every student who has not handed in an open homework. */
    static Object remind(Store store, Request req) {
        State st = state(store);
        Homework h = homework(st, req);
        Store.Clazz c = teacherHomeworkClass(store, req, h);
        needInProgress(store, h);
        int count = 0;
        for (Store.User u : students(store, c)) {
            Submission s = submission(st, h.id, u.id);
            if (!submitted(s)) {
                s = submissionOrNew(st, h.id, u.id);
                s.remindCount++;
                s.lastRemindTime = store.now();
                count++;
            }
        }
        if (count == 0) {
            throw new ApiError(ApiError.BAD_REQUEST, "学生都已提交，无需提醒");
        }
        Map<String, Object> rs = result(store, h);
        rs.put("reminded", count);
        return rs;
    }

    /** Body {homeworkId, classId, ...}: ends a homework in progress now. */
    static Object end(Store store, Request req) {
        State st = state(store);
        Homework h = homework(st, req);
        teacherHomeworkClass(store, req, h);
        needInProgress(store, h);
        h.ended = true;
        h.endTime = store.now();
        return result(store, h);
    }

    /** Body {homeworkId, classId, endTime, evaluationStartTime}: moves the deadline (and the peer evaluation start). */
    static Object resetEndTime(Store store, Request req) {
        State st = state(store);
        Homework h = homework(st, req);
        teacherHomeworkClass(store, req, h);
        needInProgress(store, h);
        long end = needNumber(req, "endTime");
        if (end <= store.now()) {
            throw new ApiError(ApiError.BAD_REQUEST, "结束时间不能早于当前时间");
        }
        if (end <= h.startTime) {
            throw new ApiError(ApiError.BAD_REQUEST, "结束时间需晚于开始时间");
        }
        long peer = number(req, "evaluationStartTime", 0);
        if (h.peerEvaluationFlag == 1 && h.peerEvaluationEnable == 1 && peer > 0) {
            if (peer <= h.startTime || peer >= end) {
                throw new ApiError(ApiError.BAD_REQUEST, "互评开始时间需晚于开始时间并早于结束时间");
            }
            h.peerEvaluationStartTime = peer;
        }
        h.endTime = end;
        h.ended = false;
        return result(store, h);
    }

    /**
     * Body {homeworkId, classId, endTime, uidList} (and groupIds for a group homework): the chosen
     * students (and every member of the chosen groups) do it again by endTime; what they handed in
     * is cleared.
     */
    static Object redo(Store store, Request req, boolean groups) {
        State st = state(store);
        Homework h = homework(st, req);
        Store.Clazz c = teacherHomeworkClass(store, req, h);
        if (status(store, h) == 0) {
            throw new ApiError(ApiError.BAD_REQUEST, "作业尚未开始");
        }
        long end = needNumber(req, "endTime");
        if (end <= store.now()) {
            throw new ApiError(ApiError.BAD_REQUEST, "补做截止时间不能早于当前时间");
        }
        Set<String> uids = new LinkedHashSet<>(ids(req, "uidList"));
        if (groups) {
            for (String gid : ids(req, "groupIds")) {
                Group g = h.groups.stream().filter(x -> String.valueOf(x.id).equals(gid)).findFirst()
                        .orElseThrow(() -> new ApiError(ApiError.NOT_FOUND, "小组不存在"));
                uids.addAll(g.memberIds);
            }
        }
        if (uids.isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, groups ? "请选择补做的小组或学生" : "请选择补做的学生");
        }
        uids.forEach(uid -> classStudent(store, c, uid));
        for (String uid : uids) {
            Submission s = submissionOrNew(st, h.id, uid);
            s.commitTime = 0;
            s.kgScore = 0;
            s.rates.clear();
            s.recommended = false;
            s.machineScore = null;
            s.redo = true;
            s.redoEndTime = end;
        }
        Map<String, Object> rs = result(store, h);
        rs.put("redoCount", uids.size());
        return rs;
    }

    // ---- peer evaluation (iWrite)

    /** Body {homeworkId, classId, studentId, taskStudentId, type (1 score, 2 evaluation)}: the address of the evaluation page. */
    static Object iwriteUrl(Store store, Request req) {
        State st = state(store);
        Homework h = homework(st, req);
        Store.Clazz c = teacherHomeworkClass(store, req, h);
        if (h.peerEvaluationFlag != 1) {
            throw new ApiError(ApiError.BAD_REQUEST, "该作业没有开启互评");
        }
        String uid = String.valueOf(needNumber(req, "studentId"));
        classStudent(store, c, uid);
        if (!submitted(submission(st, h.id, uid))) {
            throw new ApiError(ApiError.BAD_REQUEST, "该学生还未完成作答");
        }
        String token = Store.random(12);
        st.pages.put(token, new long[]{h.id, id(uid), number(req, "type", 1)});
        return Map.of("url", "https://api.school.example/tm/api/tch/homework/iwrite?token=" + token);
    }

    /** The evaluation page of a handed-out token: the student's scores as plain HTML. */
    static Object iwritePage(Store store, Request req) {
        State st = state(store);
        long[] page = st.pages.get(req.need("token"));
        Homework h = page == null ? null : st.homeworks.stream().filter(x -> x.id == page[0]).findFirst().orElse(null);
        String uid = page == null ? "" : String.valueOf(page[1]);
        Store.User u = store.user(uid);
        Submission s = h == null ? null : submission(st, h.id, uid);
        if (h == null || u == null || !submitted(s)) {
            throw new ApiError(ApiError.NOT_FOUND, "没有该学生的作答");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + h.title + "</title></head><body>"
                + "<h3>" + h.title + "</h3><p>" + u.name + "</p>"
                + "<p>机评：" + (s.machineScore == null ? "--" : s.machineScore) + "</p>"
                + "<p>师评：" + (marked(h, s) ? String.valueOf(total(s)) : "--") + "</p></body></html>";
        return new Routes.Raw(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
