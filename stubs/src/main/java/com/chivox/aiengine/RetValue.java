/* Stand-in for the Chivox aiengine speech-evaluation SDK (served by no registry here): only what the app calls. */
package com.chivox.aiengine;

/** A result code (errId, 0 = success) and its message. */
public class RetValue {
    public int errId;
    public String error;

    RetValue(int errId, String error) {
        this.errId = errId;
        this.error = error;
    }
}
