// Part of the stand-in backend server: the app's log service (content.example).
package cn.alnora.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The log entries the app uploads, and the upload strategy it is told to follow (seeded from the
 * "log" section of data.json). An upload is a JSON array whose first row names the columns
 * (-level, -code, -msg, -cat, -time) and whose other rows are entries; it carries the strategy
 * version the app follows in x-uni-v-log and the user in uni-jwt-token ("ssoId:code"). The answer
 * is the current strategy as plain JSON when the app's version is another, else empty.
 */
final class LogEndpoints {
    private LogEndpoints() {
    }

    /** One uploaded entry. */
    static final class Entry {
        String ssoId, version, code, msg, cat;
        int level;
        long time;
    }

    static final class State {
        JsonObject strategy = new JsonObject();
        List<Entry> entries = new ArrayList<>();
    }

    static void register(Routes routes, Store store) {
        routes.service("content", "content.example");
        routes.add("content", "PUT", "/v1/log/app.gif", req -> upload(store, req));
    }

    static State state(Store store) {
        return store.module("log", () -> {
            JsonElement section = store.seed.get("log");
            return section == null ? new State() : StubServer.GSON.fromJson(section, State.class);
        });
    }

    static Object upload(Store store, Request req) {
        State st = state(store);
        String version = req.header("x-uni-v-log") == null ? "" : req.header("x-uni-v-log");
        String token = req.header("uni-jwt-token") == null ? "" : req.header("uni-jwt-token");
        String ssoId = token.contains(":") ? token.substring(0, token.indexOf(':')) : "";
        if (!req.body.isJsonArray() && !req.body.isJsonNull()) {
            throw new ApiError(ApiError.BAD_REQUEST, "日志格式错误");
        }
        JsonArray rows = req.body.isJsonArray() ? req.body.getAsJsonArray() : new JsonArray();
        List<String> columns = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            JsonArray row = rows.get(i).getAsJsonArray();
            if (i == 0) {
                row.forEach(c -> columns.add(c.getAsString()));
                continue;
            }
            Entry e = new Entry();
            e.ssoId = ssoId;
            e.version = version;
            e.level = Integer.parseInt(column(columns, row, "-level", "0"));
            e.code = column(columns, row, "-code", "0");
            e.msg = column(columns, row, "-msg", "");
            e.cat = column(columns, row, "-cat", "");
            e.time = Long.parseLong(column(columns, row, "-time", "0"));
            st.entries.add(e);
        }
        JsonElement current = st.strategy.get("uploadToken");
        boolean upToDate = current != null && current.getAsString().equals(version);
        byte[] answer = upToDate ? new byte[0] : st.strategy.toString().getBytes(StandardCharsets.UTF_8);
        return new Routes.Raw(200, "application/json;charset=utf-8", answer);
    }

    static String column(List<String> columns, JsonArray row, String name, String def) {
        int at = columns.indexOf(name);
        return at < 0 || at >= row.size() || row.get(at).isJsonNull() ? def : row.get(at).getAsString();
    }
}
