/*
 * Stores each pending plugin call under a fresh integer code and returns it once, when the result
 * for that code comes back. The caller passes the code from createRequest to the system call, then
 * calls getAndRemove with the code it receives in the result. Both methods are synchronized on the
 * same instance, so the counter and the map stay consistent when results and new requests arrive
 * on different threads.
 */
package cn.alnora.course.study.plugin.other;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Plugin calls waiting for an activity result or a permission answer, keyed by the request code
 * handed to startActivityForResult / requestPermission. Each code is answered once: getAndRemove
 * forgets it.
 */
public class PendingRequests {

    /** Request codes stay within the 16 bits an activity request code may use. */
    private static final int MAX_CODE = 0xFFFF;

    /**
     * Next code to hand out; it starts at 0 and counts up through MAX_CODE.
     */
    private int nextCode;
    private final Map<Integer, Request> requests = new HashMap<>();

    /**
     * Keeps the call and returns its request code.
     */
    public synchronized int createRequest(JSONArray rawArgs, String action, CallbackContext callbackContext) {
        int code = nextCode;
        // Wraps after the top value: with nextCode at 65535 this call returns 65535 and resets
        // nextCode to 0, so codes cycle through 0..65535.
        nextCode = nextCode >= MAX_CODE ? 0 : nextCode + 1;
        requests.put(code, new Request(rawArgs, action, callbackContext));
        return code;
    }

    /**
     * Returns and forgets the call kept under the code, or null if there is none.
     */
    public synchronized Request getAndRemove(int requestCode) {
        // Map.remove returns null for an unknown code, so a second call with the same code also
        // yields null.
        return requests.remove(requestCode);
    }

    /**
     * One waiting call: its arguments, its action and the callback to answer it on.
     */
    public static class Request {
        private final JSONArray rawArgs;
        private final String action;
        private final CallbackContext callbackContext;

        private Request(JSONArray rawArgs, String action, CallbackContext callbackContext) {
            this.rawArgs = rawArgs;
            this.action = action;
            this.callbackContext = callbackContext;
        }

        public JSONArray getRawArgs() {
            return rawArgs;
        }

        public String getAction() {
            return action;
        }

        public CallbackContext getCallbackContext() {
            return callbackContext;
        }
    }
}
