// Part of the stand-in backend server: the training bank and plans (training-api.example) and the recommended trainings (app.example).
package cn.alnora.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The "training" section of data.json over the store's courses: a bank training (resources) is one
 * card of a course with its own tags, a training plan (plans) is a course taken as a whole, its
 * units the card groups; channelTags are the tag slots of the bank home. Only trainings and plans
 * of courses open to the user are listed. The numbers (learners, publish count, duration) and the
 * structure JSON are the course catalogue's own (CourseEndpoints), so a card shows the same
 * everywhere; a class's term is its current term as the teacher module keeps it
 * (LearningTeacherEndpoints). Publishing stores one task per class (per course for bank trainings)
 * in the store's tasks: type 3 for trainings, 8 for a plan.
 */
final class TrainingEndpoints {
    static final int TYPE_TRAINING = 3;
    static final int TYPE_PLAN = 8;
    /** The app shows an empty class list for this code. */
    static final int NO_CLASS = 41;
    static final int END_BEFORE_NOW = -22;
    static final int END_AFTER_TERM = -11;
    static final int BEFORE_TERM = -14;

    private TrainingEndpoints() {
    }

    static final class Resource {
        String id, cardId;
        List<Integer> tags = new ArrayList<>();
        boolean hot;
    }

    static final class Plan {
        String courseId, name, description;
        List<Integer> tags = new ArrayList<>();
    }

    /** The shape of the "training" section. */
    static final class Section {
        List<Resource> resources = new ArrayList<>();
        List<Plan> plans = new ArrayList<>();
        List<Integer> channelTags = new ArrayList<>();
    }

    static void register(Routes routes, Store store) {
        routes.service("training-api", "training-api.example")
                .get("/tm/resource/getExciseIndexInfo", req -> bankIndex(store, req))
                .get("/tm/resource/getExcisePlanIndexInfo", req -> planIndex(store, req))
                .get("/tm/resource/getExerciseResourceDetail", req -> resourceDetail(store, req))
                .post("/tm/resource/getExerciseResourceListByTag", req -> resourceList(store, req))
                .post("/tm/resource/getExercisePlanResourceListByTag", req -> planList(store, req))
                .get("/tm/resource/getExercisePlanById", req -> planById(store, req))
                .post("/tm/data/getExternalDataByResourceList", req -> externalData(store, req))
                .get("/tm/classCourse/exercise/getCanPublishClassCourseList", req -> publishClasses(store, req))
                .post("/tm/course/publishExerciseCourse", req -> publish(store, req, false))
                .post("/tm/course/publishExercisePlanCourse", req -> publish(store, req, true));
        routes.service("app", "app.example")
                .get("/apiv2/app/teacher/resources/excise/getUserRecommendExcises", req -> recommend(store, AppService.role(req, true)))
                .get("/apiv2/app/student/resources/excise/getUserRecommendExcises", req -> recommend(store, AppService.role(req, false)));
    }

    static Section section(Store store) {
        return store.module("training", () -> {
            JsonElement s = store.seed.get("training");
            return s == null ? new Section() : StubServer.GSON.fromJson(s, Section.class);
        });
    }

    // ---- look-ups

    static Store.Course courseOfCard(Store store, String cardId) {
        for (Store.Course c : store.courses) {
            for (Store.Unit u : c.units) {
                for (Store.Card k : u.cards) {
                    if (k.id.equals(cardId)) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    static Store.Unit unitOf(Store.Course c, String unitId) {
        return c.units.stream().filter(u -> u.id.equals(unitId)).findFirst().orElse(null);
    }

    static boolean open(Store store, Store.User u, Store.Course c) {
        return c != null && CourseEndpoints.visible(store, u, c);
    }

    static List<Resource> openResources(Store store, Store.User u) {
        List<Resource> list = new ArrayList<>();
        for (Resource r : section(store).resources) {
            if (open(store, u, courseOfCard(store, r.cardId))) {
                list.add(r);
            }
        }
        return list;
    }

    static Resource resource(Store store, Store.User u, String id) {
        for (Resource r : section(store).resources) {
            if (r.id.equals(id)) {
                if (!open(store, u, courseOfCard(store, r.cardId))) {
                    throw new ApiError(ApiError.FORBIDDEN, "该训练未向你的学校开放");
                }
                return r;
            }
        }
        throw new ApiError(ApiError.NOT_FOUND, "训练不存在");
    }

    static Plan plan(Store store, Store.User u, String id) {
        for (Plan p : section(store).plans) {
            if (p.courseId.equals(id)) {
                if (!open(store, u, store.course(p.courseId))) {
                    throw new ApiError(ApiError.FORBIDDEN, "该实训计划未向你的学校开放");
                }
                return p;
            }
        }
        throw new ApiError(ApiError.NOT_FOUND, "实训计划不存在");
    }

    /** tagIdList: a list of tag-id groups; matching means a tag of every non-empty group. */
    static List<List<Integer>> tagGroups(Request req) {
        List<List<Integer>> groups = new ArrayList<>();
        JsonElement list = req.json().get("tagIdList");
        if (list != null && list.isJsonArray()) {
            for (JsonElement g : list.getAsJsonArray()) {
                List<Integer> ids = new ArrayList<>();
                if (g.isJsonArray()) {
                    g.getAsJsonArray().forEach(i -> ids.add(i.getAsInt()));
                }
                groups.add(ids);
            }
        }
        return groups;
    }

    static boolean matches(List<List<Integer>> groups, List<Integer> tags) {
        return groups.stream().allMatch(g -> g.isEmpty() || g.stream().anyMatch(tags::contains));
    }

    static Map<String, Object> numbers(Store store, String kind, String id) {
        return CourseEndpoints.numbers(store, CourseEndpoints.state(store), kind, id, true, true);
    }

    // ---- views

    /** A bank training as the app's TaskCard. */
    static Map<String, Object> card(Store store, Resource r) {
        Store.Course c = courseOfCard(store, r.cardId);
        Store.Card k = CourseEndpoints.card(store, r.cardId);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", r.id);
        o.put("name", k.title);
        o.put("title", k.title);
        o.put("tagList", r.tags);
        o.put("imgUrl", c.imgUrl == null ? "" : c.imgUrl);
        o.put("courseWareId", k.id);
        o.put("courseId", c.id);
        o.putAll(numbers(store, "card", k.id));
        return o;
    }

    /**
     * A plan as the app's PlanTag (an entry of the plan list). Its courseware is its first card
     * group, whose numbers the app asks the statistics for (as card-group numbers).
     */
    static Map<String, Object> planTag(Store store, Plan p) {
        Store.Course c = store.course(p.courseId);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", c.id);
        o.put("name", p.name);
        o.put("tagList", p.tags);
        o.put("imgUrl", c.imgUrl == null ? "" : c.imgUrl);
        if (c.units.isEmpty()) {
            o.put("courseWareId", c.id);
            o.putAll(numbers(store, "course", c.id));
        } else {
            o.put("courseWareId", c.units.get(0).id);
            o.putAll(numbers(store, "group", c.units.get(0).id));
        }
        return o;
    }

    /** A plan with its structure (units as card groups), as the app's TrainingPlanInfo.TrainingPlan. */
    static Map<String, Object> planBean(Store store, Plan p) {
        Store.Course c = store.course(p.courseId);
        List<Object> covers = new ArrayList<>();
        for (Store.Unit u : c.units) {
            Map<String, Object> cover = new LinkedHashMap<>();
            cover.put("id", u.id);
            cover.put("name", u.name);
            cover.put("imgUrl", "");
            covers.add(cover);
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", c.id);
        o.put("name", p.name);
        o.put("bgImg", c.imgUrl == null ? "" : c.imgUrl);
        o.put("coursewareDesc", p.description);
        o.put("excisePlanJson", CourseEndpoints.structureJson(CourseEndpoints.state(store), c, null));
        o.put("cardGroupCoverList", covers);
        return o;
    }

    // ---- training-api.example

    /** The bank home: the tag slots, the hot trainings and those recommended to the user. */
    static Object bankIndex(Store store, Request req) {
        Store.User u = req.user();
        Section s = section(store);
        CourseEndpoints.State cs = CourseEndpoints.state(store);
        List<Object> tags = new ArrayList<>();
        for (Integer id : s.channelTags) {
            JsonObject tag = CourseEndpoints.findTag(cs, id);
            if (tag != null) {
                tags.add(tag);
            }
        }
        List<Object> hot = new ArrayList<>();
        for (Resource r : openResources(store, u)) {
            if (r.hot) {
                hot.add(card(store, r));
            }
        }
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("tagList", tags);
        rs.put("hotCardList", hot);
        rs.put("recommendCardList", recommend(store, u));
        return rs;
    }

    /**
     * The trainings recommended to the user: the open ones that are not hot, for a student only
     * those of the student's grade (a stage tag named as the grade) when there are such.
     */
    static List<Object> recommend(Store store, Store.User u) {
        List<Resource> others = new ArrayList<>();
        for (Resource r : openResources(store, u)) {
            if (!r.hot) {
                others.add(r);
            }
        }
        Store.Grade g = u.roleType == 0 && u.gradeId != null ? store.grade(u.gradeId) : null;
        if (g != null) {
            CourseEndpoints.State cs = CourseEndpoints.state(store);
            List<Resource> mine = new ArrayList<>();
            for (Resource r : others) {
                if (r.tags.stream().map(id -> CourseEndpoints.findTag(cs, id))
                        .anyMatch(t -> t != null && t.get("type").getAsInt() == 1 && g.name.equals(t.get("name").getAsString()))) {
                    mine.add(r);
                }
            }
            if (!mine.isEmpty()) {
                others = mine;
            }
        }
        List<Object> list = new ArrayList<>();
        others.forEach(r -> list.add(card(store, r)));
        return list;
    }

    /**
     * The first open plan with the listening tag and the first with the speaking tag (0: none), and
     * every open plan (tagList).
     */
    static Object planIndex(Store store, Request req) {
        Store.User u = req.user();
        long listening = req.number("listeningTagId", 0), speaking = req.number("speakingTagId", 0);
        Map<String, Object> rs = new LinkedHashMap<>();
        List<Object> all = new ArrayList<>();
        rs.put("tagList", all);
        for (Plan p : section(store).plans) {
            if (!open(store, u, store.course(p.courseId))) {
                continue;
            }
            all.add(planTag(store, p));
            if (listening != 0 && !rs.containsKey("listeningExcisePlan") && p.tags.contains((int) listening)) {
                rs.put("listeningExcisePlan", planBean(store, p));
            } else if (speaking != 0 && !rs.containsKey("speakingExcisePlan") && p.tags.contains((int) speaking)) {
                rs.put("speakingExcisePlan", planBean(store, p));
            }
        }
        return rs;
    }

    /**
     * A bank training as the app's CourseDetail: the course that holds its card (id, cover), the
     * card's text and the structure of that one card.
     */
    static Object resourceDetail(Store store, Request req) {
        Store.User u = req.user();
        Resource r = resource(store, u, req.need("exerciseResourceId"));
        Store.Course c = courseOfCard(store, r.cardId);
        Store.Card k = CourseEndpoints.card(store, r.cardId);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", c.id);
        o.put("title", k.title);
        o.put("description", k.description);
        o.put("bgImg", c.imgUrl == null ? "" : c.imgUrl);
        o.put("studyNum", numbers(store, "card", k.id).get("studyNum"));
        o.put("tagList", r.tags);
        o.put("taskList", CourseEndpoints.structureJson(CourseEndpoints.state(store), c, Set.of(k.id)));
        return o;
    }

    static Object resourceList(Store store, Request req) {
        Store.User u = req.user();
        List<List<Integer>> groups = tagGroups(req);
        List<Object> list = new ArrayList<>();
        for (Resource r : openResources(store, u)) {
            if (matches(groups, r.tags)) {
                list.add(card(store, r));
            }
        }
        return Map.of("exerciseResourceList", list);
    }

    static Object planList(Store store, Request req) {
        Store.User u = req.user();
        List<List<Integer>> groups = tagGroups(req);
        List<Object> list = new ArrayList<>();
        for (Plan p : section(store).plans) {
            if (open(store, u, store.course(p.courseId)) && matches(groups, p.tags)) {
                list.add(planTag(store, p));
            }
        }
        return Map.of("exerciseResourceList", list);
    }

    static Object planById(Store store, Request req) {
        Store.User u = req.user();
        return planBean(store, plan(store, u, req.need("planId")));
    }

    /**
     * Numbers per resource id, as CourseEndpoints counts them; the need*Study flags say which kinds
     * the ids may be (cards, card groups, plans). Unknown ids are left out.
     */
    static Object externalData(Store store, Request req) {
        req.user();
        boolean cards = CourseEndpoints.flag(req, "needCardStudy"), groups = CourseEndpoints.flag(req, "needCardGroupStudy");
        boolean courses = CourseEndpoints.flag(req, "needCourseStudy");
        boolean duration = CourseEndpoints.flag(req, "needDuration"), publish = CourseEndpoints.flag(req, "needPublish");
        CourseEndpoints.State cs = CourseEndpoints.state(store);
        Map<String, Object> rs = new LinkedHashMap<>();
        for (String id : CourseEndpoints.idList(req)) {
            String kind = cards && CourseEndpoints.card(store, id) != null ? "card"
                    : groups && CourseEndpoints.unit(store, id) != null ? "group"
                    : courses && store.course(id) != null ? "course" : null;
            if (kind != null) {
                rs.put(id, CourseEndpoints.numbers(store, cs, kind, id, duration, publish));
            }
        }
        return rs;
    }

    // ---- publishing

    /** The class's current term (the teacher module's), or null. */
    static LearningTeacherEndpoints.Term term(Store store, String classId) {
        return LearningTeacherEndpoints.currentTerm(store, classId);
    }

    /** The teacher's classes with their current terms (times 0 without one); none gives code 41. */
    static Object publishClasses(Store store, Request req) {
        Store.User u = AppService.role(req, true);
        List<Object> list = new ArrayList<>();
        for (Store.Clazz c : store.classes) {
            if (c.teacherIds.contains(u.id)) {
                LearningTeacherEndpoints.Term t = term(store, c.id);
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("id", t == null ? c.id : t.id);
                o.put("classId", c.id);
                o.put("className", c.name);
                o.put("startTime", t == null ? 0 : t.startTime);
                o.put("endTime", t == null ? 0 : t.endTime);
                list.add(o);
            }
        }
        if (list.isEmpty()) {
            throw new ApiError(NO_CLASS, "暂无可发布的班级");
        }
        return Map.of("classCourseList", list);
    }

    static List<String> strings(Request req, String name) {
        JsonElement e = req.json().get(name);
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().isEmpty()) {
            throw new ApiError(ApiError.BAD_REQUEST, "缺少参数：" + name);
        }
        List<String> list = new ArrayList<>();
        e.getAsJsonArray().forEach(x -> list.add(x.getAsString()));
        return list;
    }

    /**
     * Publishes trainings (cardGroupStructure: bank training ids) or a plan (resourceId, with
     * cardGroupStructure "planId/unitId") to the teacher's classes until endTime. Returns the new
     * task ids.
     */
    static Object publish(Store store, Request req, boolean plan) {
        Store.User u = AppService.role(req, true);
        String name = req.need("courseName").trim();
        long now = store.now(), end = req.number("endTime", 0);
        List<String> classIds = strings(req, "classIdList");
        List<String> entries = strings(req, "cardGroupStructure");
        // Course id → its cards, in the order given.
        Map<String, Set<String>> cards = new LinkedHashMap<>();
        if (plan) {
            Plan p = plan(store, u, req.need("resourceId"));
            Store.Course c = store.course(p.courseId);
            for (String entry : entries) {
                int slash = entry.lastIndexOf('/');
                Store.Unit unit = slash < 0 || !entry.substring(0, slash).equals(c.id) ? null : unitOf(c, entry.substring(slash + 1));
                if (unit == null) {
                    throw new ApiError(ApiError.NOT_FOUND, "卡组不在该实训计划中");
                }
                unit.cards.forEach(k -> cards.computeIfAbsent(c.id, x -> new LinkedHashSet<>()).add(k.id));
            }
        } else {
            for (String entry : entries) {
                Resource r = resource(store, u, CourseEndpoints.lastPart(entry));
                cards.computeIfAbsent(courseOfCard(store, r.cardId).id, x -> new LinkedHashSet<>()).add(r.cardId);
            }
        }
        if (end <= now) {
            throw new ApiError(END_BEFORE_NOW, (plan ? "实训计划" : "训练") + "结束时间不得早于当前时间");
        }
        List<Store.Clazz> classes = new ArrayList<>();
        for (String id : new LinkedHashSet<>(classIds)) {
            Store.Clazz c = store.clazz(id);
            if (c == null) {
                throw new ApiError(ApiError.NOT_FOUND, "班级不存在");
            }
            if (!c.teacherIds.contains(u.id)) {
                throw new ApiError(ApiError.FORBIDDEN, "只能向自己任教的班级发布");
            }
            LearningTeacherEndpoints.Term t = term(store, c.id);
            if (t == null) {
                throw new ApiError(ApiError.BAD_REQUEST, "所选班级当前没有学期");
            }
            if (now < t.startTime) {
                throw new ApiError(BEFORE_TERM, "创建时间不能早于所选班级学期的开始时间", t.startTime);
            }
            if (end > t.endTime) {
                throw new ApiError(END_AFTER_TERM, "结束时间不能晚于所选班级学期的结束时间", t.endTime);
            }
            classes.add(c);
        }
        long next = store.tasks.stream().mapToLong(t -> {
            try {
                return Long.parseLong(t.id);
            } catch (NumberFormatException e) {
                return 0;
            }
        }).max().orElse(0) + 1;
        List<String> ids = new ArrayList<>();
        for (Store.Clazz c : classes) {
            for (Map.Entry<String, Set<String>> e : cards.entrySet()) {
                Store.Course course = store.course(e.getKey());
                Store.Task t = new Store.Task();
                t.id = String.valueOf(next++);
                t.name = name;
                t.classId = c.id;
                t.teacherId = u.id;
                t.courseId = course.id;
                t.unitId = CourseEndpoints.unitOfCard(course, e.getValue().iterator().next()).id;
                t.type = plan ? TYPE_PLAN : TYPE_TRAINING;
                t.cardIds = new ArrayList<>(e.getValue());
                t.startTime = now;
                t.endTime = end;
                t.startDay = 0;
                t.endDay = (int) ((end - store.dayStart(0)) / Store.DAY);
                store.tasks.add(t);
                ids.add(t.id);
            }
        }
        return ids;
    }
}
