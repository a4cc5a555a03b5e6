/*
 * Connects a Cordova web page to the aiengine Engine so that spoken audio can be scored against a
 * reference text. initialize creates the engine asynchronously into mEngine. A "start" call stores
 * the text, rank and question type in fields and names a new WAV file. promptForRecord then asks
 * for the microphone and storage permissions one at a time, and only when both are held does
 * startRecodeChivox build the evaluation JSON from those fields and start recording. The final
 * result goes to the start callback, and the file name goes to whichever callback the latest
 * "stop" supplied; errors travel as Gson-serialized PluginErrorMessage objects.
 */
package cn.alnora.course.study.plugin;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.net.ErrorReporter;
import cn.alnora.commonsdk.net.EventTracker;
import cn.alnora.commonsdk.utils.FileUtils;
import cn.alnora.course.study.R;
import cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity;
import cn.alnora.course.study.plugin.other.PendingRequests;
import cn.alnora.course.study.plugin.other.PluginErrorMessage;
import cn.alnora.course.study.util.ChiVoxHelper;

import com.chivox.aiengine.AudioSrc;
import com.chivox.aiengine.Engine;
import com.chivox.aiengine.EvalResult;
import com.chivox.aiengine.EvalResultListener;
import com.chivox.aiengine.RetValue;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UCChiVoxPlugin extends CordovaPlugin{

    private static final String TAG = "UCChiVoxPlugin";


    /**
     * Credentials that createChiVoxInitParam copies into the engine's init JSON.
     */
    private String appKey = "YOUR_CHIVOX_APP_KEY";

    private String secretKey = "YOUR_CHIVOX_SECRET_KEY";

    /**
     * File name of the current recording, relative to FileUtils.getStoragePath(); start sets it to
     * the current millisecond time plus ".wav", and the stop callback later receives it as
     * "fileName".
     */
    private String currentTarget;

    private String currentId;

    /**
     * Question type from start's third argument; createChiVoxEvaluationParam turns 0, 1, 2, 3 and
     * 6 into a coreType, and any other value makes it return null.
     */
    private int type;

    private String refText = "";

    /**
     * Score rank from start's second argument, copied unchanged into the request's "rank".
     */
    private int rank;

    /**
     * Null until Engine.create reports success, and set back to null on failure, so every path
     * that uses it checks it first.
     */
    private Engine mEngine;

    /**
     * Indexed by RECORD_AUDIO and WRITE_EXTERNAL_STORAGE below, which are array positions here and
     * not permission request codes.
     */
    private static String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    private static final int RECORD_AUDIO = 0;
    private static final int WRITE_EXTERNAL_STORAGE = 1;
    private static final int CHIVOX_ERROR_TIMESTAMP_EXPIRED = 41030;
    private static final String CHIVOX_FILE_NAME = "fileName";

    /**
     * Codes written to PluginErrorMessage.code so the page can tell failures apart.
     */
    private static final int ENGINE_INIT_FAIL = 0;
    private static final int PATH_OR_ENGLISH_EMPTY = 1;
    private static final int PERMISSION_DENIED_ERROR = 2;
    private static final int RECORD_IOEXCEPTION = 3;
    private static final int STOP_RECORD_EXCEPTION = 4;
    private static final int FILE_NOT_EXIST = 5;
    private static final int ENGINE_START_FAIL = 6;
    private static final int JSON_PARSE_ERROR = 7;





    /**
     * Maps each permission request code to the callback that started it, so
     * onRequestPermissionResult can resume or fail the right call.
     */
    private PendingRequests pendingRequests;
    private Gson mGson;
    /**
     * One shared instance whose code and msg are overwritten before each error is sent; execute
     * creates it lazily.
     */
    private PluginErrorMessage errorMessage;


    /**
     * Callback from the most recent stop; listener callbacks read it when they fire, and onDestroy
     * sets it to null.
     */
    private CallbackContext currentStopCallback;
    private CallbackContext messageChannel;

    /**
     * Set only when the host activity is an EmbeddedWebViewActivity; it controls the progress
     * dialogs and whether error reports carry engine text or the page URL.
     */
    private EmbeddedWebViewActivity mEmbWebActivity;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        pendingRequests = new PendingRequests();
        if (mEmbWebActivity == null){
            if(cordova.getActivity() instanceof EmbeddedWebViewActivity){
                mEmbWebActivity =(EmbeddedWebViewActivity) cordova.getActivity();
            }
        }
        // Creation is asynchronous, so a start that arrives before onSuccess has run is answered
        // with ENGINE_INIT_FAIL.
        Engine.create(UiUtils.getAppContext(), createChiVoxInitParam(), new Engine.CreateCallback(){

            @Override
            public void onFail(RetValue ret) {
                LogUtils.debugWithTag(TAG,ret.errId +" : "+ ret.error);
                mEngine = null;
            }

            @Override
            public void onSuccess(Engine e) {
                mEngine =e;
            }
        });


    }

    @Override
    public void onDestroy() {
        // Stops any running session with a null callback, so the file name from that stop is sent
        // nowhere.
        stopRecodeChivox(null);

    }

    @Override
    public void onReset() {
    }

    @Override
    public Boolean shouldAllowRequest(String url) {
        // Returning null gives no opinion, leaving the decision to Cordova's other plugins and
        // defaults.
        return null;
    }

    @Override
    public Boolean shouldAllowNavigation(String url) {
        return null;
    }


    /**
     * Returns true for every action it recognises and false otherwise, so that Cordova reports
     * unknown actions; "messageChannel" and "create" are accepted without sending any result.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        LogUtils.debugWithTag(TAG," chivox action : "+ action + "  args length : "+args.length()+" call back id : "+ callbackContext.getCallbackId()) ;

        if (errorMessage == null) errorMessage = new PluginErrorMessage();
        if (mGson == null) mGson = new Gson();

        if (action.equals("start")) {
            if (mEngine == null) {
                errorMessage.code = ENGINE_INIT_FAIL;
                errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_chivox_error_engine_init_fail);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mGson.toJson(errorMessage),true));
                return true;
            }

            // Arguments are [text, rank, type]; getString and getInt throw JSONException when one
            // is missing, and that exception propagates out of execute.
            String text = args.getString(0);

            int scoretype = args.getInt(1);

            int questionIndex = args.getInt(2);

            if (TextUtils.isEmpty(text)) {
                errorMessage.code = PATH_OR_ENGLISH_EMPTY;
                errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_chivox_error_text_empty);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mGson.toJson(errorMessage),true));
                return true;
            }
            this.refText = text;
            this.rank = scoretype;
            this.type = questionIndex;
            // A new name on each start gives each recording its own file instead of overwriting
            // the previous one.
            currentTarget = System.currentTimeMillis() + ".wav";
            EventTracker.init(cordova.getActivity());
            // The reply to this callback comes later, from the permission flow or from the engine
            // listener.
            promptForRecord(callbackContext);
        } else if (action.equals("stop")) {
            stopRecodeChivox(callbackContext);
        } else if (action.equals("cancel")) {
            cancelRecodeChivox(currentTarget, callbackContext);
        } else if(action.equals("messageChannel")){
            return true;
        } else if (action.equals("create")) {
            return true;
        } else {
            return false;
        }

        return true;
    }

    /**
     * Aborts the engine's current session if one exists.
     */
    private void cancelRecodeChivox(String path, CallbackContext callbackContext) {
        if (mEngine != null) {
            mEngine.cancel();
        }
    }

    protected void getMicPermission(int requestCode) {
        PermissionHelper.requestPermission(this, requestCode, Manifest.permission.RECORD_AUDIO);
    }

    protected void getWritePermission(int requestCode) {
        PermissionHelper.requestPermission(this, requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Requests only one missing permission per pass: storage when the microphone is already
     * granted, otherwise the microphone. Each grant comes back through onRequestPermissionResult,
     * which calls this method again, so a user who lacks both sees the microphone prompt first and
     * then the storage prompt.
     */
    private void promptForRecord(CallbackContext callbackContext) {
        if (PermissionHelper.hasPermission(this, permissions[WRITE_EXTERNAL_STORAGE]) && PermissionHelper.hasPermission(this, permissions[RECORD_AUDIO])) {
            startRecodeChivox(currentTarget, callbackContext);
            return;
        }
        if (PermissionHelper.hasPermission(this, permissions[RECORD_AUDIO])) {
            // The request code returned here is the key that onRequestPermissionResult uses to
            // find this callback again.
            int requestCode = pendingRequests.createRequest(null, null, callbackContext);
            getWritePermission(requestCode);
        } else {
            int requestCode = pendingRequests.createRequest(null, null, callbackContext);
            getMicPermission(requestCode);
        }
    }

    /**
     * Any single denial ends the flow with PERMISSION_DENIED_ERROR sent to the original caller.
     * When everything was granted, it calls promptForRecord again, which either starts recording
     * or asks for the next permission.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        PendingRequests.Request req = pendingRequests.getAndRemove(requestCode);
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                LogUtils.debugWithTag(TAG, "  Permission decline " + r);
                errorMessage.code = PERMISSION_DENIED_ERROR;
                errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_error_permission_decline);
                if (req != null) {
                    req.getCallbackContext().sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mGson.toJson(errorMessage),true));
                }
                return;
            }
        }
        if (req != null) {
            promptForRecord(req.getCallbackContext());

            return;
        }
        promptForRecord(null);
    }

    private void startRecodeChivox(final String path, CallbackContext callbackContext) {
        LogUtils.verboseWithTag(TAG, "  start Record Chivox  ");
        // Plain concatenation with no separator added, so the storage path must already end in one
        // for the file to land inside it.
        String wavePath = FileUtils.getStoragePath() + path;
        LogUtils.verboseWithTag(TAG, "  record wav path " + wavePath);
        JSONObject evaluationParam = createChiVoxEvaluationParam();
        // Null means an unsupported type or a JSON error, and both are reported to the page as
        // PATH_OR_ENGLISH_EMPTY.
        if (evaluationParam == null) {
            errorMessage.code = PATH_OR_ENGLISH_EMPTY;
            errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_chivox_error_text_empty);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mGson.toJson(errorMessage),true));
            return;
        }

        // The engine's own recorder captures the microphone and writes the audio to saveFile.
        AudioSrc.InnerRecorder innerRecorder = new AudioSrc.InnerRecorder();
        innerRecorder.recordParam.saveFile = new File(wavePath);
        RetValue retValue = relStart(innerRecorder, new StringBuilder(), evaluationParam, callbackContext);
        // A non-zero errId means start failed; the page gets ENGINE_START_FAIL, and the engine's
        // error id is reported with the user's ssoId (empty when no user is signed in).
        if (retValue.errId != 0) {
            UserInfo userInfo = UserSession.getUserInfo();
            errorMessage.code = ENGINE_START_FAIL;
            errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_chivox_error_start_engine);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mGson.toJson(errorMessage),true));
            ErrorReporter.reportSpeechError(retValue.errId, userInfo == null ? "" : userInfo.ssoId, mEmbWebActivity != null ? retValue.error :"", 0);

        }
    }


    /**
     * Wraps mEngine.start with a listener that answers the start callback passed in here and the
     * stop callback stored in currentStopCallback at the moment each event fires.
     */
    private RetValue relStart(AudioSrc.InnerRecorder imp, StringBuilder err, JSONObject evaluationParam, final CallbackContext callbackContext) {
        return mEngine.start(UiUtils.getAppContext(), imp, err, evaluationParam, new EvalResultListener() {
            @Override
            public void onVad(String vadJson, EvalResult vadResult) {
                LogUtils.verboseWithTag(TAG, "onVad" + vadResult.text());
            }


            @Override
            public void onSoundIntensity(String vadJson, EvalResult vadResult) {

            }

            @Override
            public void onBinResult(String vadJson, EvalResult vadResult) {

            }

            @Override
            public void onOther(String vadJson, EvalResult vadResult) {

            }

            @Override
            public void onError(String arg0, EvalResult evalResult) {
                if (mEngine != null) {
                    mEngine.cancel();
                }
                stopRecordClioCallbackWeb(currentTarget, currentStopCallback, evalResult.text());
                UserInfo userInfo = UserSession.getUserInfo();
                errorMessage.code = RECORD_IOEXCEPTION;
                errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_chivox_error_evaluate_fail);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mGson.toJson(errorMessage)));
                ErrorReporter.reportSpeechError(3, userInfo == null ? "" : userInfo.ssoId, mEmbWebActivity != null ? evalResult.text() : "", 0);

            }

            @Override
            public void onEvalResult(String arg0, EvalResult result) {
                // Intermediate results are ignored, so only the result flagged as last reaches the
                // page.
                if (!result.isLast()) {
                    return;
                }
                try {
                    String resultText = result.text();
                    LogUtils.verboseWithTag(TAG, " result: " + resultText);
                    // The stop caller gets the file name before the start caller gets the score.
                    stopRecordClioCallbackWeb(currentTarget, currentStopCallback, null);
                    UserInfo userInfo = UserSession.getUserInfo();
                    JSONObject jsonObject = new JSONObject();
                    // The engine output goes in as a string, so the page receives {"result":
                    // "<json text>"} and must parse the inner JSON itself.
                    jsonObject.put("result",resultText);

                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonObject));
                    // A success is reported with code 0, together with the hosting page's URL when
                    // one is available.
                    ErrorReporter.reportSpeechError(0, userInfo == null ? "" : userInfo.ssoId, mEmbWebActivity != null ? mEmbWebActivity.getUrl() : "", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMessage.code = JSON_PARSE_ERROR;
                    errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_chivox_error_json_parse_fail);
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mGson.toJson(errorMessage), true));
                    LogUtils.debugWithTag(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Saves the callback before calling stop so that listener events triggered by stopping can
     * reply to it. When there is no engine it returns without replying at all.
     */
    private void stopRecodeChivox(CallbackContext callbackContext) {
        LogUtils.verboseWithTag(TAG, "  stopRecodeChivox  ");
        if (mEngine == null) {
            return;
        }
        currentStopCallback = callbackContext;
        RetValue stop = mEngine.stop();
        if (stop.errId != 0) {
            if (null != currentStopCallback){
                errorMessage.code = ENGINE_INIT_FAIL;
                errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_chivox_error_engine_init_fail);
                currentStopCallback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, mGson.toJson(errorMessage),true));
            }
        }
    }

    private void showProgressDialogOnUI(){
        if (mEmbWebActivity == null) return;
        // Dialog calls are posted to the UI thread because this method may run on a plugin or
        // engine thread; it does nothing when the host is not an EmbeddedWebViewActivity.
        mEmbWebActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEmbWebActivity.showProgressDialog();
            }
        });
    }

    private void disMissProgressDialigOnUI(){
        if (mEmbWebActivity == null) return;
        mEmbWebActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEmbWebActivity.dismissLoadingDialog();
            }
        });
    }

    /**
     * Sends nothing when callbackContext is null or when fileName is empty. A non-null errMessage
     * becomes an error result with STOP_RECORD_EXCEPTION; otherwise, for example with fileName
     * "123.wav", the caller receives OK with {"fileName":"123.wav"}.
     */
    private void stopRecordClioCallbackWeb(String fileName, CallbackContext callbackContext, String errMessage) {
        LogUtils.verboseWithTag(TAG, "  stopRecordClioCallbackWeb : ");
        if (callbackContext == null) {
            return;
        }
        try {
            // Throwing here sends the engine's error text through the same catch block that
            // reports JSON failures.
            if (errMessage != null) throw new JSONException(errMessage);
            if (TextUtils.isEmpty(fileName)) return;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(CHIVOX_FILE_NAME, fileName);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            callbackContext.sendPluginResult(pluginResult);
        } catch (JSONException ex) {
            PluginErrorMessage mStopReordError = new PluginErrorMessage();
            mStopReordError.code = STOP_RECORD_EXCEPTION;
            mStopReordError.msg = ex.getMessage();
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, new Gson().toJson(mStopReordError), true));
        }
    }


    /**
     * Builds the engine's init JSON from the keys, the contents of the "aiengine.provision" asset,
     * a "prof" log written to Log.txt under the ChiVox root, and cloud mode enabled. On a
     * JSONException it returns the partly filled object instead of null, so Engine.create still
     * runs.
     */
    private JSONObject createChiVoxInitParam() {
        JSONObject coreProvideType = new JSONObject();
        JSONObject cloudEnableJsonObject;
        try {
            String provision = ChiVoxHelper.extractAsset(UiUtils.getAppContext(), "aiengine.provision", false);
            String logFile = ChiVoxHelper.getChivoxRootPath() + "Log.txt";
            coreProvideType.put("appKey", appKey);
            coreProvideType.put("secretKey", secretKey);
            coreProvideType.put("provision", provision);
            //log file configuration
            JSONObject logTxtJsonObject = new JSONObject();
            logTxtJsonObject.put("enable", 1);
            logTxtJsonObject.put("output", logFile);
            coreProvideType.put("prof", logTxtJsonObject);
            cloudEnableJsonObject = new JSONObject();
            cloudEnableJsonObject.put("enable", 1);
            coreProvideType.put("cloud", cloudEnableJsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.debugWithTag(TAG, "init param error : " + e.getMessage());
        }
        return coreProvideType;
    }

    /**
     * Reads the rank, type and refText fields set by start, so it must run after them. It
     * describes 16000 Hz, mono, 2-byte WAV audio with VAD enabled and picks the coreType and
     * refText shape from type.
     */
    private JSONObject createChiVoxEvaluationParam() {
        JSONObject assess = new JSONObject();
        try {

            assess.put("coreProvideType", "cloud");
            assess.put("soundIntensityEnable", 1);

            JSONObject vadObj = new JSONObject();
            vadObj.put("vadEnable", 1);
            vadObj.put("refDuration", 2);
            vadObj.put("speechLowSeek", 20);
            assess.put("vad", vadObj);

            JSONObject appObj = new JSONObject();
            appObj.put("userId", "soe_android");
            assess.put("app", appObj);

            JSONObject audioObj = new JSONObject();
            audioObj.put("audioType", "wav");
            audioObj.put("channel", 1);
            audioObj.put("sampleBytes", 2);
            audioObj.put("sampleRate", 16000);
            assess.put("audio", audioObj);

            JSONObject requestObj = new JSONObject();
            requestObj.put("rank", rank);
            requestObj.put("attachAudioUrl", 1);
            //result
            JSONObject resultObj = new JSONObject();
            resultObj.put("details", new JSONObject());
            requestObj.put("result", resultObj);


            if (type == 0) {
                requestObj.put("coreType", "en.pred.exam");
                requestObj.put("refText", refText);

                JSONObject paramObj = new JSONObject();
                paramObj.put("ext_subitem_rank4", 0);
                requestObj.put("client_params", paramObj);

            } else if (type == 1) {
                requestObj.put("coreType", "en.sent.score");
                requestObj.put("refText", refText);

            } else if (type == 2) {
                requestObj.put("coreType", "en.word.score");
                requestObj.put("refText", refText);

            } else if(type == 6){
                requestObj.put("coreType", "en.prtl.exam");

                // For type 6 the text is wrapped as a one-entry list; "hello" becomes
                // {"lm":[{"text":"hello"}]}.
                JSONObject refTextObjMain = new JSONObject();

                JSONArray lmListB = new JSONArray();
                JSONObject tmpObjB = new JSONObject();
                tmpObjB.put("text",refText);
                lmListB.put(tmpObjB);
                refTextObjMain.put("lm",lmListB);

                requestObj.put("refText",refTextObjMain);
                requestObj.put("precision",1);


            }else if(type == 3){
                requestObj.put("coreType", "en.sent.rec");
                requestObj.put("refText", refText);
            } else {
                // Unsupported types produce no request, and startRecodeChivox turns that null into
                // a PATH_OR_ENGLISH_EMPTY error.
                return null;
            }

            assess.put("request", requestObj);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return assess;
    }


}
