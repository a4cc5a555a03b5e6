// Part of the stand-in backend server: the app's base service (app.example): account, config, check-in.
package cn.alnora.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class AppService {
    private AppService() {
    }

    static void register(Routes routes, Store store) {
        routes.service("app", "app.example")
                .post("/apiv2/app/account/login", req -> store.userInfo(req.user(), req.ticket))
                .post("/apiv2/app/common/configData", req -> config(store, req.user()))
                .post("/apiv2/app/account/getUserToken", req -> store.userToken(req.user()))
                .post("/apiv2/app/student/info/checkin", req -> store.checkIn(role(req, false)))
                .post("/apiv2/app/teacher/info/checkin", req -> store.checkIn(role(req, true)));
    }

    /** The app's AppConfig for the user: block status and tip, the school's settings. */
    private static Object config(Store store, Store.User u) {
        Store.School s = store.school(u.schId);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("status", u.blocked ? 1 : 0);
        user.put("tips", u.blocked ? u.blockTips : "");
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("user", user);
        rs.put("schMgtMode", s == null ? 0 : s.schMgtMode);
        rs.put("discuss_permission", s != null && s.discussPermission);
        rs.put("topic_permission", s != null && s.topicPermission);
        rs.put("tencentSOEWeight", store.settings.tencentSOEWeight);
        return rs;
    }

    /** The user, who must be a teacher (roleType not 0) or a student as asked. */
    static Store.User role(Request req, boolean teacher) {
        Store.User u = req.user();
        if ((u.roleType != 0) != teacher) {
            throw new ApiError(ApiError.FORBIDDEN, teacher ? "仅限教师使用" : "仅限学生使用");
        }
        return u;
    }
}
