// Part of the stand-in backend server: an error answer, sent as {"code":<n>,"msg":"<text>"[,"value":...]}.
package cn.alnora.stubserver;

import com.google.gson.JsonObject;

/** Thrown by a handler to answer with an error envelope (HTTP 200, the code in the body). */
public final class ApiError extends RuntimeException {
    /** The app's BaseObserver.STATUS_TOKEN_FAILURE: no valid uni-ticket; the app asks for a new login. */
    public static final int TOKEN_INVALID = 11101;
    /** Missing or malformed input. */
    public static final int BAD_REQUEST = 1500;
    /** Unknown user or wrong password at the SSO login. */
    public static final int LOGIN_FAILED = 1501;
    /** The caller's role may not use this endpoint. */
    public static final int FORBIDDEN = 1403;
    /** The app's BaseObserver.STATUS_SERVER_DURING_UPGRADE: the service is being upgraded. */
    public static final int SERVER_UPGRADE = 10;
    /** A record named by the request does not exist. */
    public static final int NOT_FOUND = 1404;

    public final int code;
    public final Object value;

    public ApiError(int code, String msg) {
        this(code, msg, null);
    }

    public ApiError(int code, String msg, Object value) {
        super(msg, null, false, false);
        this.code = code;
        this.value = value;
    }

    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", getMessage());
        if (value != null) {
            o.add("value", StubServer.GSON.toJsonTree(value));
        }
        return o;
    }
}
