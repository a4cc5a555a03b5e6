/*
 * Turns share SDK outcomes into Cordova results for one plugin call. Success, failure and cancel
 * each fill a PluginErrorMessage with code 201, 202 or 203 plus a localized text, then send it as
 * JSON. Success goes out with status OK, while failure and cancel both use status ERROR, so the JS
 * side tells those two apart only by code. onStart sends nothing.
 */
package cn.alnora.course.study.plugin.other;

import com.google.gson.Gson;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.course.study.R;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

public class PluginFooUMShareListener implements UMShareListener {

    private CallbackContext callbackContext;

    public static final int PLUGIN_FOO_SHARE_SUCEESS = 201;

    public static final int PLUGIN_FOO_SHARE_FAIL = 202;

    public static final int PLUGIN_FOO_SHARE_CANCEL = 203;

    /**
     * One payload object is reused by the three reporting callbacks. Each callback overwrites both
     * fields just before its send.
     */
    private final PluginErrorMessage errorMessage;

    public PluginFooUMShareListener(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        errorMessage = new PluginErrorMessage();
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        errorMessage.code = PLUGIN_FOO_SHARE_SUCEESS;
        errorMessage.msg = UiUtils.getStringById(R.string.comm_share_success);
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, new Gson().toJson(errorMessage),true));
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        errorMessage.code = PLUGIN_FOO_SHARE_FAIL;
        errorMessage.msg = UiUtils.getStringById(R.string.comm_share_fail);
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, new Gson().toJson(errorMessage),true));
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        errorMessage.code = PLUGIN_FOO_SHARE_CANCEL;
        errorMessage.msg = UiUtils.getStringById(R.string.comm_share_cancel);
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, new Gson().toJson(errorMessage),true));
    }
}
