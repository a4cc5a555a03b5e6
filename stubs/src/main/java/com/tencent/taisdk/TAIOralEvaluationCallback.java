/* Stand-in for the Tencent TAI oral-evaluation SDK (served by no registry here): only what the app calls. */
package com.tencent.taisdk;

/** The outcome of starting or stopping an evaluation. */
public interface TAIOralEvaluationCallback {
    void onResult(TAIError error);
}
