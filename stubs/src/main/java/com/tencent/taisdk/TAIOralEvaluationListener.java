/* Stand-in for the Tencent TAI oral-evaluation SDK (served by no registry here): only what the app calls. */
package com.tencent.taisdk;

/** Receives recorded fragments with their evaluation, the volume and the end of speech. */
public interface TAIOralEvaluationListener {
    void onEvaluationData(TAIOralEvaluationData data, TAIOralEvaluationRet ret, TAIError error);

    void onVolumeChanged(int volume);

    void onEndOfSpeech();
}
