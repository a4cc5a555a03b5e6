// Part of the stand-in backend server: one request as the handlers see it.
package cn.alnora.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The service, method and path, the query (first value of each name), the headers, the body (a JSON
 * body as sent, a form body as a JSON object of strings, JsonNull when empty) and the user of the
 * uni-ticket header when that ticket is valid.
 */
public final class Request {
    public final String service;
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final Headers headers;
    public final JsonElement body;
    /** The body's bytes as sent (a multipart upload is read from these). */
    public final byte[] raw;
    /** The uni-ticket header, or null. */
    public final String ticket;
    private final Store.User user;

    Request(String service, String method, String path, String rawQuery, Headers headers, byte[] raw, Store store) {
        this.service = service;
        this.method = method;
        this.path = path;
        this.query = Collections.unmodifiableMap(decodeForm(rawQuery));
        this.headers = headers;
        this.raw = raw;
        String rawBody = new String(raw, StandardCharsets.UTF_8);
        String type = headers.getFirst("Content-Type");
        if (rawBody.isBlank() || type != null && type.startsWith("multipart/")) {
            body = JsonNull.INSTANCE;
        } else if (type != null && type.contains("x-www-form-urlencoded")) {
            JsonObject form = new JsonObject();
            decodeForm(rawBody).forEach(form::addProperty);
            body = form;
        } else {
            try {
                body = JsonParser.parseString(rawBody);
            } catch (JsonParseException e) {
                throw new ApiError(ApiError.BAD_REQUEST, "请求数据格式错误");
            }
        }
        String t = headers.getFirst(StubServer.TICKET_HEADER);
        ticket = t == null || t.isEmpty() ? null : t;
        user = ticket == null ? null : store.userByTicket(ticket);
    }

    /** The logged-in user; without a valid uni-ticket, error 11101. */
    public Store.User user() {
        if (user == null) {
            throw new ApiError(ApiError.TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return user;
    }

    /** The logged-in user, or null. */
    public Store.User userOrNull() {
        return user;
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The body as an object; an empty object when the body is not one. */
    public JsonObject json() {
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    /** A body member (a primitive as text, anything else as JSON), else the query parameter, else null. */
    public String param(String name) {
        JsonElement e = json().get(name);
        if (e != null && !e.isJsonNull()) {
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return query.get(name);
    }

    /** A parameter that must be present and not blank, else error 1500. */
    public String need(String name) {
        String v = param(name);
        if (v == null || v.isBlank()) {
            throw new ApiError(ApiError.BAD_REQUEST, "缺少参数：" + name);
        }
        return v;
    }

    /** An integer parameter; def when absent, error 1500 when not a number. */
    public long number(String name, long def) {
        String v = param(name);
        if (v == null || v.isBlank()) {
            return def;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(ApiError.BAD_REQUEST, "参数格式错误：" + name);
        }
    }

    static Map<String, String> decodeForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            out.putIfAbsent(k, v);
        }
        return out;
    }
}
