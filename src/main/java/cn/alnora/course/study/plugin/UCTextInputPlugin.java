/*
 * Connects the web page to a native text field hosted by the embedded web view activity, so the
 * page can start, fill and end text entry. initialize must run first, because it caches the
 * activity's container layout and its EditText, which every action then uses. "startInput" sizes
 * the field, installs a listener on the container and opens the keyboard. That listener reports
 * focus, typing, cancel and confirm back through the startInput callback, which stays open for
 * later events. "endInput" and "setText" queue their view work on the main thread and answer at
 * once with an empty OK.
 */
package cn.alnora.course.study.plugin;

import android.app.ProgressDialog;
import android.text.Editable;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity;
import cn.alnora.course.study.mvvm.view.weight.SoftRelativeLayout;
import cn.alnora.course.study.plugin.other.PluginErrorMessage;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UCTextInputPlugin extends CordovaPlugin {

  private static final String LOG_TAG = UCTextInputPlugin.class.getSimpleName();
  private static final int ERROR_INIT_FAILE = -1;
  /**
   * Event codes sent as "type" in each status message: focus, typed text, cancel and confirm each
   * have their own code.
   */
  private static final int EDIT_TEXT_TYPE_FOCUS = 0;
  private static final int EDIT_TEXT_TYPE_CHANGE = 1;
  private static final int EDIT_TEXT_TYPE_INPUT = 2;
  private static final int EDIT_TEXT_TYPE_BLUR = 3;
  private static final int EDIT_TEXT_TYPE_COMPLETE = 4;
  /**
   * Line mode (index 3) and content kind (index 1) codes read from the startInput arguments.
   */
  private static final int EDIT_TEXT_LINE_SINGE = 1;//单行
  private static final int EDIT_TEXT_LINE_MULTI = 2;//多行
  private static final int EDIT_TEXT_INPUT_TYPE_ALL = 0;//所有内容
  private static final int EDIT_TEXT_INPUT_TYPE_NUMBER = 1;//数字


  private ProgressDialog progressDialog;
  /**
   * 结果回调
   */
  private CallbackContext currentCallbackContext;
  /**
   * 异常消息
   */
  private PluginErrorMessage errorMessage;
  /**
   * 当前activity
   */
  private EmbeddedWebViewActivity mEmbWebActivity;
  private SoftRelativeLayout softReleativeLayout;
  /**
   * Cached once in initialize and shared by startInput, which resizes it, and setText, which fills
   * it.
   */
  private EditText etInput;

  /**
   * 结果返回
   *
   * @param callbackContext
   * @param type
   * @param value
   */
  final void sendStatusChange(final CallbackContext callbackContext, final int type, final String value) {
    // Builds {"type": code, "text": value}, leaving "text" out when value is null, as for focus
    // events. For example, confirming "abc" sends {"type":4,"text":"abc"}. With a null callback
    // the JSON is built but nothing is sent.
    try {
      JSONObject status = new JSONObject();
      status.put("type", type);
      if (value != null) {
        status.put("text", value);
      }
      if (callbackContext == null) {
        return;
      }
      PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, status);
      // Keeping the callback lets one startInput call receive many events instead of a single
      // result.
      pluginResult.setKeepCallback(true);
      callbackContext.sendPluginResult(pluginResult);
    } catch (JSONException e) {
      LOG.e(LOG_TAG, "Failed to create status details", e);
    }
  }

  private void showProgressDialogOnUI() {
    // Does nothing when initialize found no EmbeddedWebViewActivity.
    if (mEmbWebActivity != null) {
      mEmbWebActivity.runOnUiThread(() -> mEmbWebActivity.showProgressDialog());
    }
  }

  private void disMissProgressDialogOnUI() {
    if (mEmbWebActivity != null) {
      mEmbWebActivity.runOnUiThread(() -> {
        // The dismissal runs later on the UI thread, so the activity is checked again at that
        // moment.
        if (!mEmbWebActivity.isFinishing() && !mEmbWebActivity.isDestroyed()) {
          mEmbWebActivity.dismissLoadingDialog();
        }
      });
    }
  }


  @Override
  public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
      throws JSONException {

    LogUtils.debugWithTag(LOG_TAG, " input text action: " + action + "  args length: " + args.length());
    PluginResult.Status status = PluginResult.Status.OK;

    if (action.equals("startInput")) {

      // Missing arguments fall back to "" for strings and 0 for ints, except line mode, which
      // defaults to single line, and the count, which defaults to 100.
      String startText = args.optString(0);
      int inputType = args.optInt(1);
      String placeholder = args.optString(2);
      int lineType = args.optInt(3, EDIT_TEXT_LINE_SINGE);
      int maxCount = args.optInt(4, 100);
      String confirmBtnText = args.optString(5);

      // View changes must happen on the main thread, while execute is called off it.
      UiUtils.runOnMainThread(() -> {
        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) etInput.getLayoutParams();
        // Multi-line gets a fixed 100dp height; any other value wraps the content to one line's
        // height.
        if (lineType == EDIT_TEXT_LINE_MULTI) {//多行输入
          layoutParam.height = UiUtils.dpToPx(100);
        } else {//单行输入
          layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        etInput.setLayoutParams(layoutParam);
        // Each startInput replaces the listener, so events go only to the most recent call's
        // callback.
        softReleativeLayout.setOnTextChangedListener(new SoftRelativeLayout.TextChangeListener() {
          @Override
          public void afterTextChanged(Editable str) {
            sendStatusChange(callbackContext, EDIT_TEXT_TYPE_INPUT, str.toString());
          }

          @Override
          public void onFocusChange(boolean gainFocus) {
            if (gainFocus) {
              sendStatusChange(callbackContext, EDIT_TEXT_TYPE_FOCUS, null);
            }
          }

          @Override
          public void cancelText(Editable str) {
            sendStatusChange(callbackContext, EDIT_TEXT_TYPE_BLUR, str.toString());
          }

          @Override
          public void confirmText(Editable str) {
            sendStatusChange(callbackContext, EDIT_TEXT_TYPE_COMPLETE, str.toString());
          }
        });
        // Only EDIT_TEXT_INPUT_TYPE_NUMBER restricts the keyboard to digits. Any other value
        // passes multi-line text, the field's default type.
        softReleativeLayout.setInputState(true, startText, placeholder, inputType == EDIT_TEXT_INPUT_TYPE_NUMBER ? EditorInfo.TYPE_CLASS_NUMBER : EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
      });

      // Sends no immediate result; this callback is answered only by the listener's events.
      return true;
    } else if (action.equals("endInput")) {
      UiUtils.runOnMainThread(() -> softReleativeLayout.setSoftVisible(false));
    } else if (action.equals("setText")) {
      String text = args.optString(0);

      UiUtils.runOnMainThread(() -> etInput.setText(text));
    } else return false;

    // Reached only by endInput and setText; the OK is sent before the queued UI work has run.
    callbackContext.sendPluginResult(new PluginResult(status, ""));
    return true;
  }


  @Override
  public void onDestroy() {

  }

  @Override
  public void onReset() {
    // Resetting does the same as destroying, which does nothing here.
    this.onDestroy();
  }

  @Override
  public Boolean shouldAllowRequest(String url) {
    // Null gives no opinion, leaving the decision to other plugins and Cordova's defaults.
    return null;
  }

  @Override
  public Boolean shouldAllowNavigation(String url) {
    return null;
  }

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    super.initialize(cordova, webView);
    // Caches the views only once, and only when the host activity is an EmbeddedWebViewActivity;
    // otherwise the fields stay null.
    if (mEmbWebActivity == null) {
      if (cordova.getActivity() instanceof EmbeddedWebViewActivity) {
        mEmbWebActivity = (EmbeddedWebViewActivity) cordova.getActivity();
        softReleativeLayout = mEmbWebActivity.getContainer();
        etInput = softReleativeLayout.getEtInput();
      }
    }
  }
}
