/* Stand-in for the Tencent TAI oral-evaluation SDK (served by no registry here): only what the app calls. */
package com.tencent.taisdk;

/**
 * Records and evaluates speech. No evaluation service is reachable here: starting reports a
 * nonzero error through the callback and records nothing, so the listener never hears a
 * fragment; stopping reports that no evaluation is running.
 */
public class TAIOralEvaluation {
    private static final int NOT_AVAILABLE = -1;

    private TAIOralEvaluationListener listener;
    private TAIRecorderParam recorderParam;

    public void setListener(TAIOralEvaluationListener listener) {
        this.listener = listener;
    }

    public void setRecorderParam(TAIRecorderParam param) {
        this.recorderParam = param;
    }

    public void startRecordAndEvaluation(TAIOralEvaluationParam param, TAIOralEvaluationCallback callback) {
        if (callback != null) {
            callback.onResult(TAIError.error(NOT_AVAILABLE, "oral evaluation is not available in this build", null));
        }
    }

    public void stopRecordAndEvaluation(TAIOralEvaluationCallback callback) {
        if (callback != null) {
            callback.onResult(TAIError.error(NOT_AVAILABLE, "no oral evaluation is running", null));
        }
    }
}
