/*
 * Wraps a single shared Gson instance for turning objects into JSON and back, and for reading an
 * object's fields as a map.
 */
package cn.alnora.commonsdk.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public final class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Use this overload for generic types such as a list of some bean, whose element type is lost
     * at runtime; callers build the Type with a TypeToken.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /**
     * The object's fields as a map, the way they go into a JSON body.
     */
    public static Map<String, Object> toMap(Object object) {
        // Round trip through JSON: numbers come back as Double, so an int field 3 becomes 3.0,
        // nested objects come back as maps, and null fields are left out because Gson skips nulls
        // by default.
        return GSON.fromJson(GSON.toJson(object), new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
