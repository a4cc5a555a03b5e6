/* Stand-in for the Chivox aiengine speech-evaluation SDK (served by no registry here): only what the app calls. */
package com.chivox.aiengine;

/** Receives the events of one evaluation. */
public interface EvalResultListener {
    void onVad(String json, EvalResult result);

    void onSoundIntensity(String json, EvalResult result);

    void onBinResult(String json, EvalResult result);

    void onOther(String json, EvalResult result);

    void onError(String json, EvalResult result);

    void onEvalResult(String json, EvalResult result);
}
