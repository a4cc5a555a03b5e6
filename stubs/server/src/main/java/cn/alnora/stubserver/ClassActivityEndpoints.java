// Part of the stand-in backend server: classroom activities (portal.example): resources, publishing, the class lists.
package cn.alnora.stubserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Classroom activities on portal.example /tm: the activity resources a teacher picks from (the
 * "classactivity" section of data.json: {id, type, name, taskId, taskName, courseWareId, imgUrl,
 * url, tags}), publishing one to classes, the classes that have activities and the activity lists
 * of a class course or of all the user's classes, opening an activity or previewing a resource.
 * <p>
 * The activities are the ones the student side serves ({@link LearningStudentEndpoints}, its
 * "learning_student" section): an activity published to start now is added to that same list, so
 * the class's students see it and can join it. An activity published to start later waits here,
 * not started and shown only to the class's teachers, until the classroom box (outside the app)
 * starts it; the section's "notStarted" list seeds such activities ({id, name, type, classId,
 * teacherId, resourceId, publishDay}). A class course id is a class id (the class's current term)
 * or the id of one of its terms ({@link LearningTeacherEndpoints}).
 */
final class ClassActivityEndpoints {
    private ClassActivityEndpoints() {
    }

    /** BaseObserver.STATUS_NOT_MATCH_SCORE_TIME_START (-14): the class's term has not begun; value = term start. */
    static final int BEFORE_TERM = -14;
    /** BaseObserver.STATUS_NOT_MATCH_SCORE_TIME_END (-11): the activity would end after the term; value = term end. */
    static final int AFTER_TERM = -11;
    /** BaseObserver.STATUS_NO_CLASS_CAN_PUBLISH (-41). */
    static final int NO_CLASS = -41;
    /** Activity status in the lists: not started, going on, ended. */
    static final int NOT_STARTED = 0, GOING = 1, ENDED = 2;
    /** The activity types the app names (its pages 跟读, 视频配音, 听力理解); others are plain "课堂活动". */
    static final Map<Integer, String> TYPE_NAMES = Map.of(21, "听力理解", 22, "跟读", 24, "视频配音");
    static final int NAME_MAX = 50;

    static final class Resource {
        int id, type;
        String name, taskId, taskName, courseWareId, imgUrl, url;
        List<Integer> tags = List.of();
    }

    static final class Waiting {
        String id, name, classId, teacherId;
        int type, resourceId, publishDay;
    }

    /** The shape of the "classactivity" section. */
    private static final class Section {
        List<Resource> resources = List.of();
        List<Waiting> notStarted = List.of();
    }

    /** What this module adds to an activity: its resource's cover, when and how it was published. */
    static final class Meta {
        String imgUrl = "";
        long publishTime;
        int publishStatus;
    }

    static final class State {
        final List<Resource> resources = new ArrayList<>();
        /** Published to start later: not in the students' list yet (no start or end time). */
        final List<LearningStudentEndpoints.Activity> notStarted = new ArrayList<>();
        /** Activity id → its meta; an activity without one was seeded on the student side. */
        final Map<String, Meta> meta = new HashMap<>();
    }

    static void register(Routes routes, Store store) {
        routes.service("portal", "portal.example")
                .post("/tm/classRoomActivity/resourcesList", req -> resources(store, req))
                .post("/tm/classRoomActivity/publish", req -> publish(store, req))
                .get("/tm/classRoomActivity/published/classCourseList", req -> classCourses(store, req))
                .post("/tm/classRoomActivity/listToClassCourse", req -> classCourseList(store, req))
                .post("/tm/classRoomActivity/pageList", req -> pageList(store, req))
                .post("/tm/classRoomActivity/enroll", req -> enroll(store, req))
                .get("/tm/classCourse/exercise/getCanPublishClassCourseList",
                        req -> LearningTeacherEndpoints.publishTargets(store, req, null));
    }

    static State state(Store store) {
        // The student side's state is made first: a module's state may not be made inside another's.
        LearningStudentEndpoints.State shared = LearningStudentEndpoints.state(store);
        return store.module("classactivity", () -> {
            JsonElement s = store.seed.get("classactivity");
            Section seed = s == null ? new Section() : StubServer.GSON.fromJson(s, Section.class);
            State st = new State();
            st.resources.addAll(seed.resources);
            for (Waiting w : seed.notStarted) {
                Resource r = st.resources.stream().filter(x -> x.id == w.resourceId).findFirst().orElse(null);
                LearningStudentEndpoints.Activity a = new LearningStudentEndpoints.Activity();
                a.id = w.id;
                a.name = w.name;
                a.type = w.type;
                a.classId = w.classId;
                a.teacherId = w.teacherId;
                a.url = r == null ? null : r.url;
                st.notStarted.add(a);
                st.meta.put(a.id, meta(r, store.dayStart(w.publishDay) + Store.DAY / 2, 0));
            }
            return st;
        });
    }

    static Meta meta(Resource r, long publishTime, int publishStatus) {
        Meta m = new Meta();
        m.imgUrl = r == null || r.imgUrl == null ? "" : r.imgUrl;
        m.publishTime = publishTime;
        m.publishStatus = publishStatus;
        return m;
    }

    // ---- look-ups

    static List<LearningStudentEndpoints.Activity> shared(Store store) {
        return LearningStudentEndpoints.state(store).activities;
    }

    /** The activity with the id, started or not, or null. */
    static LearningStudentEndpoints.Activity activity(Store store, String id) {
        State st = state(store);
        return Stream.concat(shared(store).stream(), st.notStarted.stream())
                .filter(a -> a.id.equals(id)).findFirst().orElse(null);
    }

    static boolean member(Store.Clazz c, Store.User u) {
        return u.roleType == 0 ? c.studentIds.contains(u.id) : c.teacherIds.contains(u.id);
    }

    /** The activities of the class the user sees: a teacher also those not started, a student only the started list's. */
    static List<LearningStudentEndpoints.Activity> visible(Store store, Store.User u, Store.Clazz c) {
        List<LearningStudentEndpoints.Activity> list = new ArrayList<>();
        shared(store).stream().filter(a -> a.classId.equals(c.id)).forEach(list::add);
        if (u.roleType != 0) {
            state(store).notStarted.stream().filter(a -> a.classId.equals(c.id)).forEach(list::add);
        }
        return list;
    }

    static int status(Store store, LearningStudentEndpoints.Activity a) {
        long now = store.now();
        if (a.startTime == 0 || a.startTime > now) {
            return NOT_STARTED;
        }
        return now <= a.endTime ? GOING : ENDED;
    }

    static long publishTime(State st, LearningStudentEndpoints.Activity a) {
        Meta m = st.meta.get(a.id);
        return m == null ? a.startTime : m.publishTime;
    }

    static int typeOf(Request req) {
        int type = (int) req.number("type", 0);
        if (type < 21 || type > 24) {
            throw new ApiError(ApiError.BAD_REQUEST, "课堂活动类型错误");
        }
        return type;
    }

    // ---- resources

    /** The tag groups of tagIdList ([[3,7],[12]]); a resource must have a tag of every group. */
    static List<Set<Integer>> tagGroups(Request req) {
        JsonElement e = req.json().get("tagIdList");
        List<Set<Integer>> groups = new ArrayList<>();
        if (e == null || e.isJsonNull()) {
            return groups;
        }
        try {
            for (JsonElement g : e.getAsJsonArray()) {
                Set<Integer> ids = new HashSet<>();
                g.getAsJsonArray().forEach(x -> ids.add(x.getAsInt()));
                if (!ids.isEmpty()) {
                    groups.add(ids);
                }
            }
        } catch (RuntimeException ex) {
            throw new ApiError(ApiError.BAD_REQUEST, "参数格式错误：tagIdList");
        }
        return groups;
    }

    /** The resources of a type that have a tag of every group in tagIdList. */
    static Object resources(Store store, Request req) {
        req.user();
        int type = typeOf(req);
        List<Set<Integer>> groups = tagGroups(req);
        List<Object> list = new ArrayList<>();
        for (Resource r : state(store).resources) {
            if (r.type == type && groups.stream().allMatch(g -> r.tags.stream().anyMatch(g::contains))) {
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("id", r.id);
                o.put("name", r.name);
                o.put("imgUrl", r.imgUrl == null ? "" : r.imgUrl);
                o.put("taskId", r.taskId);
                o.put("taskName", r.taskName);
                o.put("courseWareId", r.courseWareId);
                list.add(o);
            }
        }
        return Map.of("activityResourceList", list);
    }

    // ---- publishing

    /**
     * A teacher publishes a resource (id, of the given type) as an activity named name to each class
     * of classIdList, the classes the teacher teaches with a current term that has begun.
     * publishStatus 1 starts it now, for the rest of the day (the term must not end before); 0
     * publishes it to start later. Answers the new activities' ids.
     */
    static Object publish(Store store, Request req) {
        Store.User u = AppService.role(req, true);
        State st = state(store);
        String rid = req.need("id");
        Resource r = st.resources.stream().filter(x -> String.valueOf(x.id).equals(rid)).findFirst()
                .orElseThrow(() -> new ApiError(ApiError.NOT_FOUND, "课堂活动资源不存在"));
        if (typeOf(req) != r.type) {
            throw new ApiError(ApiError.BAD_REQUEST, "课堂活动类型与资源不符");
        }
        String name = req.need("name").trim();
        if (name.isEmpty() || name.length() > NAME_MAX) {
            throw new ApiError(ApiError.BAD_REQUEST, "课堂活动名称须为1到" + NAME_MAX + "个字");
        }
        int publishStatus = (int) req.number("publishStatus", -1);
        if (publishStatus != 0 && publishStatus != 1) {
            throw new ApiError(ApiError.BAD_REQUEST, "参数格式错误：publishStatus");
        }
        List<String> classIds = new ArrayList<>();
        JsonElement e = req.json().get("classIdList");
        if (e != null && e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> classIds.add(x.getAsString()));
        }
        if (classIds.isEmpty()) {
            throw new ApiError(NO_CLASS, "请选择要发布的班级");
        }
        long now = store.now(), end = store.dayStart(1) - 1;
        List<Store.Clazz> classes = new ArrayList<>();
        for (String id : new LinkedHashSet<>(classIds)) {
            Store.Clazz c = LearningTeacherEndpoints.classOfTeacher(store, u, id);
            LearningTeacherEndpoints.Term t = LearningTeacherEndpoints.currentTerm(store, c.id);
            if (t == null) {
                throw new ApiError(NO_CLASS, c.name + "当前没有学期，不能发布");
            }
            if (now < t.startTime) {
                throw new ApiError(BEFORE_TERM, "课堂活动的创建时间不能早于所选班级学期的开始时间", t.startTime);
            }
            if (publishStatus == 1 && end > t.endTime) {
                throw new ApiError(AFTER_TERM, "课堂活动的结束时间不能晚于所选班级学期的结束时间", t.endTime);
            }
            classes.add(c);
        }
        List<String> ids = new ArrayList<>();
        for (Store.Clazz c : classes) {
            LearningStudentEndpoints.Activity a = new LearningStudentEndpoints.Activity();
            a.id = nextId(store);
            a.name = name;
            a.type = r.type;
            a.classId = c.id;
            a.teacherId = u.id;
            a.url = r.url;
            if (publishStatus == 1) {
                a.startTime = now;
                a.endTime = end;
                shared(store).add(a);
            } else {
                st.notStarted.add(a);
            }
            st.meta.put(a.id, meta(r, now, publishStatus));
            ids.add(a.id);
        }
        return ids;
    }

    /** One more than the largest activity id, started or not. */
    static String nextId(Store store) {
        long max = Stream.concat(shared(store).stream(), state(store).notStarted.stream())
                .mapToLong(a -> number(a.id)).max().orElse(9100);
        return String.valueOf(max + 1);
    }

    /** A numeric id as a number (the app reads activity ids as Integer), 0 when it is not one. */
    static long number(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    // ---- lists

    /** The user's classes that have activities the user sees, as {classCourseId, className}. */
    static Object classCourses(Store store, Request req) {
        Store.User u = req.user();
        List<Object> list = new ArrayList<>();
        for (Store.Clazz c : store.classes) {
            if (member(c, u) && !visible(store, u, c).isEmpty()) {
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("classCourseId", c.id);
                o.put("className", c.name);
                list.add(o);
            }
        }
        return Map.of("activityClassCourseList", list);
    }

    /** The class of a class course id (a class id or a term id) with the time window of the term, or all time. */
    static Object[] classCourse(Store store, Store.User u, String id) {
        Store.Clazz c = store.clazz(id);
        long from = Long.MIN_VALUE, to = Long.MAX_VALUE;
        if (c == null) {
            LearningTeacherEndpoints.Term t = LearningTeacherEndpoints.state(store).terms.stream()
                    .filter(x -> x.id.equals(id)).findFirst()
                    .orElseThrow(() -> new ApiError(ApiError.NOT_FOUND, "班级课程不存在"));
            c = store.clazz(t.classId);
            from = t.startTime;
            to = t.endTime;
        }
        if (c == null) {
            throw new ApiError(ApiError.NOT_FOUND, "班级课程不存在");
        }
        if (!member(c, u)) {
            throw new ApiError(ApiError.FORBIDDEN, "您不在该班级中");
        }
        return new Object[]{c, from, to};
    }

    /** The activities of one class course (classCourseId), filtered and paged as {@link #page}. */
    static Object classCourseList(Store store, Request req) {
        Store.User u = req.user();
        State st = state(store);
        Object[] cc = classCourse(store, u, req.need("classCourseId"));
        Store.Clazz c = (Store.Clazz) cc[0];
        long from = (long) cc[1], to = (long) cc[2];
        List<LearningStudentEndpoints.Activity> list = new ArrayList<>();
        for (LearningStudentEndpoints.Activity a : visible(store, u, c)) {
            long t = publishTime(st, a);
            if (t >= from && t <= to) {
                list.add(a);
            }
        }
        return page(store, req, list, c.name);
    }

    /**
     * The activities of a class's term that the user sees, the latest published first, as the
     * class page's {name, type}.
     */
    static List<Object> termActivities(Store store, Store.User u, LearningTeacherEndpoints.Term t) {
        State st = state(store);
        List<LearningStudentEndpoints.Activity> list = new ArrayList<>();
        for (LearningStudentEndpoints.Activity a : visible(store, u, store.clazz(t.classId))) {
            long time = publishTime(st, a);
            if (time >= t.startTime && time <= t.endTime) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparingLong((LearningStudentEndpoints.Activity a) -> publishTime(st, a)).reversed());
        List<Object> items = new ArrayList<>();
        for (LearningStudentEndpoints.Activity a : list) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("name", a.name);
            o.put("type", a.type);
            items.add(o);
        }
        return items;
    }

    /** The activities of all the user's classes, or of one when classCourseId is given. */
    static Object pageList(Store store, Request req) {
        Store.User u = req.user();
        String id = req.param("classCourseId");
        if (id != null && !id.isBlank()) {
            return classCourseList(store, req);
        }
        List<LearningStudentEndpoints.Activity> list = new ArrayList<>();
        for (Store.Clazz c : store.classes) {
            if (member(c, u)) {
                list.addAll(visible(store, u, c));
            }
        }
        return page(store, req, list, "");
    }

    /**
     * A page (page, pageSize) of the activities of the type (type, when given) whose name holds
     * key, the latest published first, as the app's ActivityListResponse.
     */
    static Object page(Store store, Request req, List<LearningStudentEndpoints.Activity> all, String className) {
        State st = state(store);
        int[] p = LearningStudentEndpoints.paging(req);
        String key = req.param("key");
        String type = req.param("type");
        int t = type == null || type.isBlank() ? 0 : (int) req.number("type", 0);
        List<LearningStudentEndpoints.Activity> list = new ArrayList<>();
        for (LearningStudentEndpoints.Activity a : all) {
            if ((t == 0 || a.type == t) && (key == null || key.isBlank() || a.name.contains(key.trim()))) {
                list.add(a);
            }
        }
        list.sort(Comparator.comparingLong((LearningStudentEndpoints.Activity a) -> publishTime(st, a)).reversed());
        List<Object> items = new ArrayList<>();
        for (LearningStudentEndpoints.Activity a : LearningStudentEndpoints.page(list, p)) {
            Meta m = st.meta.get(a.id);
            int status = status(store, a);
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", number(a.id));
            o.put("name", a.name);
            o.put("imgUrl", m == null ? "" : m.imgUrl);
            o.put("startTime", a.startTime == 0 ? null : a.startTime);
            o.put("endTime", a.startTime == 0 ? null : a.endTime);
            o.put("type", a.type);
            o.put("typeName", TYPE_NAMES.getOrDefault(a.type, "课堂活动"));
            o.put("status", status);
            o.put("publishTime", publishTime(st, a));
            o.put("publishStatus", m == null ? 1 : m.publishStatus);
            items.add(o);
        }
        int pages = (list.size() + p[1] - 1) / p[1];
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("pageNum", p[0]);
        info.put("pages", pages);
        info.put("total", list.size());
        info.put("firstPage", p[0] == 1);
        info.put("lastPage", p[0] >= pages);
        info.put("size", items.size());
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("activityList", items);
        rs.put("pageInfo", info);
        rs.put("commonClassName", className);
        return rs;
    }

    // ---- opening

    /**
     * activityResourceId: a resource's page, to preview it. courseId: an activity; a student joins
     * it as on the student side ({@link LearningStudentEndpoints#enrollActivity}), a teacher of its
     * class opens its page without joining. Answers {name, url}.
     */
    static Object enroll(Store store, Request req) {
        Store.User u = req.user();
        String rid = req.param("activityResourceId");
        if (rid != null && !rid.isBlank()) {
            Resource r = state(store).resources.stream().filter(x -> String.valueOf(x.id).equals(rid.trim())).findFirst()
                    .orElseThrow(() -> new ApiError(ApiError.NOT_FOUND, "课堂活动资源不存在"));
            return opened(r.name, r.url);
        }
        if (u.roleType == 0) {
            return LearningStudentEndpoints.enrollActivity(store, req);
        }
        LearningStudentEndpoints.Activity a = activity(store, req.need("courseId"));
        if (a == null) {
            throw new ApiError(ApiError.NOT_FOUND, "活动不存在");
        }
        Store.Clazz c = store.clazz(a.classId);
        if (c == null || !c.teacherIds.contains(u.id)) {
            throw new ApiError(ApiError.FORBIDDEN, "您不是该活动班级的老师");
        }
        return opened(a.name, a.url);
    }

    static Map<String, Object> opened(String name, String url) {
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("name", name);
        rs.put("url", url);
        return rs;
    }
}
