// Part of the stand-in backend server: the course catalogue (api.course.example) and the shared tag, study-statistics and video data.
package cn.alnora.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * The course catalogue over the store's courses (units are card groups, their cards the cards) and
 * the "course" section of data.json: the tag catalogue ({tags: {key: [tag]}}) and the tags each
 * school has opened (schoolTags), the home banners, per course its description, tags, publish day
 * and whether its cards unlock in order (courses), per card its tags and study tasks (cards), and
 * seeded self-study results, likes, self-study enrolments and Youku videos.
 * <p>
 * A course's structure is sent as the app's structure JSON: a unit is a "cardgroup" whose url is
 * the unit id, a card a "card" whose url is the card id, and a card's study tasks are "group"
 * children g1, g2 ...; progress is keyed "unitId/cardId" and a task's joinUrl is
 * "unitId/cardId/gN". A learner's course instance is a task id (an assigned course) or a
 * self-study instance made on enrolment. A card counts as done for a learner when there is a score
 * for it (from the store's scores, only the task's own within a task) or a self-study result.
 */
final class CourseEndpoints {
    private CourseEndpoints() {
    }

    static final class TaskDef {
        String name, tabType;
    }

    static final class CourseMeta {
        String description;
        List<Integer> tags = new ArrayList<>();
        int publishDay;
        boolean sequential;
    }

    static final class CardMeta {
        List<Integer> tags = new ArrayList<>();
        List<TaskDef> tasks = new ArrayList<>();
    }

    static final class Result {
        String userId, cardId;
        int score, day;
    }

    static final class Like {
        String userId, targetUser, targetObject;

        @Override
        public boolean equals(Object o) {
            return o instanceof Like l && l.userId.equals(userId) && l.targetUser.equals(targetUser)
                    && l.targetObject.equals(targetObject);
        }

        @Override
        public int hashCode() {
            return Objects.hash(userId, targetUser, targetObject);
        }
    }

    /** A learner's course instance: a task id or a self-study id. */
    static final class Enrolment {
        String userId, instanceId, courseId;
        long time;
    }

    static final class Banner {
        String imgUrl, url;
    }

    static final class Video {
        String id, title, bigThumbnail;
    }

    /** The shape of the "course" section. */
    private static final class Section {
        Map<String, List<JsonObject>> tags = new LinkedHashMap<>();
        Map<String, List<Integer>> schoolTags = new HashMap<>();
        List<Banner> banners = List.of();
        Map<String, CourseMeta> courses = new HashMap<>();
        Map<String, CardMeta> cards = new HashMap<>();
        List<Result> results = List.of();
        List<Like> likes = List.of();
        List<Map<String, Object>> selfStudy = List.of();
        List<Video> videos = List.of();
    }

    static final class State {
        Section seed;
        final List<Result> results = new ArrayList<>();
        final Set<Like> likes = new LinkedHashSet<>();
        final Map<String, Enrolment> enrolments = new LinkedHashMap<>();
        /** Cards a learner added to self-study: "userId/courseId" → card ids. */
        final Map<String, Set<String>> selfCards = new HashMap<>();
    }

    static void register(Routes routes, Store store) {
        routes.service("api.course", "api.course.example")
                .post("/tm/resource/index", req -> home(store, req))
                .post("/tm/resource/getCourseResourceList", req -> courseList(store, req))
                .get("/tm/resource/getCourseResourceDetail", req -> courseDetail(store, req, false))
                .get("/tm/resource/getCourseUnitStructureById", req -> courseDetail(store, req, true))
                .post("/tm/resource/student/enroll", req -> studentEnroll(store, req))
                .post("/tm/resource/teacher/enroll", req -> teacherEnroll(store, req))
                .get("/tm/rank/getStudentRank", req -> rank(store, req, false))
                .get("/tm/rank/getStudentTaskRank", req -> rank(store, req, true))
                .post("/tm/like/likeGrade", req -> like(store, req, true))
                .post("/tm/like/cancelLike", req -> like(store, req, false))
                .get("/tm/course/getCourseDetailByStudent", req -> taskDetail(store, req, false))
                .get("/tm/course/getExciseCourseDetailByStudent", req -> taskDetail(store, req, true))
                .get("/tm/course/getCourseAssignmentStudyStatusByCourseId", req -> studyStatus(store, req))
                .get("/tm/course/addCourseNotCourseCardToSelfLearn", req -> addSelfCard(store, req));
        routes.service("app", "app.example")
                .get("/apiv2/app/student/resources/course/getCourseUnitStructureById", req -> courseDetail(store, req, true))
                .get("/apiv2/app/student/resources/course/getCardGroupByStudentAndCardGroupId", req -> cardGroup(store, req))
                .get("/apiv2/app/teacher/resources/excisePlan/getCardGroupByTeacherAndId", req -> cardGroup(store, req))
                .post("/apiv2/app/common/tag/getTagDescriptions", req -> tagDescriptions(store, req))
                .get("/apiv2/app/common/tag/getUserValidTagList", req -> validTags(store, req))
                .post("/apiv2/app/common/data/getExternalDataByResourceList", req -> externalData(store, req))
                .post("/apiv2/app/common/data/getTagMapByResourceList", req -> tagMap(store, req))
                .post("/apiv2/app/common/data/getMenuProgress", req -> menuProgress(store, req));
        routes.service("openapi.youku", "openapi.youku.example")
                .get("/v2/videos/show.json", req -> youkuVideo(store, req));
    }

    static State state(Store store) {
        return store.module("course", () -> {
            State st = new State();
            JsonElement section = store.seed.get("course");
            st.seed = section == null ? new Section() : StubServer.GSON.fromJson(section, Section.class);
            st.results.addAll(st.seed.results);
            st.likes.addAll(st.seed.likes);
            for (Map<String, Object> s : st.seed.selfStudy) {
                String userId = String.valueOf(s.get("userId")), courseId = String.valueOf(s.get("courseId"));
                Enrolment e = enrol(st, userId, selfInstance(userId, courseId), courseId, store.now());
                e.time = store.dayStart(((Number) s.getOrDefault("day", 0)).intValue());
            }
            return st;
        });
    }

    // ---- look-ups

    static String selfInstance(String userId, String courseId) {
        return "self-" + userId + "-" + courseId;
    }

    static Enrolment enrol(State st, String userId, String instanceId, String courseId, long now) {
        return st.enrolments.computeIfAbsent(userId + "/" + instanceId, k -> {
            Enrolment e = new Enrolment();
            e.userId = userId;
            e.instanceId = instanceId;
            e.courseId = courseId;
            e.time = now;
            return e;
        });
    }

    static CourseMeta meta(State st, String courseId) {
        CourseMeta m = st.seed.courses.get(courseId);
        return m == null ? new CourseMeta() : m;
    }

    static CardMeta cardMeta(State st, String cardId) {
        CardMeta m = st.seed.cards.get(cardId);
        if (m == null) {
            m = new CardMeta();
        }
        if (m.tasks.isEmpty()) {
            TaskDef study = new TaskDef();
            study.name = "课程学习";
            study.tabType = "text";
            TaskDef test = new TaskDef();
            test.name = "课后练习";
            test.tabType = "task";
            m.tasks = List.of(study, test);
        }
        return m;
    }

    static Store.Course course(Store store, String id) {
        return id == null || id.isBlank() ? null : store.course(id);
    }

    static Store.Course needCourse(Store store, String id) {
        Store.Course c = course(store, id);
        if (c == null) {
            throw new ApiError(ApiError.NOT_FOUND, "课程不存在");
        }
        return c;
    }

    static Store.Unit unit(Store store, String unitId) {
        for (Store.Course c : store.courses) {
            for (Store.Unit u : c.units) {
                if (u.id.equals(unitId)) {
                    return u;
                }
            }
        }
        return null;
    }

    static Store.Course courseOfUnit(Store store, String unitId) {
        for (Store.Course c : store.courses) {
            for (Store.Unit u : c.units) {
                if (u.id.equals(unitId)) {
                    return c;
                }
            }
        }
        return null;
    }

    static Store.Card card(Store store, String cardId) {
        for (Store.Course c : store.courses) {
            for (Store.Unit u : c.units) {
                for (Store.Card k : u.cards) {
                    if (k.id.equals(cardId)) {
                        return k;
                    }
                }
            }
        }
        return null;
    }

    static Store.Unit unitOfCard(Store.Course c, String cardId) {
        for (Store.Unit u : c.units) {
            for (Store.Card k : u.cards) {
                if (k.id.equals(cardId)) {
                    return u;
                }
            }
        }
        return null;
    }

    static List<String> cardIds(Store.Course c) {
        List<String> ids = new ArrayList<>();
        c.units.forEach(u -> u.cards.forEach(k -> ids.add(k.id)));
        return ids;
    }

    /** The last part of "unitId/cardId" (or a plain card id). */
    static String lastPart(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static Store.Task task(Store store, String id) {
        return id == null ? null : store.tasks.stream().filter(t -> t.id.equals(id)).findFirst().orElse(null);
    }

    static List<Store.Clazz> classesOf(Store store, Store.User u) {
        List<Store.Clazz> list = new ArrayList<>();
        for (Store.Clazz c : store.classes) {
            if (c.studentIds.contains(u.id) || c.teacherIds.contains(u.id)) {
                list.add(c);
            }
        }
        return list;
    }

    /** Whether the user's school has the course, or one of the user's classes was given it as a task. */
    static boolean visible(Store store, Store.User u, Store.Course c) {
        if (u.schId != null && c.schIds.contains(u.schId)) {
            return true;
        }
        for (Store.Clazz cl : classesOf(store, u)) {
            for (Store.Task t : store.tasks) {
                if (t.classId.equals(cl.id) && c.id.equals(t.courseId)) {
                    return true;
                }
            }
        }
        return false;
    }

    static Store.Course visibleCourse(Store store, Store.User u, String id) {
        Store.Course c = needCourse(store, id);
        if (!visible(store, u, c)) {
            throw new ApiError(ApiError.FORBIDDEN, "该课程未向你的学校开放");
        }
        return c;
    }

    static List<Store.Course> visibleCourses(Store store, Store.User u) {
        List<Store.Course> list = new ArrayList<>();
        for (Store.Course c : store.courses) {
            if (visible(store, u, c)) {
                list.add(c);
            }
        }
        return list;
    }

    /** A task of one of the student's classes, else 1404 / 1403. */
    static Store.Task studentTask(Store store, Store.User u, String taskId) {
        Store.Task t = task(store, taskId);
        if (t == null) {
            throw new ApiError(ApiError.NOT_FOUND, "任务不存在");
        }
        Store.Clazz c = store.clazz(t.classId);
        if (c == null || !(c.studentIds.contains(u.id) || c.teacherIds.contains(u.id))) {
            throw new ApiError(ApiError.FORBIDDEN, "你不在该任务的班级中");
        }
        return t;
    }

    // ---- results

    /** The learner's best score on the card: within one task when taskId is set, else anywhere. */
    static Integer best(Store store, State st, String userId, String cardId, String taskId) {
        Integer best = null;
        for (Store.Score s : store.scores) {
            if (s.userId.equals(userId) && s.cardId.equals(cardId) && (taskId == null || taskId.equals(s.taskId))) {
                best = best == null ? s.score : Math.max(best, s.score);
            }
        }
        if (taskId == null) {
            for (Result r : st.results) {
                if (r.userId.equals(userId) && r.cardId.equals(cardId)) {
                    best = best == null ? r.score : Math.max(best, r.score);
                }
            }
        }
        return best;
    }

    /** Users who studied the card: a score, a self-study result or an added self-study card. */
    static Set<String> learnersOfCard(Store store, State st, String cardId) {
        Set<String> users = new LinkedHashSet<>();
        store.scores.stream().filter(s -> s.cardId.equals(cardId)).forEach(s -> users.add(s.userId));
        st.results.stream().filter(r -> r.cardId.equals(cardId)).forEach(r -> users.add(r.userId));
        st.selfCards.forEach((k, cards) -> {
            if (cards.contains(cardId)) {
                users.add(k.substring(0, k.indexOf('/')));
            }
        });
        return users;
    }

    static Set<String> learnersOfCourse(Store store, State st, Store.Course c) {
        Set<String> users = new LinkedHashSet<>();
        st.enrolments.values().stream().filter(e -> e.courseId.equals(c.id)).forEach(e -> users.add(e.userId));
        for (String cardId : cardIds(c)) {
            users.addAll(learnersOfCard(store, st, cardId));
        }
        return users;
    }

    // ---- views

    /** The app's structure JSON of the course, limited to the given cards when set. */
    static String structureJson(State st, Store.Course c, Set<String> only) {
        List<Object> units = new ArrayList<>();
        for (Store.Unit u : c.units) {
            List<Object> cards = new ArrayList<>();
            for (Store.Card k : u.cards) {
                if (only != null && !only.contains(k.id)) {
                    continue;
                }
                List<Object> groups = new ArrayList<>();
                List<TaskDef> tasks = cardMeta(st, k.id).tasks;
                for (int i = 0; i < tasks.size(); i++) {
                    Map<String, Object> g = new LinkedHashMap<>();
                    g.put("name", tasks.get(i).name);
                    g.put("url", "g" + (i + 1));
                    g.put("role", "group");
                    g.put("tab_type", tasks.get(i).tabType);
                    groups.add(g);
                }
                Map<String, Object> card = new LinkedHashMap<>();
                card.put("id", k.id);
                card.put("name", k.title);
                card.put("url", k.id);
                card.put("desc", k.description);
                card.put("suggestedDuration", String.valueOf((k.duration + 59) / 60));
                card.put("tags", Map.of("role", "card", "card_id", k.id));
                card.put("children", groups);
                cards.add(card);
            }
            if (cards.isEmpty()) {
                continue;
            }
            Map<String, Object> unit = new LinkedHashMap<>();
            unit.put("id", u.id);
            unit.put("name", u.name);
            unit.put("url", u.id);
            unit.put("tags", Map.of("role", "cardgroup", "card_group_id", List.of(u.id)));
            unit.put("children", cards);
            units.add(unit);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("tutorialId", c.id);
        info.put("tutorialName", c.name);
        info.put("units", units);
        return StubServer.GSON.toJson(info);
    }

    /**
     * The course as the app's CommonCourseBean for the user, without its structure; a course task
     * of it given to the student's class makes it a course assignment.
     */
    static Map<String, Object> courseBean(Store store, State st, Store.Course c, Store.User u) {
        CourseMeta m = meta(st, c.id);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", c.id);
        o.put("name", c.name);
        o.put("imgUrl", c.imgUrl);
        o.put("description", m.description);
        o.put("pushlishTime", store.dayStart(m.publishDay));
        o.put("studyNum", learnersOfCourse(store, st, c).size());
        o.put("publishedNum", (int) store.tasks.stream().filter(t -> c.id.equals(t.courseId)).count());
        o.put("tagList", m.tags);
        o.put("classPeriod", cardIds(c).size());
        boolean assigned = LearningStudentEndpoints.studentTasks(store, u).stream().anyMatch(t -> t.type == 1 && c.id.equals(t.courseId));
        o.put("isCourseAssignment", assigned);
        o.put("courseAssignment", assigned);
        return o;
    }

    // ---- catalogue

    /** The course tab: banners, channels, the most studied courses and each channel's courses. */
    static Object home(Store store, Request req) {
        Store.User u = req.user();
        State st = state(store);
        List<Store.Course> courses = visibleCourses(store, u);
        Map<String, Map<String, Object>> beans = new LinkedHashMap<>();
        courses.forEach(c -> beans.put(c.id, courseBean(store, st, c, u)));
        List<Map<String, Object>> hot = new ArrayList<>(beans.values());
        hot.sort(Comparator.comparingInt((Map<String, Object> b) -> (Integer) b.get("studyNum")).reversed()
                .thenComparing(b -> -(Long) b.get("pushlishTime")));
        hot = new ArrayList<>(hot.subList(0, Math.min(3, hot.size())));
        Map<String, Integer> numbers = new LinkedHashMap<>();
        for (Map<String, Object> b : hot) {
            numbers.put((String) b.get("id"), (Integer) b.get(u.roleType != 0 ? "publishedNum" : "studyNum"));
        }
        List<Object> recommend = new ArrayList<>();
        List<JsonObject> channels = st.seed.tags.getOrDefault("channel", List.of());
        for (JsonObject ch : channels) {
            int id = ch.get("id").getAsInt();
            List<Object> list = new ArrayList<>();
            for (Store.Course c : courses) {
                if (meta(st, c.id).tags.contains(id)) {
                    list.add(beans.get(c.id));
                }
            }
            Map<String, Object> type = new LinkedHashMap<>();
            type.put("id", id);
            type.put("name", ch.get("name").getAsString());
            type.put("img", ch.has("img") ? ch.get("img").getAsString() : "");
            type.put("courseList", list);
            recommend.add(type);
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("bannerList", st.seed.banners);
        rs.put("typeList", channels);
        rs.put("hotCourseList", hot);
        rs.put("recommendType", recommend);
        rs.put("externalPackage", numbers);
        return rs;
    }

    /**
     * A page of the courses open to the user, newest first. typeIdList is a list of tag-id groups:
     * a course matches when it has a tag of every non-empty group.
     */
    static Object courseList(Store store, Request req) {
        Store.User u = req.user();
        State st = state(store);
        int page = (int) req.number("page", 1), size = (int) req.number("pageSize", 20);
        if (page < 1 || size < 1) {
            throw new ApiError(ApiError.BAD_REQUEST, "分页参数错误");
        }
        List<List<Integer>> groups = new ArrayList<>();
        JsonElement types = req.json().get("typeIdList");
        if (types != null && types.isJsonArray()) {
            for (JsonElement g : types.getAsJsonArray()) {
                List<Integer> ids = new ArrayList<>();
                if (g.isJsonArray()) {
                    g.getAsJsonArray().forEach(i -> ids.add(i.getAsInt()));
                }
                groups.add(ids);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Course c : visibleCourses(store, u)) {
            List<Integer> tags = meta(st, c.id).tags;
            if (groups.stream().allMatch(g -> g.isEmpty() || g.stream().anyMatch(tags::contains))) {
                list.add(courseBean(store, st, c, u));
            }
        }
        list.sort(Comparator.comparing(b -> -(Long) b.get("pushlishTime")));
        int from = Math.min((page - 1) * size, list.size());
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("courseResourceCoverVoList", list.subList(from, Math.min(from + size, list.size())));
        return rs;
    }

    /**
     * A course with its structure JSON; with the learner's state (joined, self-study instance) when
     * asked by a student.
     */
    static Object courseDetail(Store store, Request req, boolean learner) {
        Store.User u = req.user();
        State st = state(store);
        Store.Course c = visibleCourse(store, u, req.need("resourceId"));
        Map<String, Object> o = courseBean(store, st, c, u);
        o.put("structureJson", structureJson(st, c, null));
        if (learner && u.roleType == 0) {
            Enrolment e = st.enrolments.get(u.id + "/" + selfInstance(u.id, c.id));
            o.put("isJoinStudy", e != null);
            o.put("assignmentId", e == null ? "" : e.instanceId);
        }
        return o;
    }

    /** One card group with its cards (the base service's card-group view). */
    static Object cardGroup(Store store, Request req) {
        Store.User u = req.user();
        State st = state(store);
        String id = req.param("cardGroupId") != null ? req.param("cardGroupId") : req.need("id");
        Store.Unit unit = unit(store, id);
        if (unit == null) {
            throw new ApiError(ApiError.NOT_FOUND, "卡组不存在");
        }
        visibleCourse(store, u, courseOfUnit(store, id).id);
        List<Object> cards = new ArrayList<>();
        for (Store.Card k : unit.cards) {
            CardMeta m = cardMeta(st, k.id);
            Integer score = best(store, st, u.id, k.id, null);
            List<Object> tasks = new ArrayList<>();
            for (int i = 0; i < m.tasks.size(); i++) {
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("id", i + 1);
                t.put("name", m.tasks.get(i).name);
                t.put("type", "task".equals(m.tasks.get(i).tabType) ? 1 : 0);
                t.put("score", score != null && "task".equals(m.tasks.get(i).tabType) ? score : 0);
                tasks.add(t);
            }
            List<Object> tags = new ArrayList<>();
            for (Integer tagId : m.tags) {
                JsonObject tag = findTag(st, tagId);
                if (tag != null) {
                    tags.add(Map.of("id", tagId, "name", tag.get("name").getAsString()));
                }
            }
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("id", Integer.parseInt(k.id));
            card.put("title", k.title);
            card.put("description", k.description);
            card.put("duration", k.duration * 1000);
            card.put("userNum", learnersOfCard(store, st, k.id).size());
            card.put("taskList", tasks);
            card.put("tagList", tags);
            cards.add(card);
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("id", Integer.parseInt(unit.id));
        rs.put("name", unit.name);
        rs.put("imgUrl", "");
        rs.put("cardList", cards);
        return rs;
    }

    // ---- study

    /**
     * A student starts or goes on with a course: in the task named by courseId, or in self-study
     * (made on the first call). Answers the instance, the course (instanceId), the study ticket
     * and the card to go on with (the first card of the instance not yet done, after a done one).
     */
    static Object studentEnroll(Store store, Request req) {
        Store.User u = AppService.role(req, false);
        State st = state(store);
        String resourceId = req.need("courseResourceId");
        String courseId = req.param("courseId");
        Store.Course c = needCourse(store, resourceId);
        Store.Task t = courseId == null || courseId.isBlank() ? null : task(store, courseId);
        Set<String> cards;
        String instance;
        if (t != null) {
            studentTask(store, u, t.id);
            if (!c.id.equals(t.courseId)) {
                throw new ApiError(ApiError.BAD_REQUEST, "任务与课程不符");
            }
            instance = t.id;
            cards = new LinkedHashSet<>(t.cardIds);
        } else {
            visibleCourse(store, u, c.id);
            instance = selfInstance(u.id, c.id);
            cards = new LinkedHashSet<>(cardIds(c));
        }
        enrol(st, u.id, instance, c.id, store.now());
        Map<String, Object> go = null;
        boolean started = false;
        for (String cardId : cardIds(c)) {
            if (!cards.contains(cardId)) {
                continue;
            }
            if (best(store, st, u.id, cardId, t == null ? null : t.id) != null) {
                started = true;
            } else if (started) {
                Store.Unit unit = unitOfCard(c, cardId);
                go = new LinkedHashMap<>();
                go.put("cardId", unit.id + "/" + cardId);
                go.put("groupId", unit.id);
                go.put("url", unit.id + "/" + cardId + "/g1");
                break;
            }
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("data", req.ticket);
        rs.put("courseId", instance);
        rs.put("instanceId", c.id);
        rs.put("continueStudy", go);
        return rs;
    }

    static Object teacherEnroll(Store store, Request req) {
        Store.User u = AppService.role(req, true);
        Store.Course c = visibleCourse(store, u, req.need("resourceId"));
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("data", req.ticket);
        rs.put("instanceId", c.id);
        return rs;
    }

    /** A student adds a card of the course to self-study. */
    static Object addSelfCard(Store store, Request req) {
        Store.User u = AppService.role(req, false);
        State st = state(store);
        Store.Course c = visibleCourse(store, u, req.need("courseId"));
        String cardId = lastPart(req.need("cardId"));
        if (unitOfCard(c, cardId) == null) {
            throw new ApiError(ApiError.NOT_FOUND, "卡片不在该课程中");
        }
        st.selfCards.computeIfAbsent(u.id + "/" + c.id, k -> new LinkedHashSet<>()).add(cardId);
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("courseId", c.id);
        rs.put("cardId", cardId);
        return rs;
    }

    /**
     * The learner's progress through a course, "unitId/cardId" → progress, as JSON text in
     * menuProgress (with the cards' tags and numbers). The course comes from resourceId, the
     * instance (a task or a self-study id) or the unit; a teacher may ask for a student of their
     * classes (studentId or studentSsoId).
     */
    static Object menuProgress(Store store, Request req) {
        Store.User u = req.user();
        State st = state(store);
        Store.User learner = u;
        String studentId = req.param("studentId"), studentSso = req.param("studentSsoId");
        if ((studentId != null && !studentId.isBlank()) || (studentSso != null && !studentSso.isBlank())) {
            learner = store.users.stream().filter(x -> x.id.equals(studentId) || (studentSso != null && studentSso.equals(x.ssoId)))
                    .findFirst().orElseThrow(() -> new ApiError(ApiError.NOT_FOUND, "学生不存在"));
            Store.User s = learner;
            boolean mine = store.classes.stream().anyMatch(c -> c.teacherIds.contains(u.id) && c.studentIds.contains(s.id));
            if (!mine && !s.id.equals(u.id)) {
                throw new ApiError(ApiError.FORBIDDEN, "只能查看自己班级学生的学习情况");
            }
        }
        String instance = req.param("courseId"), unitUrl = req.param("unitUrl");
        Store.Task t = task(store, instance);
        if (t != null) {
            studentTask(store, learner, t.id);
        }
        Store.Course c = course(store, req.param("resourceId"));
        if (c == null && t != null) {
            c = course(store, t.courseId);
        }
        if (c == null && instance != null && instance.startsWith("self-")) {
            c = course(store, instance.substring(instance.lastIndexOf('-') + 1));
        }
        if (c == null && unitUrl != null) {
            c = courseOfUnit(store, unitUrl);
        }
        Map<String, Object> progress = new LinkedHashMap<>();
        Map<String, Object> numbers = new LinkedHashMap<>();
        Map<String, Object> tags = new LinkedHashMap<>();
        if (c != null) {
            visibleCourse(store, learner, c.id);
            Set<String> cards = t == null ? new LinkedHashSet<>(cardIds(c)) : new LinkedHashSet<>(t.cardIds);
            Set<String> termCards = new LinkedHashSet<>();
            for (Store.Clazz cl : classesOf(store, learner)) {
                if (cl.studentIds.contains(learner.id)) {
                    store.tasks.stream().filter(x -> x.classId.equals(cl.id)).forEach(x -> termCards.addAll(x.cardIds));
                }
            }
            boolean sequential = meta(st, c.id).sequential;
            boolean previousDone = true;
            for (Store.Unit unit : c.units) {
                for (Store.Card k : unit.cards) {
                    Integer score = best(store, st, learner.id, k.id, t == null ? null : t.id);
                    boolean lock = sequential && cards.contains(k.id) && !previousDone;
                    if (cards.contains(k.id)) {
                        previousDone = score != null;
                    }
                    if (unitUrl != null && !unitUrl.isBlank() && !unitUrl.equals(unit.id)) {
                        continue;
                    }
                    progress.put(unit.id + "/" + k.id, cardProgress(store, st, learner, unit, k, score, lock,
                            cards.contains(k.id), termCards.contains(k.id)));
                    numbers.put(k.id, numbers(store, st, "card", k.id, true, true));
                    tags.put(k.id, cardMeta(st, k.id).tags);
                }
            }
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("menuProgress", StubServer.GSON.toJson(progress));
        rs.put("tagMap", StubServer.GSON.toJson(tags));
        rs.put("externalDataPackageVoMap", numbers);
        return rs;
    }

    static Map<String, Object> cardProgress(Store store, State st, Store.User learner, Store.Unit unit, Store.Card k,
                                            Integer score, boolean lock, boolean enrol, boolean semester) {
        List<Integer> school = new ArrayList<>();
        for (String userId : learnersOfCard(store, st, k.id)) {
            Store.User x = store.user(userId);
            Integer s = best(store, st, userId, k.id, null);
            if (x != null && s != null && Objects.equals(x.schId, learner.schId)) {
                school.add(s);
            }
        }
        Integer mine = best(store, st, learner.id, k.id, null);
        Map<String, Object> tasks = new LinkedHashMap<>();
        List<TaskDef> defs = cardMeta(st, k.id).tasks;
        for (int i = 0; i < defs.size(); i++) {
            boolean scored = "task".equals(defs.get(i).tabType);
            Map<String, Object> sb = new LinkedHashMap<>();
            sb.put("lock", lock ? 1 : 0);
            sb.put("isComplate", score != null ? 1 : 0);
            sb.put("score", scored && score != null ? (double) score : null);
            sb.put("scoreSum", scored ? 100.0 : null);
            tasks.put(unit.id + "/" + k.id + "/g" + (i + 1), sb);
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("lock", lock ? 1 : 0);
        p.put("enroll", enrol);
        p.put("isSemester", semester);
        p.put("rank", mine == null ? 0 : (int) school.stream().filter(s -> s > mine).count() + 1);
        p.put("maxScore", school.stream().max(Integer::compare).map(Integer::doubleValue).orElse(null));
        p.put("taskProgress", tasks);
        return p;
    }

    // ---- ranks and likes

    static Map<String, Object> studentInfo(Store.User s) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", s.id);
        o.put("name", s.name);
        o.put("nickName", s.nickname);
        o.put("code", s.code);
        o.put("ssoId", s.ssoId);
        o.put("imageUrl", s.img);
        return o;
    }

    static int likeNum(State st, String ssoId, String target) {
        return (int) st.likes.stream().filter(l -> l.targetUser.equals(ssoId) && l.targetObject.equals(target)).count();
    }

    static List<String> myLikes(State st, Store.User u, String target) {
        return st.likes.stream().filter(l -> l.userId.equals(u.id) && l.targetObject.equals(target)).map(l -> l.targetUser).toList();
    }

    /**
     * A card's leaderboard (best score per student): the school's students, or within a task the
     * class's scores in that task (a learner's other instance, such as a course assignment's
     * self-study, ranks in the school). Likes of an entry are kept on "resourceId/cardId".
     */
    static Object rank(Store store, Request req, boolean inTask) {
        Store.User u = req.user();
        State st = state(store);
        String cardPath = req.need("cardId");
        Store.Course c = visibleCourse(store, u, req.need("resourceId"));
        String cardId = lastPart(cardPath);
        if (unitOfCard(c, cardId) == null) {
            throw new ApiError(ApiError.NOT_FOUND, "卡片不在该课程中");
        }
        Store.Task t = inTask ? task(store, req.param("courseId")) : null;
        List<Store.User> scope = new ArrayList<>();
        if (t != null) {
            studentTask(store, u, t.id);
            store.clazz(t.classId).studentIds.forEach(id -> scope.add(store.user(id)));
        } else {
            store.users.stream().filter(x -> x.roleType == 0 && Objects.equals(x.schId, u.schId)).forEach(scope::add);
        }
        String target = c.id + "/" + cardPath;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.User s : scope) {
            Integer score = s == null ? null : best(store, st, s.id, cardId, t == null ? null : t.id);
            if (score != null) {
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("score", (double) score);
                e.put("studentInfo", studentInfo(s));
                e.put("likeNum", likeNum(st, s.ssoId, target));
                list.add(e);
            }
        }
        list.sort(Comparator.comparing(e -> -(Double) e.get("score")));
        Map<String, Object> mine = null;
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> e = list.get(i);
            e.put("rank", i > 0 && e.get("score").equals(list.get(i - 1).get("score")) ? list.get(i - 1).get("rank") : i + 1);
            if (((Map<?, ?>) e.get("studentInfo")).get("id").equals(u.id)) {
                mine = e;
            }
        }
        Store.Card card = card(store, cardId);
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("cardId", cardPath);
        rs.put("courseId", c.id);
        rs.put("assignmentId", t == null ? null : t.id);
        rs.put("scoreRank", list);
        rs.put("studentScoreVo", mine);
        rs.put("myLikeStudentList", myLikes(st, u, target));
        rs.put("studentDuration", mine == null ? 0L : card.duration * 1000L);
        return rs;
    }

    /** Likes (or takes back a like of) a student's result; targetUser is that student's ssoId. */
    static Object like(Store store, Request req, boolean add) {
        Store.User u = req.user();
        State st = state(store);
        Like l = new Like();
        l.userId = u.id;
        l.targetUser = req.need("targetUser");
        l.targetObject = req.need("targetObject");
        if (store.users.stream().noneMatch(x -> l.targetUser.equals(x.ssoId))) {
            throw new ApiError(ApiError.NOT_FOUND, "点赞的学生不存在");
        }
        if (add) {
            st.likes.add(l);
        } else {
            st.likes.remove(l);
        }
        return Map.of("likeNum", likeNum(st, l.targetUser, l.targetObject));
    }

    // ---- tasks

    static Map<String, Object> assignmentDetail(Store store, Store.Task t) {
        Store.Clazz cl = store.clazz(t.classId);
        Store.User teacher = store.user(t.teacherId);
        List<String> cards = new ArrayList<>();
        t.cardIds.forEach(id -> {
            Store.Course c = course(store, t.courseId);
            Store.Unit unit = c == null ? null : unitOfCard(c, id);
            cards.add(t.courseId + "/" + (unit == null ? t.unitId : unit.id) + "/" + id);
        });
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", t.id);
        o.put("name", t.name);
        o.put("className", cl == null ? "" : cl.name);
        o.put("publisherName", teacher == null ? "" : teacher.name);
        o.put("createTime", t.startTime);
        o.put("startTime", t.startTime);
        o.put("endTime", t.endTime);
        o.put("type", String.valueOf(t.type));
        o.put("cardList", cards);
        return o;
    }

    /**
     * An assigned task for a student: the course (as a resource) or, for an exercise task, its
     * cards as a plan (excisePlanJson); whether the student joined it and the share of its cards
     * done.
     */
    static Object taskDetail(Store store, Request req, boolean exercise) {
        Store.User u = req.user();
        State st = state(store);
        Store.Task t = studentTask(store, u, req.need("assignmentId"));
        Store.Course c = needCourse(store, t.courseId);
        long done = t.cardIds.stream().filter(id -> best(store, st, u.id, id, t.id) != null).count();
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("assignmentDetail", assignmentDetail(store, t));
        rs.put("systemDate", store.now());
        rs.put("joinStudy", st.enrolments.containsKey(u.id + "/" + t.id));
        rs.put("finishedPercent", t.cardIds.isEmpty() ? 0f : done * 100f / t.cardIds.size());
        if (exercise) {
            Map<String, Object> plan = new LinkedHashMap<>();
            plan.put("id", c.id);
            plan.put("name", t.name);
            plan.put("courseWareId", c.id);
            plan.put("coursewareDesc", meta(st, c.id).description);
            plan.put("bgImg", c.imgUrl);
            plan.put("tagList", meta(st, c.id).tags);
            plan.put("studyNum", learnersOfCourse(store, st, c).size());
            plan.put("duration", t.cardIds.stream().map(id -> card(store, id)).filter(Objects::nonNull).mapToLong(k -> k.duration * 1000L).sum());
            plan.put("excisePlanJson", structureJson(st, c, new LinkedHashSet<>(t.cardIds)));
            rs.put("excisePlan", plan);
        } else {
            rs.put("resource", courseBean(store, st, c, u));
        }
        return rs;
    }

    /**
     * How the class studies a task: the user's finished and unfinished cards, study time (ms of
     * the finished cards) and average score, against the class's average, highest and lowest,
     * with the class's ranks by time and by score and their likes (kept on the task id).
     */
    static Object studyStatus(Store store, Request req) {
        Store.User u = req.user();
        State st = state(store);
        Store.Task t = studentTask(store, u, req.need("courseId"));
        Store.Clazz cl = store.clazz(t.classId);
        List<Map<String, Object>> durations = new ArrayList<>(), grades = new ArrayList<>();
        int finished = 0;
        Long myDuration = 0L;
        Double myGrade = null;
        for (String id : cl.studentIds) {
            Store.User s = store.user(id);
            if (s == null) {
                continue;
            }
            long duration = 0;
            int n = 0, sum = 0;
            for (String cardId : t.cardIds) {
                Integer score = best(store, st, s.id, cardId, t.id);
                Store.Card k = card(store, cardId);
                if (score != null && k != null) {
                    duration += k.duration * 1000L;
                    n++;
                    sum += score;
                }
            }
            Double grade = n == 0 ? null : (double) sum / n;
            if (s.id.equals(u.id)) {
                finished = n;
                myDuration = duration;
                myGrade = grade;
            }
            if (duration > 0) {
                durations.add(rankBean(st, s, t.id, duration, null));
            }
            if (grade != null) {
                grades.add(rankBean(st, s, t.id, duration, grade));
            }
        }
        durations.sort(Comparator.comparing(e -> -(Long) e.get("duration")));
        grades.sort(Comparator.comparing(e -> -(Double) e.get("score")));
        for (int i = 0; i < durations.size(); i++) {
            durations.get(i).put("rank", i + 1);
        }
        for (int i = 0; i < grades.size(); i++) {
            grades.get(i).put("rank", i + 1);
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("studentAssignmentStatus", finished == 0 ? 0 : finished < t.cardIds.size() ? 1 : 2);
        rs.put("cardFinishedNum", finished);
        rs.put("cardUnFinishedNum", t.cardIds.size() - finished);
        List<Long> ds = durations.stream().map(e -> (Long) e.get("duration")).toList();
        rs.put("myDuration", myDuration.intValue());
        rs.put("averageDuration", ds.isEmpty() ? 0 : (int) ds.stream().mapToLong(Long::longValue).average().orElse(0));
        rs.put("maxDuration", ds.isEmpty() ? 0 : ds.stream().mapToLong(Long::longValue).max().getAsLong());
        rs.put("minDuration", ds.isEmpty() ? 0 : ds.stream().mapToLong(Long::longValue).min().getAsLong());
        List<Double> gs = grades.stream().map(e -> (Double) e.get("score")).toList();
        rs.put("myGrade", myGrade);
        rs.put("averageGrade", gs.isEmpty() ? null : gs.stream().mapToDouble(Double::doubleValue).average().getAsDouble());
        rs.put("maxGrade", gs.isEmpty() ? null : gs.stream().mapToDouble(Double::doubleValue).max().getAsDouble());
        rs.put("minGrade", gs.isEmpty() ? null : gs.stream().mapToDouble(Double::doubleValue).min().getAsDouble());
        Double mine = myGrade;
        rs.put("defeatPercent", mine == null || gs.size() < 2 ? null : gs.stream().filter(g -> g < mine).count() * 100.0 / (gs.size() - 1));
        rs.put("durationRankList", durations);
        rs.put("gradeRankList", grades);
        rs.put("myLikeStudentList", myLikes(st, u, t.id));
        return rs;
    }

    static Map<String, Object> rankBean(State st, Store.User s, String target, long duration, Double score) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", s.id);
        o.put("studentInfo", studentInfo(s));
        o.put("duration", duration);
        o.put("score", score);
        o.put("likeNum", likeNum(st, s.ssoId, target));
        return o;
    }

    // ---- tags and statistics (app.example)

    static JsonObject findTag(State st, int id) {
        for (List<JsonObject> group : st.seed.tags.values()) {
            for (JsonObject tag : group) {
                if (tag.get("id").getAsInt() == id) {
                    return tag;
                }
            }
        }
        return null;
    }

    /** The tag catalogue groups asked for by key (all when no keys are sent); unknown keys are empty. */
    static Object tagDescriptions(Store store, Request req) {
        req.user();
        State st = state(store);
        List<String> keys = new ArrayList<>();
        JsonElement k = req.json().get("keys");
        if (k != null && k.isJsonArray()) {
            k.getAsJsonArray().forEach(e -> keys.add(e.getAsString()));
        } else {
            keys.addAll(st.seed.tags.keySet());
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        for (String key : keys) {
            rs.put(key, st.seed.tags.getOrDefault(key, List.of()));
        }
        return rs;
    }

    /**
     * The tags open to the user: those of the user's school (its content licence). The app turns
     * them into UserTagPermission.permissionType.
     */
    static Object validTags(Store store, Request req) {
        Store.User u = req.user();
        State st = state(store);
        List<Integer> tags = u.schId == null ? List.of() : st.seed.schoolTags.getOrDefault(u.schId, List.of());
        return Map.of("tagList", tags);
    }

    static List<String> idList(Request req) {
        JsonElement ids = req.json().get("resourceIdList");
        if (ids == null || !ids.isJsonArray()) {
            throw new ApiError(ApiError.BAD_REQUEST, "缺少参数：resourceIdList");
        }
        List<String> list = new ArrayList<>();
        ids.getAsJsonArray().forEach(e -> list.add(e.getAsString()));
        return list;
    }

    static boolean flag(Request req, String name) {
        return Boolean.parseBoolean(req.param(name));
    }

    /** The numbers of a card, card group (unit) or course: learners, tasks given with it, length in ms. */
    static Map<String, Object> numbers(Store store, State st, String kind, String id, boolean duration, boolean publish) {
        Set<String> learners;
        long published, ms;
        switch (kind) {
            case "card" -> {
                Store.Card k = card(store, id);
                learners = learnersOfCard(store, st, id);
                published = store.tasks.stream().filter(t -> t.cardIds.contains(id)).count();
                ms = k.duration * 1000L;
            }
            case "group" -> {
                Store.Unit u = unit(store, id);
                learners = new LinkedHashSet<>();
                u.cards.forEach(k -> learners.addAll(learnersOfCard(store, st, k.id)));
                published = store.tasks.stream().filter(t -> id.equals(t.unitId)
                        || u.cards.stream().anyMatch(k -> t.cardIds.contains(k.id))).count();
                ms = u.cards.stream().mapToLong(k -> k.duration * 1000L).sum();
            }
            default -> {
                Store.Course c = store.course(id);
                learners = learnersOfCourse(store, st, c);
                published = store.tasks.stream().filter(t -> id.equals(t.courseId)).count();
                ms = c.units.stream().flatMap(u -> u.cards.stream()).mapToLong(k -> k.duration * 1000L).sum();
            }
        }
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("studyNum", learners.size());
        n.put("publishedNum", publish ? (int) published : 0);
        n.put("duration", duration ? ms : 0L);
        return n;
    }

    /**
     * Numbers per resource id; the need*Study flags say which kinds the ids may be (cards, card
     * groups, courses), needDuration and needPublish add those numbers. Ids of no known resource
     * get zeros.
     */
    static Object externalData(Store store, Request req) {
        req.user();
        State st = state(store);
        boolean cards = flag(req, "needCardStudy"), groups = flag(req, "needCardGroupStudy"), courses = flag(req, "needCourseStudy");
        boolean duration = flag(req, "needDuration"), publish = flag(req, "needPublish");
        Map<String, Object> rs = new LinkedHashMap<>();
        for (String id : idList(req)) {
            String kind = cards && card(store, id) != null ? "card"
                    : groups && unit(store, id) != null ? "group"
                    : courses && store.course(id) != null ? "course" : null;
            rs.put(id, kind != null ? numbers(store, st, kind, id, duration, publish)
                    : Map.of("studyNum", 0, "publishedNum", 0, "duration", 0L));
        }
        return rs;
    }

    /** The tag ids of each card, card group or course, as JSON text in tagMap. */
    static Object tagMap(Store store, Request req) {
        req.user();
        State st = state(store);
        Map<String, Object> map = new TreeMap<>();
        for (String id : idList(req)) {
            if (card(store, id) != null) {
                map.put(id, cardMeta(st, id).tags);
            } else if (unit(store, id) != null) {
                Set<Integer> tags = new LinkedHashSet<>();
                unit(store, id).cards.forEach(k -> tags.addAll(cardMeta(st, k.id).tags));
                map.put(id, tags);
            } else if (store.course(id) != null) {
                map.put(id, meta(st, id).tags);
            }
        }
        return Map.of("tagMap", StubServer.GSON.toJson(map));
    }

    /** Youku's open API: a video's id, title and big thumbnail, sent as Youku sends it (no envelope). */
    static Object youkuVideo(Store store, Request req) {
        State st = state(store);
        String client = req.query.get("client_id"), id = req.query.get("video_id");
        Video v = id == null ? null : st.seed.videos.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
        String body;
        int status;
        if (client == null || client.isBlank()) {
            status = 400;
            body = "{\"error\":{\"code\":1002,\"type\":\"SystemException\",\"description\":\"Invalid client_id\"}}";
        } else if (v == null) {
            status = 400;
            body = "{\"error\":{\"code\":120010223,\"type\":\"UnavailableException\",\"description\":\"Video not found\"}}";
        } else {
            status = 200;
            body = StubServer.GSON.toJson(Map.of("id", v.id, "title", v.title,
                    "bigThumbnail", v.bigThumbnail == null ? "" : v.bigThumbnail, "link", "https://v.youku.com/v_show/id_" + v.id + ".html"));
        }
        return new Routes.Raw(status, "application/json;charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
