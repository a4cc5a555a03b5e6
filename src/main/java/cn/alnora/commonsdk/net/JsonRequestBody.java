/*
 * Builds a JSON request body either from a raw JSON string or from key-value parameters.
 * Parameters go into a common map plus two role-specific maps. build picks which role map to merge
 * from the session's current user, then serializes the common map with org.json. A non-empty raw
 * string overrides all parameters.
 */
package cn.alnora.commonsdk.net;

import android.text.TextUtils;

import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * json 格式的 请求
 */

public abstract class JsonRequestBody extends RequestBody {
    public static final String JSON_MEDIA_TYPE = "application/json";

    public static JsonBodyBuilder builder() {
        return new JsonBodyBuilder();
    }

    public static class JsonBodyBuilder {
        /**
         * commonParams always goes into the body; studentParams or teacherParams is merged into it
         * only at build time, chosen by role.
         */
        private HashMap<String, Object> commonParams;
        private HashMap<String, Object> studentParams;
        private HashMap<String, Object> teacherParams;
        private String rawJson;

        private JsonBodyBuilder() {
            commonParams = new HashMap<>();
            studentParams = new HashMap<>();
            teacherParams = new HashMap<>();
        }

        /**
         * Null values are skipped, so the key is left out of the JSON rather than sent empty;
         * FormRequestBody instead stores an empty string.
         */
        public JsonBodyBuilder putParam(String key, String value) {
            if (value == null) {
                return this;
            }
            commonParams.put(key, value);
            return this;
        }

        public JsonBodyBuilder putParam(String key, int value) {
            commonParams.put(key, value);
            return this;
        }

        public JsonBodyBuilder putParam(String key, long value) {
            commonParams.put(key, value);
            return this;
        }

        public JsonBodyBuilder putStudentParam(String key, Object value) {
            if (value == null) {
                return this;
            }
            studentParams.put(key, value);
            return this;
        }

        public JsonBodyBuilder putTeacherParam(String key, Object value) {
            if (value == null) {
                return this;
            }
            teacherParams.put(key, value);
            return this;
        }

        public JsonBodyBuilder putParam(String key, Object value) {
            if (value == null) {
                return this;
            }
            commonParams.put(key, value);
            return this;
        }

        public JsonBodyBuilder put(String key, Object value) {
            return putParam(key, value);
        }

        public JsonBodyBuilder add(String key, Object value) {
            return putParam(key, value);
        }

        /**
         * Each entry goes through the Object overload, so null values are dropped here as well.
         */
        public JsonBodyBuilder putAll(Map<String, ?> params) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                putParam(entry.getKey(), entry.getValue());
            }
            return this;
        }

        /**
         * Takes a whole JSON object as the body, like setRawJson.
         */
        public JsonBodyBuilder putAll(String json) {
            return setRawJson(json);
        }

        public JsonBodyBuilder setJson(String json) {
            return setRawJson(json);
        }

        /**
         * The list is serialized once and then treated like any other raw JSON.
         */
        public JsonBodyBuilder setJsonFromList(List<Object> objs) {
            setRawJson(JsonUtils.toJson(objs));
            return this;
        }

        public JsonBodyBuilder setRawJson(String rawJson) {
            this.rawJson = rawJson;
            return this;
        }

        public RequestBody build() {
            // Any non-empty raw JSON is sent as is and every map is ignored; an empty or null
            // string falls back to the maps.
            if (!TextUtils.isEmpty(rawJson)) {
                return RequestBody.create(MediaType.parse(JSON_MEDIA_TYPE), rawJson);
            }
            //判定当前身份
            //模仿身份拦截器进行拦截
            UserInfo userInfo = UserSession.getUserInfo();
            // Role type 0 merges the student map and any other role the teacher map; with no user
            // in session neither is added. Role keys are written over common keys of the same
            // name, and a second build call still sees the merged entries.
            if (userInfo != null) {
                if (userInfo.roleType == 0) {
                    commonParams.putAll(studentParams);
                } else {
                    commonParams.putAll(teacherParams);
                }
            }
            // For example common {"page":1} with a role-0 user and student {"grade":3} serializes
            // to {"page":1,"grade":3}, with no fixed key order.
            JSONObject obj = new JSONObject(this.commonParams);
            return RequestBody.create(MediaType.parse(JSON_MEDIA_TYPE), obj.toString());
        }
    }

}
