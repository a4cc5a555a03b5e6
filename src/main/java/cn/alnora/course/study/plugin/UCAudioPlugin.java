/*
 * Drives an AudioPlayer for a Cordova page. "create" builds the player through a main-thread
 * runnable; other actions forward to it the same way and reply at once with an empty OK result.
 * Player state changes and errors return as "status" events over the callback the page registers
 * with "messageChannel", which stays open for repeated results. The page must register that
 * channel and call create before anything else; playerRequested lets calls through between create
 * returning and the player being built. Lifecycle hooks pause the player on stop and pause and
 * release it on destroy or reset.
 */
package cn.alnora.course.study.plugin;

import android.app.ProgressDialog;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.log.LogClient;
import cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity;
import cn.alnora.course.study.plugin.other.PluginErrorMessage;
import cn.alnora.media.AudioPlayer;

import com.google.android.exoplayer2.c0;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UCAudioPlugin extends CordovaPlugin {
    /**
     * Sent as the status value when an action arrives before any create.
     */
    private static final int ERROR_INIT_FAILE = -1;
    private static final int ERROR_ARGS = 1;
    /**
     * msgType used for every error status, both the missing player and player errors.
     */
    private static final int ERROR_TYPE = 9;
    private EmbeddedWebViewActivity mEmbWebActivity;
    private PluginErrorMessage errorMessage;
    private static final String LOG_TAG = "UCAudioPlugin";
    /**
     * Assigned only inside the runnable posted by create.
     */
    private AudioPlayer audioExo;
    /**
     * Set by create on the calling thread before the player exists; volatile so later execute
     * calls see it.
     */
    private volatile boolean playerRequested;
    private boolean isCancel;
    /**
     * Set by create and echoed as "id" in every status event; it is "" if create had no argument.
     */
    private String id;
    /**
     * 音频文件格式
     */
    private String fileType;
    private String audioUrl;
    private ProgressDialog progressDialog;
    /**
     * Long-lived page callback for events; events are dropped while it is null.
     */
    private CallbackContext messageChannel;
    private CallbackContext currentCallbackContext;

    /**
     * Keeps a reference to the hosting EmbeddedWebViewActivity, if any.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // When the host is another activity, the field stays null and both dialog helpers do
        // nothing.
        if (mEmbWebActivity == null) {
            if (cordova.getActivity() instanceof EmbeddedWebViewActivity) {
                mEmbWebActivity = (EmbeddedWebViewActivity) cordova.getActivity();
            }
        }
    }

    /**
     * Executes the request and returns PluginResult.
     *
     * @param action          The action to execute.
     * @param args            JSONArray of arguments for the plugin.
     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return True if the action was valid, false if not.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        LogUtils.debugWithTag(LOG_TAG, " audio action: " + action + "  args length: " + args.length());
        if (errorMessage == null) {
            errorMessage = new PluginErrorMessage();
        }
        // Every action except create and messageChannel needs a player, or a create already posted
        // to the main thread. Without either, a status event with ERROR_TYPE and -1 is sent, and
        // the call counts as handled without answering its own callback.
        if (!action.equals("create") && !action.equals("messageChannel") && audioExo == null
                && !playerRequested) {
            sendStatusChange(ERROR_TYPE, String.valueOf(ERROR_INIT_FAILE));
            return true;
        }
        PluginResult.Status status = PluginResult.Status.OK;
        if (action.equals("create")) {
            id = args.optString(0);
            playerRequested = true;
            UiUtils.runOnMainThread(() -> {
                audioExo = new AudioPlayer(cordova.getActivity());
                audioExo.setListener(new AudioListener());
            });
        } else if (action.equals("prepare")) {
            audioUrl = args.optString(0);
            // optLong gives 0 when the interval is absent.
            long interval = args.optLong(1);
            UiUtils.runOnMainThread(() -> {
                audioExo.setProgressInterval(interval);
                audioExo.playUrl(audioUrl);
            });
        } else if (action.equals("play")) {
            UiUtils.runOnMainThread(() -> audioExo.resume());
        } else if (action.equals("pause")) {
            UiUtils.runOnMainThread(() -> audioExo.pause());
        } else if (action.equals("seekTo")) {
            // Missing or non-numeric positions fall back to 0, and a missing rate falls back to
            // 1.0, narrowed to float for the player.
            int currentPosition = args.optInt(0, 0);
            UiUtils.runOnMainThread(() -> audioExo.seekTo(currentPosition));
        } else if (action.equals("setSpeed")) {
            double rate = args.optDouble(0, 1.0f);
            UiUtils.runOnMainThread(() -> audioExo.setSpeed((float) rate));
        } else if (action.equals("setVolume")) {
            float volumeLeft = (float) args.optDouble(0);
            float volumeRight = (float) args.optDouble(0);
            UiUtils.runOnMainThread(() -> audioExo.setVolume(volumeLeft, volumeRight));
        } else if (action.equals("release")) {
            UiUtils.runOnMainThread(() -> {
                audioExo.pause();
                audioExo.release();
            });
        } else if (action.equals("messageChannel")) {
            // No result is sent here, so the page's callback stays pending and can receive each
            // later event.
            messageChannel = callbackContext;
            return true;
        } else {
            return false;
        }
        // The reply does not wait for the posted player work; playback outcomes reach the page
        // only through status events.
        PluginResult result = new PluginResult(status, "");
        callbackContext.sendPluginResult(result);
        return true;
    }


    /**
     * Forwards player state to the page unchanged. Errors send ERROR_TYPE with the error's type
     * value and also log a {"url","message"} JSON through LogClient.
     */
    class AudioListener implements AudioPlayer.AudioPlayerListener {

        @Override
        public void onStateChanged(int msgType, String value) {
            sendStatusChange(msgType, value);
        }

        @Override
        public void onPlayerError(c0 error) {
            sendStatusChange(ERROR_TYPE, String.valueOf(error.type));
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", audioUrl);
                jsonObject.put("message", error.getMessage());
                LogClient.logMessage(40, String.valueOf(error.type), jsonObject.toString(), "native");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // create may never have run, so the player can still be null.
        if (audioExo != null) {
            audioExo.pause();
            audioExo.release();
        }
        isCancel = true;
    }

    @Override
    public void onReset() {
        // A page reset releases the player just like destroy.
        LogUtils.verboseWithTag(LOG_TAG, "  onReset : ");
        onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only pauses; nothing in this class resumes playback when the activity returns.
        if (audioExo != null) {
            audioExo.pause();
        }
        LogUtils.verboseWithTag(LOG_TAG, "  onStop : ");
    }

    @Override
    public Boolean shouldAllowNavigation(String url) {
        return super.shouldAllowNavigation(url);
    }

    /**
     * 显示加载框
     */
    private void showProgressDialogOnUI() {
        if (mEmbWebActivity != null) {
            mEmbWebActivity.runOnUiThread(() -> mEmbWebActivity.showProgressDialog());
        }
    }

    /**
     * 关闭加载框
     */
    private void disMissProgressDialogOnUI() {
        if (mEmbWebActivity != null) {
            mEmbWebActivity.runOnUiThread(() -> {
                // Dismissal is skipped once the activity is finishing or destroyed.
                if (!mEmbWebActivity.isFinishing() && !mEmbWebActivity.isDestroyed()) {
                    mEmbWebActivity.dismissLoadingDialog();
                }
            });
        }
    }

    @Override
    public Boolean shouldAllowRequest(String url) {
        return super.shouldAllowRequest(url);
    }

    /**
     * Builds {"action":action, action:withArgs}; for example
     * {"action":"status","status":{"id":"p1","msgType":9,"value":"-1"}}. A JSON failure is logged
     * and whatever was built is still sent. Keeping the callback lets the same page callback
     * receive every later event.
     */
    private void sendEventMessage(String action, JSONObject withArgs) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("action", action);
            if (withArgs != null) {
                jsonObj.put(action, withArgs);
            }
        } catch (JSONException e) {
            LOG.e(LOG_TAG, "Failed to create event message", e);
        }
        LogUtils.verboseWithTag(LOG_TAG, "  msg : " + jsonObj.toString());
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObj);
        pluginResult.setKeepCallback(true);
        if (messageChannel != null) {
            messageChannel.sendPluginResult(pluginResult);
        }
    }

    private void sendStatusChange(int messageType, String value) {
        try {
            JSONObject statusDetails = new JSONObject();
            statusDetails.put("id", id);
            statusDetails.put("msgType", messageType);
            // A null value leaves "value" out of the event rather than storing JSON null.
            if (value != null) {
                statusDetails.put("value", value);
            }
            sendEventMessage("status", statusDetails);
        } catch (JSONException e) {
            LOG.e(LOG_TAG, "Failed to create status details", e);
        }
    }
}
