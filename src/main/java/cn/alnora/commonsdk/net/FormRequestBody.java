/*
 * Collects form parameters into a HashMap through a chained builder; the abstract body class is
 * not instantiated here and only hosts the builder. Null inputs are replaced, not skipped: String
 * and Object values become "" and a null collection becomes an empty list, so every key put ends
 * up in the map.
 */
package cn.alnora.commonsdk.net;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.RequestBody;

/**
 * 普通的请求体
 */

public abstract class FormRequestBody extends RequestBody {

    public static FormBodyBuilder builder() {
        return new FormBodyBuilder();
    }

    public static class FormBodyBuilder {
        private HashMap<String, Object> params;

        private FormBodyBuilder() {
            params = new HashMap<>();
        }

        public FormBodyBuilder putParam(String key, String value) {
            if (value == null) {
                value = "";
            }
            params.put(key, value);
            return this;
        }

        /**
         * Numbers and booleans are stored boxed, not converted to strings.
         */
        public FormBodyBuilder putParam(String key, int value) {
            params.put(key, value);
            return this;
        }

        public FormBodyBuilder putParam(String key, long value) {
            params.put(key, value);
            return this;
        }

        public FormBodyBuilder putParam(String key, boolean value) {
            params.put(key, value);
            return this;
        }

        public FormBodyBuilder put(String key, Object value) {
            params.put(key, value == null ? "" : value);
            return this;
        }

        public FormBodyBuilder putList(String key, Collection value) {
            if (value == null) {
                value = Collections.emptyList();
            }
            params.put(key, value);
            return this;
        }


        /**
         * getParams and build return the same map the builder writes into, so a later put changes
         * a map already handed out.
         */
        public HashMap<String, Object> getParams() {
            return params;
        }

        public HashMap<String, Object> build() {
            return params;
        }

    }
}
