/*
 * Formats analytics events as single log lines through LogUtils.info. One eagerly created instance
 * holds the current user id, which setUserInfo, bindUser and the static bindUserId all overwrite.
 * Every track method reads that id when the event is logged, so events logged before any binding
 * show user=null. Each public static method fixes an event name and a key order and hands the
 * pairs to track.
 */
package cn.alnora.commonsdk.manager;

import android.app.Application;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.entity.UserInfo;

/**
 * The app's analytics events. The analytics service is outside code that is not here: each event
 * is recorded in the app's log, with the signed-in user it belongs to.
 */
public final class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    /**
     * Created when the class loads, so getInstance needs no lock and always returns this object.
     */
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private Application application;
    private String userId;

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void initialize(Application app) {
        application = app;
    }

    public void setUserInfo(UserInfo user) {
        // A null user clears the id, so later events log user=null until another user is bound.
        userId = user == null ? null : user.id;
    }

    public void bindUser(UserInfo user) {
        // Same effect as setUserInfo; both names lead to the same assignment.
        setUserInfo(user);
    }

    public static void bindUserId(String id) {
        // Writes the same field as setUserInfo through the static instance; whichever call ran
        // last decides the user shown on the next event.
        INSTANCE.userId = id;
    }

    /**
     * values alternate key and value, and the loop runs only while a full pair remains, so an odd
     * trailing value is dropped. Example: track("task_detail", "name", "A", "type", "2",
     * "className", null) with user u1 logs "task_detail user=u1 name=A type=2 className=null".
     */
    private static void track(String event, Object... values) {
        StringBuilder line = new StringBuilder(event).append(" user=").append(INSTANCE.userId);
        for (int i = 0; i + 1 < values.length; i += 2) {
            line.append(' ').append(values[i]).append('=').append(values[i + 1]);
        }
        LogUtils.info(TAG, line.toString());
    }

    public static void trackUserLogin(String id, String account, String success, String error) {
        track("user_login", "id", id, "account", account, "success", success, "error", error);
    }

    public static void trackUserRegist(String account, String success, String error) {
        track("user_regist", "account", account, "success", success, "error", error);
    }

    public static void trackUserCheckin(String id) {
        track("user_checkin", "id", id);
    }

    public static void trackBeginInteract(String id) {
        track("begin_interact", "id", id);
    }

    public static void trackJoinLessonClick(String name, String id) {
        track("join_lesson_click", "name", name, "id", id);
    }

    public static void trackLessonDetailPage(String source, String name, String id) {
        track("lesson_detail_page", "source", source, "name", name, "id", id);
    }

    public static void trackLessonListPage(String categoryId, String categoryName) {
        track("lesson_list_page", "categoryId", categoryId, "categoryName", categoryName);
    }

    public static void trackLessonTaskClick(String bookId, String unitId, String courseId, String path, String traceId) {
        track("lesson_task_click", "bookId", bookId, "unitId", unitId, "courseId", courseId, "path", path, "traceId", traceId);
    }

    public static void trackTrainingTaskClick(String bookId, String unitId, String cardId, String path, String traceId) {
        track("training_task_click", "bookId", bookId, "unitId", unitId, "cardId", cardId, "path", path, "traceId", traceId);
    }

    public static void trackTaskDetail(String name, String type, String className) {
        track("task_detail", "name", name, "type", type, "className", className);
    }

    public static void trackTrainingListPage(String type, String tags) {
        track("training_list_page", "type", type, "tags", tags);
    }

    public static void trackTrainingListFilter(String page, String type, String tags) {
        track("training_list_filter", "page", page, "type", type, "tags", tags);
    }

    public static void trackTrainingRecommendClick(String name) {
        track("training_recommend_click", "name", name);
    }

    public static void trackPublishTrainingTaskClick(String courseName, String content, int cardNum, String source, String classNames) {
        // cardNum is boxed and printed in decimal; the other values are printed as their text.
        track("publish_training_task_click", "courseName", courseName, "content", content, "cardNum", cardNum,
                "source", source, "classNames", classNames);
    }
}
