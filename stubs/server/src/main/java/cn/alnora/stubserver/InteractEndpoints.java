// Part of the stand-in backend server: the students' pair-work speaking (interact) home, on the app's base service.
package cn.alnora.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A student's NetEase IM account for pair work and how many pair-work sessions are left, from the
 * "interact" section of data.json ({accounts: [{userId, num}]}). The account id is made from the
 * user id and its token once per user; a student without an entry has no sessions left.
 */
final class InteractEndpoints {
    private InteractEndpoints() {
    }

    static final class State {
        final Map<String, Integer> counts = new HashMap<>();
        final Map<String, String> tokens = new HashMap<>();
    }

    static void register(Routes routes, Store store) {
        routes.service("app", "app.example")
                .get("/apiv2/app/student/activity/getIndexInfo", req -> indexInfo(store, req));
    }

    static State state(Store store) {
        return store.module("interact", () -> {
            State st = new State();
            JsonElement section = store.seed.get("interact");
            JsonArray accounts = section == null || !section.isJsonObject() ? null : section.getAsJsonObject().getAsJsonArray("accounts");
            if (accounts != null) {
                for (JsonElement a : accounts) {
                    st.counts.put(a.getAsJsonObject().get("userId").getAsString(), a.getAsJsonObject().get("num").getAsInt());
                }
            }
            return st;
        });
    }

    /** The logged-in student's IM account (yunXinAccId, yunXinAccToken) and remaining sessions (num). */
    static Object indexInfo(Store store, Request req) {
        Store.User u = AppService.role(req, false);
        State st = state(store);
        Map<String, Object> rs = new LinkedHashMap<>();
        rs.put("yunXinAccId", "utalk_" + u.id);
        rs.put("yunXinAccToken", st.tokens.computeIfAbsent(u.id, k -> Store.random(16)));
        rs.put("num", st.counts.getOrDefault(u.id, 0));
        return rs;
    }
}
