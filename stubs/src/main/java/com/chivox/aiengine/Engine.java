/* Stand-in for the Chivox aiengine speech-evaluation SDK (served by no registry here): only what the app calls. */
package com.chivox.aiengine;

import android.content.Context;

import org.json.JSONObject;

/**
 * The evaluation engine. No engine library or evaluation service is available here: create()
 * reports the failure through onFail, and the calls on an engine return a nonzero RetValue.
 */
public class Engine {
    private static final int NOT_AVAILABLE = -1;

    public interface CreateCallback {
        void onSuccess(Engine engine);

        void onFail(RetValue ret);
    }

    private Engine() {
    }

    public static void create(Context context, JSONObject config, CreateCallback callback) {
        if (callback != null) {
            callback.onFail(notAvailable());
        }
    }

    public RetValue start(Context context, AudioSrc.InnerRecorder source, StringBuilder err, JSONObject param,
            EvalResultListener listener) {
        return notAvailable();
    }

    public RetValue stop() {
        return notAvailable();
    }

    public void cancel() {
    }

    private static RetValue notAvailable() {
        return new RetValue(NOT_AVAILABLE, "speech evaluation is not available in this build");
    }
}
