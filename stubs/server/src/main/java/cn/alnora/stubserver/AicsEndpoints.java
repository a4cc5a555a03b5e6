// Part of the stand-in backend server: the AI customer service (aigc.example, test host aigctest.example).
package cn.alnora.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The customer-service projects of the apps, seeded from the "aics" section of data.json: for an
 * app id, whether its chat is forwarded to the 7moor service and its access id there. This service
 * answers in its own envelope {code, msg, value}, code 0 meaning success.
 */
final class AicsEndpoints {
    static final String PROJECT_PATH = "/api/aigc/sbc/aiService/project-sub/";

    private AicsEndpoints() {
    }

    static final class Project {
        String appId, accessId;
        int projectId;
        boolean forwardQiMo;
    }

    static final class State {
        List<Project> projects = new ArrayList<>();
    }

    static void register(Routes routes, Store store) {
        Routes.Scope aigc = routes.service("aigc", "aigc.example", "aigctest.example");
        // The app id is the last path segment: one route for each app the service knows.
        for (Project p : state(store).projects) {
            aigc.get(PROJECT_PATH + p.appId, req -> project(store, p.appId));
        }
    }

    static State state(Store store) {
        return store.module("aics", () -> {
            JsonElement section = store.seed.get("aics");
            return section == null ? new State() : StubServer.GSON.fromJson(section, State.class);
        });
    }

    static Object project(Store store, String appId) {
        JsonObject out = new JsonObject();
        Project p = state(store).projects.stream().filter(x -> x.appId.equals(appId)).findFirst().orElse(null);
        if (p == null) {
            out.addProperty("code", ApiError.NOT_FOUND);
            out.addProperty("msg", "项目不存在");
        } else {
            out.addProperty("code", 0);
            out.addProperty("msg", "");
            out.add("value", StubServer.GSON.toJsonTree(p));
        }
        return new Routes.Raw(200, "application/json;charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }
}
