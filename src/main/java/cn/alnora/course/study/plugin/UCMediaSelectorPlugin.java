/*
 * Opens the Boxing picker for one image (with a camera entry) or a video and returns the chosen
 * file's path to the web layer. execute records the call in PendingRequests under a fresh request
 * code and starts the picker for a result. onActivityResult looks up and removes that code, then
 * replies with filePath and mediaType from the first picked item. On Android 10 and above the path
 * is resolved from a MediaStore content Uri built from the media id. initialize must create
 * PendingRequests before any selectMedia call.
 */
package cn.alnora.course.study.plugin;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.utils.FileUriUtils;
import cn.alnora.course.study.R;
import cn.alnora.course.study.plugin.other.PendingRequests;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing_impl.ui.BoxingActivity;

import java.io.File;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UCMediaSelectorPlugin extends CordovaPlugin {

    private static final String TAG = UCMediaSelectorPlugin.class.getSimpleName();

    /**
     * Links request codes to the original args and callback between execute and onActivityResult;
     * created in initialize.
     */
    private PendingRequests pendingRequests;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        LogUtils.debugWithTag(TAG, " select media action : " + action + "  args length : " + args.length());
        // Only selectMedia with type image or video is handled; any other type or action returns
        // false.
        if (action.equals("selectMedia")) {
            String type = args.getString(0);

            if ("image".equals(type)) {

                // MULTI_IMG mode capped at one item, so the picker still returns a list, but with
                // at most one entry.
                BoxingConfig singleImgConfig = new BoxingConfig(BoxingConfig.Mode.MULTI_IMG).withMaxCount(1).needCamera(R.drawable.comm_img_camera);

                // Registers this plugin for the activity result before launching, so Cordova
                // routes onActivityResult here.
                cordova.setActivityResultCallback(this);
                // The request code comes from PendingRequests so the result can be matched back to
                // this callbackContext.
                int requestCode = pendingRequests.createRequest(args, action, callbackContext);
                LogUtils.debugWithTag(TAG, " select Image requestCode : " + requestCode);
                Boxing.of(singleImgConfig).withIntent(cordova.getActivity(), BoxingActivity.class).start(cordova.getActivity(), requestCode);

                return true;
            } else if ("video".equals(type)) {
                BoxingConfig singleVideoConfig = new BoxingConfig(BoxingConfig.Mode.VIDEO);

                cordova.setActivityResultCallback(this);
                int requestCode = pendingRequests.createRequest(args, action, callbackContext);
                LogUtils.debugWithTag(TAG, " select Video requestCode : " + requestCode);
                Boxing.of(singleVideoConfig).withIntent(cordova.getActivity(), BoxingActivity.class).start(cordova.getActivity(), requestCode);
                return true;
            }
        }
        return false;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        pendingRequests = new PendingRequests();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtils.debugWithTag(TAG, " onActivityResult requestCode " + requestCode);
        // The entry is removed before the result is checked, so a request code is looked up once
        // even when the picker is cancelled.
        PendingRequests.Request request = pendingRequests.getAndRemove(requestCode);

        if (request == null) {
            LogUtils.debugWithTag(TAG, "callback for unknown request code");
            return;
        }
        // A cancelled picker or missing intent ends here without a reply to the callback.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return;
        }
        List<BaseMedia> medias = Boxing.getResult(intent);

        if (medias != null && medias.size() > 0) {
            try {
                BaseMedia baseImageMedia = medias.get(0);
                String id = baseImageMedia.getId();
                String path = baseImageMedia.getPath();
                // The media type is read back from the stored args, not from the picker result.
                String type = request.getRawArgs().getString(0);
                //Android 10 及以上通过 MediaStore 的 Uri 获取文件路径
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The collection is chosen by type: video uses the video collection, anything
                    // else the image collection, and the Boxing id is parsed as the row id.
                    Uri contentUri = ContentUris.withAppendedId("video".equals(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.valueOf(id));
                    path = FileUriUtils.getFileFromUri(UiUtils.getAppContext(), contentUri).getAbsolutePath();
                }
                LogUtils.debugWithTag(TAG, "  selector  path  " + path + "  media type " + type);
                File f = new File(path);
                // Files larger than 50 * 1024 * 1024 = 52,428,800 bytes are refused with a toast
                // and no reply; a path that does not exist skips this check and is still returned.
                if ((f.exists()) && (f.length() > 50 * 1024 * 1024)) {
                    UiUtils.showToastOnMainThread("视频大小不能超过50M");
                    return;
                }
                JSONObject response = new JSONObject();
                response.put("filePath", path);
                response.put("mediaType", type);

                // keepCallback stays at its default false, so the callback closes after this
                // single result.
                PluginResult mPlubinResultProcess = new PluginResult(PluginResult.Status.OK, response);
                request.getCallbackContext().sendPluginResult(mPlubinResultProcess);
            } catch (JSONException e) {
                // JSON errors are only printed, and no reply is sent.
                e.printStackTrace();
            }
        }
    }

    @Override
    public Boolean shouldAllowNavigation(String url) {
        // Returning null gives no opinion, so other plugins and the default policy decide.
        return null;
    }

    @Override
    public Boolean shouldAllowRequest(String url) {
        return null;
    }
}
