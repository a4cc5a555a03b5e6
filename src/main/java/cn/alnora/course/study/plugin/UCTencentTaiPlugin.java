/*
 * Connects a Cordova web page to the TAI oral evaluation SDK: it records speech, saves the audio
 * as an mp3 in the app audio directory and returns the evaluation result. A start action stores
 * the text, mode and scoring settings in fields and checks the microphone and storage permissions,
 * asking for one missing permission at a time through PendingRequests. Once both are held it opens
 * the output stream and starts the SDK with a listener. The listener appends each audio chunk to
 * the file, and on the final chunk it answers the saved stop or cancel callback with the file name
 * and the start callback with the result. Stop only saves its callback and error and posts a
 * status event on the messageChannel callback, so the page hears the stop result only when the
 * last chunk arrives. One PluginErrorMessage and one Gson are reused for every error reply.
 */
package cn.alnora.course.study.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.net.ErrorReporter;
import cn.alnora.commonsdk.net.EventTracker;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.FileUtils;
import cn.alnora.course.study.R;
import cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity;
import cn.alnora.course.study.plugin.other.PendingRequests;
import cn.alnora.course.study.plugin.other.PluginErrorMessage;

import com.tencent.taisdk.TAIError;
import com.tencent.taisdk.TAIOralEvaluation;
import com.tencent.taisdk.TAIOralEvaluationCallback;
import com.tencent.taisdk.TAIOralEvaluationData;
import com.tencent.taisdk.TAIOralEvaluationListener;
import com.tencent.taisdk.TAIOralEvaluationParam;
import com.tencent.taisdk.TAIOralEvaluationRet;
import com.tencent.taisdk.TAIRecorderParam;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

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

/**
 * cordova 语音评测插件
 */
public class UCTencentTaiPlugin extends CordovaPlugin {
    private static final String TAG = UCTencentTaiPlugin.class.getSimpleName();
    private static final int ENGINE_INIT_FAIL = 0; //引擎初始化失败
    private static final int PATH_OR_ENGLISH_EMPTY = 1; //传入的评测文件或者英文文本为空
    // 评测结束监听data 字段
    public static final String TENCENT_TAI_RESULT = "result";
    /**
     * Key in the stop reply that holds currentTarget, the bare file name without the directory;
     * the start reply uses TENCENT_TAI_RESULT for the evaluation JSON.
     */
    public static final String TENCENT_TAI_FILE_NAME = "fileName";
    // 录音完成状态
    private final static int RECORD_STATE = 1;
    // 录音状态 - 录音已停止
    private final static int RECORD_STATE_STOPPED = 0x04;

    /**
     * Passed as evalMode when the page's type argument is 3; the other types map to 0, 1 or 2 in
     * createTaiOralEvaluationParam.
     */
    public static final int TENCENT_TAI_EVALUATION_EVAL_MODE_LIMIT_BRANCH = 0x06;

    // permission
    public static int WRITE_EXTERNAL_STORAGE = 1;
    /**
     * RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are indices into permissions, not permission codes:
     * index 0 is the microphone and index 1 is storage.
     */
    public static int RECORD_AUDIO = 0;
    public static String[] permissions = { Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Used when the page passes no fourth argument, or one outside 0 to 4.
     */
    private static final double DEFAULT_SCORE_COEFF = 3.5;// 默认分数系数  0-4

    /**
     * These codes go into errorMessage.code, but start and evaluation failures carry the SDK's own
     * error.code instead, so the page can receive codes from either source.
     */
    public static final int PERMISSION_DENIED_ERROR = 0x02;
    public static final int RECORD_IOEXCEPTION = 0x03;
    public static final int STOP_RECORD_EXCEPTION = 0x04;
    public static final int FILE_NOT_EXIST = 0x05;
    public static final int ENGINE_START_FAIL = 0x06;
    public static final int JSON_PARSE_ERROR = 0x07;

    /**
     * Saved by the stop or cancel SDK callback and used only when the final data chunk arrives,
     * where stopRecordTencentTaiCallbackWeb answers this callback with this error.
     */
    private CallbackContext currentStopCallback;
    private TAIError currentStopTAIError;
    private double scoreCoeff;
    private String oovWords;
    /**
     * Stream of the current session's mp3 file. The listener keeps its own reference and closes it
     * after the final chunk; the next start and onDestroy also close it.
     */
    private FileOutputStream currentRecordMp3Out;

    // 文件名称
    private String currentTarget;

    /**
     * Reference text; it is sent as refText only when oovWords is empty.
     */
    private String currentEnglish = "";

    /**
     * Evaluation type from the page, mapped to the SDK evalMode in createTaiOralEvaluationParam.
     */
    private int type;

    private int rank;

    /**
     * Kept so that sendEventMessage can push repeated status events; each event is sent with
     * keep-callback set, so this callback stays open.
     */
    private CallbackContext messageChannel; // 插件回调接口
    /**
     * Set by the create action and echoed as "id" in every status event.
     */
    private String currentId;

    private TAIRecorderParam recordParam; //腾讯录音参数
    private TAIOralEvaluation oral; // 腾讯录音机

    private PluginErrorMessage errorMessage; //错误信息

    private PendingRequests pendingRequests; //权限请求缓存

    private Gson mGson; //gson 解析类

    /**
     * Set only when the hosting activity is an EmbeddedWebViewActivity. Otherwise progress dialogs
     * are skipped and speech reports carry an empty URL.
     */
    private EmbeddedWebViewActivity mEmbWebActivity; // 内嵌web 页面

    /**
     * Dispatches the page's actions, and returns false for unknown ones so Cordova reports them as
     * not handled. errorMessage and mGson are created lazily here, before any reply can need them.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        LogUtils.debugWithTag(TAG, " tencent tai action : "+ action + "  args length : "+ args.length() + " call back id : "+ callbackContext.getCallbackId());
        if (errorMessage == null) {
            errorMessage = new PluginErrorMessage();
        }
        if (mGson == null) {
            mGson = new Gson();
        }
        if (action.equals("start")) {
            if (oral == null) {
                oral = new TAIOralEvaluation();
            }
            if (oral == null) {
                errorMessage.code = ENGINE_INIT_FAIL;
                errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_tencenttai_error_engine_init_fail);
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, mGson.toJson(errorMessage), true);
                callbackContext.sendPluginResult(result);
                return true;
            }
            // Start expects [text, rank, type] plus an optional score coefficient and open text.
            // For example, ["hello", 0, 1] gives coefficient 3.5 and empty oovWords, and a
            // coefficient of 5 also falls back to 3.5.
            String english = args.getString(0);
            int rank = args.getInt(1);
            int type = args.getInt(2);
            double scoreCoeff = DEFAULT_SCORE_COEFF;
            if (args.length() > 3) {
                 scoreCoeff = args.getDouble(3); // 分数系数
            }
            String oovWords = "";
            if (args.length() > 4) {
                oovWords = args.getString(4);
            }
            // An empty text is rejected before any field changes, so the previous session's
            // settings stay as they were.
            if (TextUtils.isEmpty(english)) {
                errorMessage.code = PATH_OR_ENGLISH_EMPTY;
                errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_tencenttai_error_text_empty);
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, mGson.toJson(errorMessage), true);
                callbackContext.sendPluginResult(result);
                return true;
            }
            this.currentEnglish = english;
            this.rank = rank;
            this.type = type;
            if (scoreCoeff < 0 || scoreCoeff > 4) {
                scoreCoeff = DEFAULT_SCORE_COEFF; //默认填3.5
            }
            this.scoreCoeff = scoreCoeff;
            // The text "null" is treated like an omitted open text, so closed-text mode is
            // selected.
            if ("null".equals(oovWords)) {
                oovWords = "";
            }
            this.oovWords = oovWords;
            // The name is set before the permission flow, so cancel and the stop reply use it even
            // while a permission dialog is open.
            currentTarget = System.currentTimeMillis() + ".mp3"; //使用当前毫秒值作为唯一性文件名
            EventTracker.onStop(cordova.getActivity());
            // Recording starts only through promptForRecord, which may first ask for permissions
            // and resume later from onRequestPermissionResult.
            promptForRecord(callbackContext);
        } else if (action.equals("stop")) {
            // The stop callback is not answered here; it is saved and answered when the SDK
            // delivers its final chunk.
            stopRecordTencentTai(callbackContext);
        } else if (action.equals("cancel")) {
            // Uses the same saved-callback path as stop, but shows no dialog and posts no status
            // event.
            cancelRecodeTencentTai(currentTarget, callbackContext);
        }else if (action.equals("messageChannel")) {
            // Kept open for status events; this action sends no reply of its own.
            this.messageChannel = callbackContext;
        } else if (action.equals("create")) {
            // Only records the id that status events echo back.
            this.currentId = args.getString(0);
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        pendingRequests = new PendingRequests();
        if (mEmbWebActivity == null && cordova.getActivity() instanceof EmbeddedWebViewActivity) {
            mEmbWebActivity = (EmbeddedWebViewActivity) cordova.getActivity();
        }
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.debugWithTag(TAG, " tencent tai engine init ");
            }
        });
    }

    /**
     * Called when the activity is to be shut down.
     */
    @Override
    public void onDestroy() {
        //回收资源
        stopRecordTencentTai(null);
        // Stop runs with a null callback, so at the final chunk stopRecordTencentTaiCallbackWeb
        // only dismisses the dialog; the stream is also closed directly here.
        FileUtils.closeQuietly(currentRecordMp3Out);
    }

    @Override
    public void onReset() {
        // Navigation or page reload runs the same teardown as destroy.
        onDestroy();
    }

    /**
     * Returning null from both hooks leaves navigation and request decisions to other plugins and
     * the default policy.
     */
    @Override
    public Boolean shouldAllowNavigation(String url) {
        return null;
    }

    @Override
    public Boolean shouldAllowRequest(String url) {
        return null;
    }

    /**
     * Asks the SDK to stop and saves the callback and SDK error for the final-chunk handler, then
     * deletes the mp3 at once without waiting for that callback.
     */
    private void cancelRecodeTencentTai(final String fileName, final CallbackContext callbackContext) {
        LogUtils.verboseWithTag(TAG, "  cancelRecodeTencentTai  ");
        if (null != oral) {
            oral.stopRecordAndEvaluation(new TAIOralEvaluationCallback() {
                @Override
                public void onResult(TAIError taiError) {
                    LogUtils.verboseWithTag(TAG, "  cancelRecodeTencentTai code : "+ taiError.code +"  error msg : "+ taiError.desc);
                    currentStopCallback = callbackContext;
                    currentStopTAIError = taiError;
                }
            });
        }
        String filePath = FileUtils.getAudioDir() + fileName;
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Starts recording only when both permissions are held; otherwise it parks the callback in
     * pendingRequests and asks for one missing permission. Example: with neither granted, the
     * microphone is requested first, the result handler calls back here, and storage is requested
     * in a second round.
     */
    private void promptForRecord(CallbackContext callbackContext) {
        if (PermissionHelper.hasPermission(this, permissions[WRITE_EXTERNAL_STORAGE]) && PermissionHelper.hasPermission(this, permissions[RECORD_AUDIO])) {
            startRecordTencentTai(currentTarget, callbackContext);
        } else if (PermissionHelper.hasPermission(this, permissions[RECORD_AUDIO])) {
            int requestCode = pendingRequests.createRequest(null, null, callbackContext);
            getWritePermission(requestCode);
        } else {
            int requestCode = pendingRequests.createRequest(null, null, callbackContext);
            getMicPermission(requestCode);
        }
    }

    protected void getMicPermission(int requestCode)
    {
        PermissionHelper.requestPermission(this, requestCode, permissions[RECORD_AUDIO]);
    }

    protected void getWritePermission(int requestCode)
    {
        PermissionHelper.requestPermission(this, requestCode, permissions[WRITE_EXTERNAL_STORAGE]);
    }

    /**
     * 权限请求结果，任一权限被拒绝则回调错误，否则继续录音流程
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] perms, int[] grantResults) throws JSONException {
        // One denied entry fails the whole request with PERMISSION_DENIED_ERROR. When no stored
        // request matches the code, the denial is only logged.
        PendingRequests.Request request = pendingRequests.getAndRemove(requestCode);
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                LogUtils.debugWithTag(TAG, "  Permission decline " + grantResult);
                errorMessage.code = PERMISSION_DENIED_ERROR;
                errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_error_permission_decline);
                if (request != null) {
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR,
                            mGson.toJson(errorMessage), true);
                    request.getCallbackContext().sendPluginResult(pluginResult);
                }
                return;
            }
        }
        // With all entries granted, this re-enters promptForRecord, which either starts recording
        // or asks for the permission still missing.
        promptForRecord(request == null ? null : request.getCallbackContext());
    }

    /**
     * 开始录音并识别
     *
     * @param fileName
     */
    private void startRecordTencentTai(String fileName, final CallbackContext callbackContext) {
        // Opens a new output stream for the file, binds a new listener to it, applies the cached
        // recorder settings and starts the SDK. The start callback stays open until the final
        // chunk delivers the result.
        LogUtils.verboseWithTag(TAG, "  start Record tencent tai  ");
        String path = FileUtils.getAudioDir();
        String mp3Path = path + fileName;
        LogUtils.verboseWithTag(TAG, "  record tencent tai mp3 path " + mp3Path);

        try {
            // The previous session's stream is closed before it is replaced, so a session that
            // never got a final chunk does not leave its file open.
            if (null != currentRecordMp3Out) {
                FileUtils.closeQuietly(currentRecordMp3Out);
            }
            this.currentRecordMp3Out = new FileOutputStream(mp3Path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The listener keeps the stream passed here and writes every chunk of this session to it.
        oral.setListener(new UCEvaluationListener(this.currentRecordMp3Out) {
            @Override
            protected void onEvaluationData(TAIOralEvaluationData data, TAIOralEvaluationRet ret,
                            TAIError error, FileOutputStream outStream) {
                LogUtils.verboseWithTag(TAG, "  onEvaluationData " + data.length + "  error code : " + error.code + " error msg : " + error.desc);
                writeDataToFile(data, ret, error, outStream);

                // Only the final chunk settles the callbacks: first the saved stop or cancel
                // callback, then this start callback with the evaluation outcome.
                if (data.bEnd) {
                    //语音结束
                    try {
                        JSONObject result = new JSONObject();
                        UserInfo userInfo = UserSession.getUserInfo();
                        String userId = "";
                        if (userInfo != null) {
                            userId = userInfo.ssoId;
                        }
                        // With no saved stop error, one with code STOP_RECORD_EXCEPTION is
                        // created, so the stop reply becomes an error.
                        if (null == currentStopTAIError) {
                            currentStopTAIError = TAIError.error(STOP_RECORD_EXCEPTION, null, null);
                        }
                        // An evaluation error overwrites the code and text of the saved stop
                        // error, so the stop reply fails as well.
                        if (0 != error.code) {
                            currentStopTAIError.code = error.code;
                            currentStopTAIError.desc = cordova.getActivity().getString(R.string.cors_plugin_tencenttai_error_evaluate_fail);
                        }
                        stopRecordTencentTaiCallbackWeb(currentStopCallback, currentStopTAIError);
                        // 评测失败回调
                        if (0 != error.code) {
                            errorMessage.code = error.code;
                            errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_tencenttai_error_evaluate_fail);
                            PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, 
                                    mGson.toJson(errorMessage), true);
                            callbackContext.sendPluginResult(pluginResult);
                            // Both outcomes are reported, success with code 0, together with the
                            // page URL when the host is an EmbeddedWebViewActivity.
                            ErrorReporter.reportSpeechError(error.code, userId, mEmbWebActivity != null ? mEmbWebActivity.getUrl() : "", 1);
                        } else {
                            // The whole SDK result is serialised by Gson into a string under
                            // "result", so the page has to parse that string again.
                            result.put(TENCENT_TAI_RESULT, mGson.toJson(ret));
                            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
                            callbackContext.sendPluginResult(pluginResult);
                            ErrorReporter.reportSpeechError(0, 
                                    userId, mEmbWebActivity != null ? mEmbWebActivity.getUrl() : "", 1);
                        }
                    } catch (JSONException e) {
                        // Only result.put can throw here; the start callback then receives
                        // JSON_PARSE_ERROR.
                        errorMessage.code = JSON_PARSE_ERROR;
                        errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_tencenttai_error_json_parse_fail);
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR,
                                mGson.toJson(errorMessage), true);
                        callbackContext.sendPluginResult(pluginResult);
                        e.printStackTrace();
                        LogUtils.debugWithTag(TAG, e.getMessage());
                    }
                }

            }
        });
        // Recorder settings come from one cached object, while evaluation settings are rebuilt on
        // each start with a new session id.
        oral.setRecorderParam(createTaiRecorderParam());
        oral.startRecordAndEvaluation(createTaiOralEvaluationParam(), new TAIOralEvaluationCallback(){
            @Override
            public void onResult(TAIError result) {
                LogUtils.verboseWithTag(TAG, "  startRecordAndEvaluation code : "+ result.code +"  error msg : "+ result.desc);
                // A null callback, which comes from a permission result with no stored request,
                // makes start failures silent.
                if (callbackContext == null) {
                    return;
                }
                // Only failures are sent here. A successful start sends nothing, which keeps the
                // callback for the final result.
                if (0 != result.code) {
                    errorMessage.code = result.code;
                    errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_tencenttai_error_start_engine);
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, 
                            mGson.toJson(errorMessage), true);
                    callbackContext.sendPluginResult(pluginResult);
                }
            }
        });
    }

    /**
     * 停止语音录制和识别
     */
    private void stopRecordTencentTai(final CallbackContext callbackContext) {
        LogUtils.verboseWithTag(TAG, "  stopRecordTencentTai  ");
        // With no engine created there is nothing to stop, and no dialog is shown.
        if (oral == null) {
            return;
        }
        // The dialog stays up until stopRecordTencentTaiCallbackWeb dismisses it at the final
        // chunk.
        showProgressDialogOnUI();
        oral.stopRecordAndEvaluation(new TAIOralEvaluationCallback() {
            @Override
            public void onResult(TAIError taiError) {
                LogUtils.verboseWithTag(TAG, "  stopRecordTencentTai code : "+ taiError.code +"  error msg : "+ taiError.desc);
                currentStopCallback = callbackContext;
                currentStopTAIError = taiError;
                // Tells the page over messageChannel that the SDK has stopped, for example
                // {"action":"status","status":{"id":currentId,"msgType":1,"value":4}}.
                sendStatusChange(RECORD_STATE, null, RECORD_STATE_STOPPED);
            }
        });
    }
    
    /**
     * 停止文件录制
     * @param callbackContext
     */
    private void stopRecordTencentTaiCallbackWeb(CallbackContext callbackContext, TAIError error) {
        // Every path dismisses the dialog. With a null callback, as from onDestroy, nothing else
        // is sent.
        LogUtils.verboseWithTag(TAG, "  stopRecordTencentTaiCallbackWeb code : " + error.code + "  error msg : " + error.desc);
        if (callbackContext == null) {
            disMissProgressDialigOnUI();
            return;
        }
        try {
            // A nonzero stop code is routed into the catch block on purpose. Every failure then
            // takes the same path, which sends an error.
            if (0 != error.code) {
                throw new JSONException(error.desc);
            }
            JSONObject result = new JSONObject();
            // Replies with the bare file name only; the file lives under FileUtils.getAudioDir().
            result.put(UCTencentTaiPlugin.TENCENT_TAI_FILE_NAME, currentTarget);
            disMissProgressDialigOnUI();
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
        } catch (JSONException e) {
            disMissProgressDialigOnUI();
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * 将字节写入文件中，并释放流
     */
    private void writeDataToFile(TAIOralEvaluationData audioData, TAIOralEvaluationRet ret,
                    TAIError error, FileOutputStream outStream) {
        // A missing stream or missing data skips both writing and closing.
        if (null == outStream || null == audioData) {
            return;
        }
        byte[] buffer = audioData.audio;
        try {
            // Write errors are only printed, and later chunks still try to write.
            outStream.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The stream is closed on the final chunk, which ends this session's file.
        if (audioData.bEnd) {
            FileUtils.closeQuietly(outStream);
        }
    }

    /**
     * 显示 webview 加载动画
     */
    private void showProgressDialogOnUI() {
        // Dialogs appear only inside an EmbeddedWebViewActivity. The call is posted to the main
        // thread because it is reached from Cordova and SDK callbacks rather than from UI code.
        if (mEmbWebActivity != null) {
            mEmbWebActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEmbWebActivity.showProgressDialog();
                }
            });
        }
    }

    /**
     * 关闭 webview 加载动画
     */
    private void disMissProgressDialigOnUI() {
        // Same main-thread posting as showProgressDialogOnUI; without an EmbeddedWebViewActivity
        // it does nothing.
        if (mEmbWebActivity != null) {
            mEmbWebActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEmbWebActivity.dismissLoadingDialog();
                }
            });
        }
    }

    /**
     *  创建腾讯语音录音的参数
     * @return
     */
    private TAIRecorderParam createTaiRecorderParam() {
        // Built on first use and reused by every later start.
        if (recordParam == null) {
            recordParam = new TAIRecorderParam();
            recordParam.fragSize = 1024;
            recordParam.fragEnable = true;
            recordParam.vadEnable = true;
            recordParam.vadInterval = 4000;
        }
        return recordParam;
    }

    /**
     *  腾讯语音评测的参数
     * @return
     */
    private TAIOralEvaluationParam createTaiOralEvaluationParam() {
        TAIOralEvaluationParam oralParams = new TAIOralEvaluationParam();
        oralParams.context = AppContextHolder.getContext();
        oralParams.appId = "YOUR_TAI_APP_ID";
        oralParams.secretId = "YOUR_TAI_SECRET_ID";
        oralParams.secretKey = "YOUR_TAI_SECRET_KEY";
        // A new random session id is made on each start.
        oralParams.sessionId = UUID.randomUUID().toString();
        oralParams.token = "";

        int evalMode;
        // type maps to evalMode as 0→2, 1→1, 2→0, 3→TENCENT_TAI_EVALUATION_EVAL_MODE_LIMIT_BRANCH,
        // and any other value→1.
        switch (type) {
            case 0:
                evalMode = 2;
                break;
            case 1:
                evalMode = 1;
                break;
            case 2:
                evalMode = 0;
                break;
            case 3://限制分支响应
                evalMode = TENCENT_TAI_EVALUATION_EVAL_MODE_LIMIT_BRANCH;
                break;
            default:
                evalMode = 1;
                break;
        }
        oralParams.workMode = 0;
        oralParams.evalMode = evalMode;
        oralParams.storageMode = 1;
        oralParams.fileType = 3;
        // In the lines below, a non-empty oovWords such as "a b" gives textMode 1 and refText "a
        // b"; an empty oovWords gives textMode 0 and refText currentEnglish.
        oralParams.serverType = 0;
        //textMode:1是开放文本、0是封闭文本
        oralParams.textMode = !TextUtils.isEmpty(oovWords) ? 1 : 0;
        //分数系数:0-4,浮点数点
        oralParams.scoreCoeff = scoreCoeff;
        //英文文本
        oralParams.refText = TextUtils.isEmpty(oovWords) ? currentEnglish : oovWords; //有开放文本，使用开放文本，没有使用封闭文本
        // workMode is set to 0 above, so the first branch is taken: a timeout of 5 and 5 retries.
        if (oralParams.workMode == 0) {
            oralParams.timeout = 5;
            oralParams.retryTimes = 5;
        } else {
            oralParams.timeout = 30;
            oralParams.retryTimes = 0;
        }
        return oralParams;
    }

    /**
     * 直接发送原始的事件消息
     *
     * @param action
     * @param obj
     */
    private void sendEventMessage(String action, JSONObject obj) {
        // Wraps obj under a key equal to action, so "status" gives
        // {"action":"status","status":{...}}. Keep-callback is set so the channel can carry later
        // events, and the event is dropped when no channel is registered.
        JSONObject messageObj = new JSONObject();
        try {
            messageObj.put("action", action);
            if (obj != null) {
                messageObj.put(action, obj);
            }
        } catch (JSONException e) {
            LOG.e(TAG, "Failed to create event message", e);
        }

        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, messageObj);
        pluginResult.setKeepCallback(true);
        if (messageChannel != null) {
            messageChannel.sendPluginResult(pluginResult);
        }
    }

    /**
     * 发送录音机状态改变事件
     * Either code or value can be specified, but not both.
     *
     * @param msgType
     *          the message type
     * @param code
     *          error code, or null if not an error
     * @param value
     *          the value for the status update, or null if not applicable
     */
    private void sendStatusChange(int msgType, Integer code, Integer value) {
        // Passing both code and value throws; passing neither sends only id and msgType.
        if (code != null && value != null) {
            throw new IllegalArgumentException("Only one of additionalCode or value can be specified, not both");
        }

        JSONObject statusDetails = new JSONObject();
        try {
            statusDetails.put("id", currentId);
            statusDetails.put("msgType", msgType);
            // An error code is nested as {"code":n}, while a plain value is stored directly as a
            // number.
            if (code != null) {
                JSONObject value2 = new JSONObject();
                value2.put("code", code.intValue());
                statusDetails.put("value", value2);
            } else if (value != null) {
                statusDetails.put("value", value.intValue());
            }
        } catch (JSONException e) {
            LOG.e(TAG, "Failed to create status details", e);
        }

        this.sendEventMessage("status", statusDetails);
    }

    /**
     * 录音回调监听类
     */
    public abstract class UCEvaluationListener implements TAIOralEvaluationListener {
        /**
         * Fixed for each listener instance; every start creates a new listener with that session's
         * stream.
         */
        private FileOutputStream outStream;

        public UCEvaluationListener(FileOutputStream outStream) {
            this.outStream = outStream;
        }

        @Override
        public void onEvaluationData(TAIOralEvaluationData audioData, TAIOralEvaluationRet ret,
                        TAIError error) {
            // Forwards the SDK's three-argument callback to the abstract four-argument one, adding
            // the stored stream.
            onEvaluationData(audioData, ret, error, outStream);
        }

        /**
         * Volume and end-of-speech events are ignored; the end of a session is detected from
         * data.bEnd instead.
         */
        @Override
        public void onVolumeChanged(int volume) {
            // 录音音量大小反馈函数
        }

        @Override
        public void onEndOfSpeech() {
            // 语音检测点停止录音时回调
        }

        /**
         * Implemented inline in startRecordTencentTai, which writes the chunk and settles the
         * callbacks on the final one.
         */
        protected abstract void onEvaluationData(TAIOralEvaluationData audioData, TAIOralEvaluationRet ret,
                        TAIError error, FileOutputStream outStream);
    }
}
