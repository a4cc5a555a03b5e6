/*
 * Shows the Geetest slider dialog for a challenge and gt issued by the server, and hands the
 * passed result to a listener as one JSON string. The single shared GeetestManager holds no state.
 * Each startCaptcha call creates its own dialog and callback, so calls do not interfere. Callers
 * subclass GeetestListener, overriding onSuccess and optionally onDialogResult.
 */
package cn.alnora.commonsdk.manager;

import android.app.Activity;

import com.geetest.stub.GeetestSliderDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极验滑动验证，单例。服务器下发的 challenge 和 gt 交给验证服务，通过后把结果交给监听者，
 * 由调用方连同业务请求一起提交服务器二次校验。
 */
public final class GeetestManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile GeetestManager instance;

    private GeetestManager() {
    }

    public static GeetestManager getInstance() {
        if (instance == null) {
            synchronized (GeetestManager.class) {
                if (instance == null) {
                    instance = new GeetestManager();
                }
            }
        }
        return instance;
    }

    /**
     * 弹出滑动验证。通过时先以 JSON {geetest_challenge, geetest_validate, geetest_seccode}
     * 回调 onDialogResult，再以同一结果回调 onSuccess；关闭弹窗不回调。
     */
    public void startCaptcha(Activity activity, String challenge, String gt, GeetestListener listener) {
        // With no activity, or one already finishing, no dialog is shown and the listener is never
        // called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new GeetestSliderDialog(activity, gt, challenge, new GeetestSliderDialog.Listener() {
            @Override
            public void onVerified(String verifiedChallenge, String validate, String seccode) {
                String result;
                try {
                    result = new JSONObject()
                            .put("geetest_challenge", verifiedChallenge)
                            .put("geetest_validate", validate)
                            .put("geetest_seccode", seccode)
                            .toString();
                } catch (JSONException e) {
                    // The keys are constant and the values are strings, so JSONObject is not
                    // expected to throw here; the checked exception is rethrown unchecked rather
                    // than swallowed.
                    throw new IllegalStateException(e);
                }
                // Both callbacks receive the same string, the optional hook first.
                listener.onDialogResult(result);
                listener.onSuccess(result);
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    /**
     * 验证结果监听
     */
    public abstract static class GeetestListener {
        /**
         * 验证通过后的结果 JSON，在 onSuccess 之前回调。
         */
        public void onDialogResult(String result) {
        }

        public abstract void onSuccess(String result);
    }
}
