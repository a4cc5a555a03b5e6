/* Stand-in for the Tencent TAI oral-evaluation SDK (served by no registry here): only what the app calls. */
package com.tencent.taisdk;

/** An evaluation result (the app only serialises it): set on the last fragment, empty on the others. */
public class TAIOralEvaluationRet {
    public String sessionId;
    public String refText;
    /** The recorded length in milliseconds. */
    public long duration;
    /** Out of 100. */
    public long score;
}
