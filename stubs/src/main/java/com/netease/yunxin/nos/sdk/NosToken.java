/* Stand-in for the NetEase NOS upload SDK (served by no registry here): only what the app calls. */
package com.netease.yunxin.nos.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/** An upload token for one object in one bucket; saved and parsed as a small JSON text. */
public class NosToken {
    private final String token;
    private final String bucket;
    private final String objectName;

    private NosToken(String token, String bucket, String objectName) {
        this.token = token;
        this.bucket = bucket;
        this.objectName = objectName;
    }

    public String getToken() {
        return token;
    }

    public String getBucket() {
        return bucket;
    }

    public String getObjectName() {
        return objectName;
    }

    /** Returns null when the text is not a saved token. */
    public static NosToken parseTokenFromString(String text) {
        try {
            JSONObject json = new JSONObject(text);
            return new NosToken(json.optString("token", null), json.optString("bucket", null),
                    json.optString("objectName", null));
        } catch (JSONException e) {
            return null;
        }
    }

    public static String saveTokenToString(NosToken token) {
        try {
            JSONObject json = new JSONObject();
            json.put("token", token.token);
            json.put("bucket", token.bucket);
            json.put("objectName", token.objectName);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
