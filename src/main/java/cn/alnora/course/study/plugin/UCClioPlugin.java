/*
 * Connects a web page's JavaScript, through Cordova actions, to a speech-evaluation engine that
 * records and scores the user reading a text. "start" stores the text, rank and type, names a new
 * .wav file and starts evaluating once both microphone and storage permission are held, asking for
 * each missing one in turn. "stop" pauses the engine, keeps its callback and posts a stopped
 * status on the message channel. The engine callback then answers the stop callback with the file
 * name and the start callback with the result or an error. Calls share state through fields, so
 * "create" and "messageChannel" must run before status messages carry an id or can be delivered.
 */
package cn.alnora.course.study.plugin;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.clio.engine.EvaluationCallback;
import cn.alnora.clio.engine.EvaluationError;
import cn.alnora.clio.engine.config.EvaluationConfig;
import cn.alnora.clio.engine.core.EvaluationEngine;
import cn.alnora.clio.engine.entity.EvaluationParam;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.ErrorReporter;
import cn.alnora.commonsdk.net.EventTracker;
import cn.alnora.commonsdk.utils.FileUtils;
import cn.alnora.course.study.R;
import cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity;
import cn.alnora.course.study.plugin.other.PendingRequests;
import cn.alnora.course.study.plugin.other.PluginErrorMessage;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UCClioPlugin extends CordovaPlugin {
    private static final String TAG = UCClioPlugin.class.getSimpleName();
    private EmbeddedWebViewActivity mEmbWebActivity;
    private static final String CLIO_APP_KEY = "YOUR_CLIO_APP_KEY";
    private static final String CLIO_APP_SECRET = "YOUR_CLIO_APP_SECRET";

    /**
     * Codes put in the "code" field of the JSON error object that goes back to JavaScript.
     */
    private static final int ENGINE_INIT_FAIL = 0;
    private static final int PATH_OR_ENGLISH_EMPTY = 1;
    private static final int PERMISSION_DENIED_ERROR = 2;
    private static final int RECORD_IOEXCEPTION = 3;
    private static final int STOP_RECORD_EXCEPTION = 4;
    private static final int FILE_NOT_EXIST = 5;
    private static final int ENGINE_START_FAIL = 6;
    private static final int JSON_PARSE_ERROR = 7;
    private static final int ENGINE_NO_SUPPORT_TYPE = 99601;

    private static final String CLIO_AUDIO_SUFFIX_WAV = ".wav";
    private static final String CLIO_FILE_NAME = "fileName";
    private static final String CLIO_RESULT = "result";
    /**
     * Permission types
     */
    private static String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * msgType and value of the status message that stopRecordClio posts on the message channel.
     */
    private static final int RECORD_STATE = 1;
    private static final int RECORD_STATE_STOPPED = 4;
    /**
     * Indices into permissions, not permission names: 0 picks the microphone and 1 picks storage.
     */
    private static int RECORD_AUDIO = 0;
    private static int WRITE_EXTERNAL_STORAGE = 1;
    /**
     * String target file
     */
    private String currentTarget;
    /**
     * Callback of the latest "stop" call; the engine callback answers it with the file name or the
     * stop error, and it is kept until the next "stop" replaces it.
     */
    private CallbackContext currentStopCallback;

    /**
     * Maps each permission request code to the callback of the "start" call that caused the
     * request.
     */
    private PendingRequests pendingRequests;
    private Gson mGson;
    private PluginErrorMessage errorMessage;
    /**
     * Long-lived callback registered by the "messageChannel" action; status events are sent to it
     * with keep-callback set, so it can receive many.
     */
    private CallbackContext messageChannel;
    /**
     * Id from the "create" action, copied into every status message as "id".
     */
    private String currentId;
    private String currentEnglish = "";
    private String sessionId;
    /**
     * rank and type come from the latest "start"; type 0 to 3 selects the API name, and any other
     * value makes startRecordClio fail with ENGINE_NO_SUPPORT_TYPE.
     */
    private int rank;
    private int type;

    /***
     * Cancel recording
     *
     * @param target
     * @param callbackContext
     */
    private void cancelRecodeClio(String target, CallbackContext callbackContext) {
        LogUtils.debug(TAG, "  cancelRecodeClio  ");
        // Stops the engine with a null callback, whereas "stop" pauses it and waits for the
        // evaluate callback.
        EvaluationEngine evaluationEngine = EvaluationEngine.getInstance();
        evaluationEngine.stop(null);
    }

    /***
     * Start recording
     * @param fileName
     * @param callbackContext
     */
    private void startRecordClio(String fileName, CallbackContext callbackContext) {
        // Built from the same base path and file name that createClioEvaluationParam puts in the
        // parameters, and used here only for the log.
        String clioAudioPath = FileUtils.getBasePath() + fileName;
        LogUtils.debug(TAG, " start record clio audio path " + clioAudioPath);
        EvaluationParam evaluationParam = createClioEvaluationParam(fileName);
        // An empty apiName means type was not 0 to 3; for example, type 4 leaves it unset and the
        // start callback gets code 99601 before the engine is touched.
        if (TextUtils.isEmpty(evaluationParam.apiName)) {
            errorMessage.code = ENGINE_NO_SUPPORT_TYPE;
            errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_clio_error_start_engine);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mGson.toJson(errorMessage), true));
            return;
        }
        EvaluationEngine evaluationEngine = EvaluationEngine.getInstance();
        // The callback answers two JavaScript calls: the stop callback held in
        // currentStopCallback, then the start callbackContext with the final result or error.
        evaluationEngine.evaluate(evaluationParam, new EvaluationCallback() {
            @Override
            public void success(String sessionId) {
                UCClioPlugin.this.sessionId = sessionId;
            }

            @Override
            public void onEvaluationData(String evaluationData) {
                try {
                    LogUtils.debug(TAG, "  onEvaluationData " + evaluationData);
                    // Answers the stop call with the file name before the result goes to the start
                    // call; if "stop" was never called, the helper returns at once.
                    stopRecordClioCallbackWeb(fileName, UCClioPlugin.this.currentStopCallback, null);
                    UserInfo userInfo = UserSession.getUserInfo();
                    // Empty when no user is logged in, so the report still goes out.
                    String ssoId = userInfo == null ? "" : userInfo.ssoId;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(CLIO_RESULT, evaluationData);
                    // Result goes back as {"result": data}; keep-callback is left unset, so this
                    // ends the start call.
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObject));
                    // Reports with code 0, and with the host page URL, or an empty string when the
                    // plugin is not hosted in EmbeddedWebViewActivity.
                    ErrorReporter.reportErrorWithUuid(0, ssoId, sessionId, mEmbWebActivity == null ? ""
                            : mEmbWebActivity.getUrl(), 2);
                    sessionId = "";
                } catch (JSONException e) {
                    errorMessage.code = JSON_PARSE_ERROR;
                    errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_clio_error_json_parse_fail);
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mGson.toJson(errorMessage), true));
                    e.printStackTrace();
                    LogUtils.info(TAG, e.getMessage());
                }
            }

            @Override
            public void error(EvaluationError evaluationError) {
                LogUtils.debug(TAG, "  Evaluation error code : " + evaluationError.code + " msg : " + evaluationError.message);
                // Passing the error makes the stop callback get STOP_RECORD_EXCEPTION with the
                // engine's message instead of the file name.
                stopRecordClioCallbackWeb(fileName, UCClioPlugin.this.currentStopCallback, evaluationError);
                UserInfo userInfo = UserSession.getUserInfo();
                String ssoId = userInfo == null ? "" : userInfo.ssoId;
                // errorMessage is one shared object, overwritten before each send.
                errorMessage.code = evaluationError.code;
                errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_clio_error_evaluate_fail);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mGson.toJson(errorMessage), true));
                // Failures are reported with the error's token id in place of a session id.
                ErrorReporter.reportErrorWithUuid(evaluationError.code, ssoId, evaluationError.tokenId,
                        mEmbWebActivity == null ? "" : mEmbWebActivity.getUrl(), 2);
            }
        });
    }

    /***
     * creat evaluation parameters
     * @param fileName
     * @return EvaluationParam
     */
    private EvaluationParam createClioEvaluationParam(String fileName) {
        UserInfo userInfo = UserSession.getUserInfo();
        EvaluationParam evaluationParam = new EvaluationParam();
        evaluationParam.rank = rank;//evaluation rank
        evaluationParam.transcript = currentEnglish; //Text to be evaluated
        evaluationParam.fileName = fileName; //Storage name of audio file
        evaluationParam.filePath = FileUtils.getBasePath(); //Storage path of audio file
        evaluationParam.userId = userInfo == null ? "" : userInfo.id;//Id of the current user
        // Any type outside 0 to 3 leaves apiName unset, which startRecordClio rejects.
        if (type == 0) {
            evaluationParam.apiName = "pred.score";
        }else if (type == 1) {
            evaluationParam.apiName = "sent.score";
        }else if (type == 2) {
            evaluationParam.apiName = "word.pron";
        }else if (type == 3) {
            evaluationParam.apiName = "sent.choice";
        }
        return evaluationParam;
    }

    /**
     * Stop recording
     *
     * @param target
     * @param callbackContext
     */
    private void stopRecordClio(String target, CallbackContext callbackContext) {
        LogUtils.debug(TAG, "  stopRecordClio  ");
        // Stored so the evaluate callback can answer this call when evaluation ends; this method
        // sends nothing to it directly.
        this.currentStopCallback = callbackContext;
        EvaluationEngine evaluationEngine = EvaluationEngine.getInstance();
        evaluationEngine.pause(null);
        // Posts {"id": currentId, "msgType": 1, "value": 4} under "status" on the message channel.
        sendStatusChange(RECORD_STATE, null, RECORD_STATE_STOPPED);
    }

    /***
     * return stop result and evaluate error to web
     * @param fileName
     * @param callbackContext
     */
    private void stopRecordClioCallbackWeb(String fileName, CallbackContext callbackContext, EvaluationError evaluationError) {
        LogUtils.debug(TAG, "  stopRecordClioCallbackWeb : ");
        // No "stop" call has happened yet, so there is no one to answer.
        if (callbackContext == null) {
            return;
        }
        JSONObject jsonObject;
        try {
            if (evaluationError != null) {
                // Rethrows the engine error as JSONException so the catch below sends it as
                // STOP_RECORD_EXCEPTION carrying the engine's message.
                throw new JSONException(evaluationError.message);
            }
            if (TextUtils.isEmpty(fileName)) {
                return;
            }
            jsonObject = new JSONObject();
            jsonObject.put(CLIO_FILE_NAME, fileName);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObject));
        } catch (JSONException e) {
            // Uses its own error object and Gson, leaving the shared errorMessage to the caller,
            // which fills it right after this returns.
            PluginErrorMessage pluginErrorMessage = new PluginErrorMessage();
            pluginErrorMessage.code = STOP_RECORD_EXCEPTION;
            pluginErrorMessage.msg = e.getMessage();
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, new Gson().toJson(pluginErrorMessage), true));
        }
    }

    /**
     * Starts recording if permissions are granted, otherwise prompts for the missing permission
     *
     * @param callbackContext
     */
    private void promptForRecord(CallbackContext callbackContext) {

        // Both held: start now. Only the microphone held: ask for storage. Otherwise ask for the
        // microphone. Each grant comes back here through onRequestPermissionResult, so two missing
        // permissions are asked for in two rounds.
        if (PermissionHelper.hasPermission(this, permissions[WRITE_EXTERNAL_STORAGE])
                &&  PermissionHelper.hasPermission(this, permissions[RECORD_AUDIO]) ){
            // currentTarget was set by the "start" action just before this call.
            startRecordClio(currentTarget, callbackContext);
        } else if (PermissionHelper.hasPermission(this, permissions[RECORD_AUDIO])) {
            getWritePermission(pendingRequests.createRequest(null, null, callbackContext));
        } else {
            getMicPermission(pendingRequests.createRequest(null, null, callbackContext));
        }

    }

    protected void getMicPermission(int requestCode) {
        PermissionHelper.requestPermission(this,  requestCode, permissions[RECORD_AUDIO]);
    }

    protected void getWritePermission(int requestCode) {
        PermissionHelper.requestPermission(this,  requestCode, permissions[WRITE_EXTERNAL_STORAGE]);

    }

    /**
     * Executes the request.
     * <p>
     * This method is called from the WebView thread. To do a non-trivial amount of work, use:
     * cordova.getThreadPool().execute(runnable);
     * <p>
     * To run on the UI thread, use:
     * cordova.getActivity().runOnUiThread(runnable);
     *
     * @param action          The action to execute.
     * @param args            The exec() arguments in JSON form.
     * @param callbackContext The callback context used when calling back into JavaScript.
     * @return Whether the action was valid.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        LogUtils.info(TAG, " clio action : " + action + "  args length : " + args.length() + " call back id : " + callbackContext.getCallbackId());
        // Created lazily here; onRequestPermissionResult relies on them, and it is reached only
        // after a "start" has passed through here.
        if (errorMessage == null) {
            errorMessage = new PluginErrorMessage();
        }
        if (mGson == null) {
            mGson = new Gson();
        }
        if (action.equals("start")) {
            EvaluationEngine evaluationEngine = EvaluationEngine.getInstance();
            // The engine is initialized in initialize only when the host activity is an
            // EmbeddedWebViewActivity.
            if (evaluationEngine == null) {
                errorMessage.code = ENGINE_INIT_FAIL;
                errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_clio_error_engine_init_fail);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mGson.toJson(errorMessage), true));
                return true;
            }
            // Args are [text, rank, type]; a missing or mistyped entry throws JSONException out of
            // execute.
            String textToEvaluate = args.getString(0);
            int rank = args.getInt(1);
            int type = args.getInt(2);
            if (TextUtils.isEmpty(textToEvaluate)) {
                errorMessage.code = PATH_OR_ENGLISH_EMPTY;
                errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_clio_error_text_empty);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mGson.toJson(errorMessage), true));
                return true;
            }
            this.currentEnglish = textToEvaluate;
            this.rank = rank;
            this.type = type ;
            // Named after the current time in milliseconds, for example 1234567890123.wav; later
            // "stop" and "cancel" calls refer to it.
            this.currentTarget = System.currentTimeMillis() + CLIO_AUDIO_SUFFIX_WAV;
            EventTracker.onResume(cordova.getActivity());
            promptForRecord(callbackContext);
            return true;
        } else if (action.equals("stop")) {
            stopRecordClio(this.currentTarget, callbackContext);
            return true;
        } else if (action.equals("cancel")) {
            cancelRecodeClio(this.currentTarget, callbackContext);
            return true;
        } else if (action.equals("messageChannel")) {
            messageChannel = callbackContext;
            return true;
        } else if (action.equals("create")) {
            this.currentId = args.getString(0);
            return true;
        }
        // Unknown actions return false, which Cordova reports to JavaScript as an invalid action.
        return false;
    }


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Created before any execute call can need it for permission requests.
        pendingRequests = new PendingRequests();
        // Check if the activity is an instance of EmbeddedWebViewActivity
        if (mEmbWebActivity == null && cordova.getActivity() instanceof EmbeddedWebViewActivity) {
            mEmbWebActivity = (EmbeddedWebViewActivity) cordova.getActivity();
            LogUtils.info(TAG, " clio engine init " + Thread.currentThread().getName());
            EvaluationEngine.init(mEmbWebActivity.getApplication(), new EvaluationConfig.Builder()
                    .setTestMode(false)
                    .setApplicationId(CLIO_APP_KEY)
                    .setSecretKey(CLIO_APP_SECRET)
                    .build());
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any running evaluation; onReset calls this too, so a page reset also cancels.
        EvaluationEngine evaluationEngine = EvaluationEngine.getInstance();
        if (evaluationEngine != null) {
            evaluationEngine.cancel();
        }
    }

    @Override
    public void onReset() {
        onDestroy();
    }

    @Override
    public Boolean shouldAllowRequest(String url) {
        // null gives no opinion, leaving the decision to other plugins or Cordova's default
        // policy.
        return null;
    }

    @Override
    public Boolean shouldAllowNavigation(String url) {
        return null;
    }

    /**
     * Called by the system when the user grants permissions
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Removing the entry means each request code is answered once; request is null if the code
        // is unknown.
        PendingRequests.Request request = pendingRequests.getAndRemove(requestCode);
        // Any single denial aborts the start; for example, results [GRANTED, DENIED] send error
        // code 2 to the start callback.
        for (int r : grantResults) {
            // Any denied permission -> abort with error result
            if (r == PackageManager.PERMISSION_DENIED) {
                LogUtils.info(TAG, "  Permission decline " + r);
                errorMessage.code = PERMISSION_DENIED_ERROR;
                errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_error_permission_decline);
                if (request != null) {
                    request.getCallbackContext().sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mGson.toJson(errorMessage), true));
                }
                return;
            }
        }
        // All permissions are granted -> check again and start recording
        promptForRecord(request == null ? null : request.getCallbackContext());
    }

    /***
     * create status change message
     * @param msgType
     * @param code
     * @param value
     */
    private void sendStatusChange(int msgType, Integer code, Integer value) {
        // code and value are exclusive: a code is sent as {"code": n} and a value as a plain int.
        if (code != null && value != null) {
            throw new IllegalArgumentException("Only one of additionalCode or value can be specified, not both");
        }
        JSONObject status = new JSONObject();
        try {
            status.put("id", currentId);
            status.put("msgType", msgType);
            if (code != null) {
                JSONObject valueJSON = new JSONObject();
                valueJSON.put("code", code.intValue());
                status.put("value", valueJSON);
            } else if (value != null) {
                status.put("value", value.intValue());
            }
        } catch (JSONException e) {
            LOG.e(TAG, "Failed to create status details", e);
        }

        sendEventMessage("status", status);
    }

    /***
     * create event message
     * @param action
     * @param obj
     */
    private void sendEventMessage(String action, JSONObject obj) {
        // The payload goes under the action's own name, e.g. {"action": "status", "status":
        // {...}}.
        JSONObject message = new JSONObject();
        try {
            message.put("action", action);
            if (obj != null) {
                message.put(action, obj);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "Failed to create event message", e);
        }

        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, message);
        // keep-callback lets the same channel receive later events; with no channel registered,
        // the message is dropped.
        pluginResult.setKeepCallback(true);
        if (messageChannel != null) {
            messageChannel.sendPluginResult(pluginResult);
        }
    }

    private void showProgressDialogOnUI() {
        // Does nothing outside EmbeddedWebViewActivity; otherwise the activity's dialog call runs
        // on the UI thread.
        if (mEmbWebActivity != null) {
            mEmbWebActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEmbWebActivity.showProgressDialog();
                }
            });
        }
    }

    private void disMissProgressDialigOnUI() {
        if (mEmbWebActivity != null) {
            mEmbWebActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEmbWebActivity.dismissLoadingDialog();
                }
            });
        }
    }
}
