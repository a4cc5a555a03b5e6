/* Stand-in for the Tencent TAI oral-evaluation SDK (served by no registry here): only what the app calls. */
package com.tencent.taisdk;

/** One recorded audio fragment; bEnd marks the last. */
public class TAIOralEvaluationData {
    public byte[] audio;
    public int length;
    public boolean bEnd;
}
