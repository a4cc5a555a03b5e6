/*
 * Uploads files for a web page through a view model shared with the host activity and reports the
 * outcome back over Cordova. "uploadFile" stores the file type and callback, shows a loading
 * indicator for "audio" or a cancellable progress dialog for any other type, and then passes the
 * raw args to the view model. initialize observes the view model's upload-result stream on the
 * main thread: progress events move the dialog bar, and success or failure events close the
 * indicator and answer the stored callback. Only the latest callback, file type and dialog are
 * kept, so a new upload replaces those of the previous one.
 */
package cn.alnora.course.study.plugin;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.mvvm.event.StatusEvent;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.UpToken;
import cn.alnora.commonsdk.mvvm.viewmodel.QiNiuViewModel;
import cn.alnora.commonsdk.utils.DialogUtils;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.course.study.R;
import cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity;
import cn.alnora.course.study.plugin.other.PluginErrorMessage;

import com.bytedance.applog.tracker.Tracker;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class UCFileTransferPlugin extends CordovaPlugin {
    private static final String TAG = UCFileTransferPlugin.class.getSimpleName();
    private static final int UP_LOAD_CANCEL = -2;
    private static final int GET_TOKEN_FAIL = -1;
    private static final int FILE_NOT_EXIST = 1;
    private static final int UP_LOAD_FAIL = 2;

    /**
     * Callback of the latest "uploadFile"; results are sent with keep-callback set, so it stays
     * open after success or failure.
     */
    private CallbackContext currentCallbackContext;
    private QiNiuViewModel qiNiuViewModel;
    /**
     * Created on the UI thread for non-audio uploads; null until the first such upload.
     */
    private ProgressDialog progressDialog;
    /**
     * Chooses which indicator is shown and later closed: "audio" uses the activity's loading
     * dialog, and any other value, including empty, uses progressDialog.
     */
    private String fileType;
    private PluginErrorMessage errorMessage;
    private EmbeddedWebViewActivity mEmbWebActivity;
    /**
     * Set when the plugin is destroyed and only read for a log line.
     */
    private boolean isCancel;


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
        LogUtils.info(TAG, " up load action: " + action + "  args length: " + args.length());
        if (errorMessage == null) {
            errorMessage = new PluginErrorMessage();
        }
        if (action.equals("uploadFile")) {
            // optString gives "" when the argument is missing, which takes the non-audio path.
            fileType = args.optString(0);
            this.currentCallbackContext = callbackContext;
            showUploadProgressDialogOnUI(fileType, callbackContext);
            // The view model and mEmbWebActivity are set together in initialize, so outside
            // EmbeddedWebViewActivity neither the dialog nor the upload runs.
            if (qiNiuViewModel != null) {
                // The whole args array is passed on, including the file type at index 0.
                qiNiuViewModel.upload(args);
            }
            return true;
        }
        return false;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        if (mEmbWebActivity == null && cordova.getActivity() instanceof EmbeddedWebViewActivity) {
            mEmbWebActivity = (EmbeddedWebViewActivity) cordova.getActivity();
            // Scoped to the activity, so this plugin shares the view model instance with anything
            // else in that activity that asks for it.
            qiNiuViewModel = new ViewModelProvider(mEmbWebActivity).get(QiNiuViewModel.class);
            // Registered on the main thread, and the observer is tied to the activity's lifecycle.
            UiUtils.runOnMainThread(() -> qiNiuViewModel.getUploadResult().observe(mEmbWebActivity, event -> {
                // Every event except a progress update (type 3) closes the indicator, even when no
                // callback is waiting.
                if (event.type != 3) disUploadMissProgressDialogOnUI(progressDialog, fileType);
                if (currentCallbackContext == null) {
                    return;
                }
                // type 2: success, 1: failure, 3: progress update
                if (event.type == 2 && event.data != null) {
                    UpToken upToken = (UpToken) event.data;
                    currentCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, JsonUtils.toJson(upToken), true));
                } else if (event.type == 1) {
                    errorMessage.code = event.code;
                    errorMessage.msg = cordova.getActivity().getString(R.string.cors_plugin_transfer_error_up_file_fail);
                    currentCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, JsonUtils.toJson(errorMessage), true));
                } else if (event.type == 3) {
                    if (progressDialog != null) {
                        // Progress events carry an Integer in data; updates arriving before the
                        // dialog exists are skipped.
                        progressDialog.setProgress((Integer) event.data);
                    }
                }
            }));
        }
    }

    @Override
    public void onDestroy() {
        // Only sets the flag; the upload itself is not cancelled here.
        isCancel = true;
    }

    @Override
    public void onReset() {
        onDestroy();
    }

    @Override
    public Boolean shouldAllowRequest(String url) {
        return null;
    }

    @Override
    public Boolean shouldAllowNavigation(String url) {
        return null;
    }



    private void showProgressDialogOnUI() {
        if (mEmbWebActivity != null) {
            mEmbWebActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEmbWebActivity.showProgressDialog();
                }
            });
        }
    }

    private void disMissProgressDialogOnUI() {
        if (mEmbWebActivity != null) {
            mEmbWebActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips the dismiss once the activity is finishing or destroyed.
                    if (!mEmbWebActivity.isFinishing() && !mEmbWebActivity.isDestroyed()) {
                        mEmbWebActivity.dismissLoadingDialog();
                    }
                }
            });
        }
    }

    /***
     * Show or dismiss the count bar
     */
    private void showCountProgressDialogOnUI() {
        if (mEmbWebActivity != null) {
            mEmbWebActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEmbWebActivity.acquireSession();
                }
            });
        }
    }
    private void disCountMissProgressDialigOnUI() {
        if (mEmbWebActivity != null) {
            mEmbWebActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mEmbWebActivity.releaseSession();
                }
            });
        }
    }

    /**
     * Show the upload progress dialog
     * @param fileType
     */
    private void showUploadProgressDialogOnUI(String fileType, CallbackContext callbackContext) {

        if ("audio".equals(fileType)) {
            showProgressDialogOnUI();
        } else {
            if (mEmbWebActivity != null) {
                mEmbWebActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is created on the UI thread; its button cancels the upload
                        // through the view model.
                        progressDialog = DialogUtils.createProgressDialog(cordova.getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Tracker.onClick(dialog, which);
                                if (qiNiuViewModel != null) {
                                    qiNiuViewModel.cancelUpload();
                                }
                                LogUtils.info(TAG, " dismiss dialog : " + isCancel);
                            }
                        });
                        progressDialog.show();
                    }
                });
            }
        }
    }

    /**
     * The parameter receives the field's value when the event arrives; a non-audio dialog is
     * dismissed only if it exists and is still showing.
     */
    private void disUploadMissProgressDialogOnUI(ProgressDialog progressDialog, String fileType) {
        if ("audio".equals(fileType)) {
            disMissProgressDialogOnUI();
        } else if (mEmbWebActivity != null && progressDialog != null
                && progressDialog.isShowing()) {
            mEmbWebActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });
        }
    }
}
