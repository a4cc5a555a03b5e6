/* Stand-in for the Tencent TAI oral-evaluation SDK (served by no registry here): only what the app calls. */
package com.tencent.taisdk;

/** A result code (0 = success) and its description. */
public class TAIError {
    public int code;
    public String desc;

    /**
     * requestId is dropped, whereas the SDK's TAIError keeps it.
     */
    public static TAIError error(int code, String desc, String requestId) {
        TAIError error = new TAIError();
        error.code = code;
        error.desc = desc;
        return error;
    }
}
