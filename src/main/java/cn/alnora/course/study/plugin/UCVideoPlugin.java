/*
 * Lets the web page drive a native video player shown in the embedded web view activity. The page
 * first calls "messageChannel" to leave a callback open, and every status or error report then
 * travels through it as {"action":"status","status":{"id","msgType","value"}}. "create" fetches
 * the player and title bar from the activity and must come before any other action except
 * messageChannel. "prepare" sets up the source and attaches VideoListener, which forwards player
 * state and errors through the same channel. Every player or view call is posted to the main
 * thread, and most actions reply with an empty OK before that work runs.
 */
package cn.alnora.course.study.plugin;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import cn.jzvd.Jzvd;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.basicres.view.CommonTitleBar;
import cn.alnora.commonsdk.log.LogClient;
import cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity;
import cn.alnora.course.study.plugin.other.PluginErrorMessage;
import cn.alnora.media.ExoMediaPlayer;
import cn.alnora.media.JZCustomStd;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.c0;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UCVideoPlugin extends CordovaPlugin {

  private static final String LOG_TAG = UCVideoPlugin.class.getSimpleName();
  /**
   * Error codes go out as a status whose msgType is ERROR_TYPE and whose value is the code as a
   * string.
   */
  private static final int ERROR_INIT_FAILE = -1;
  private static final int ERROR_ARGS = 1;
  private static final int ERROR_TYPE = 9;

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
  /**
   * 视频播放包装类
   */
  private volatile JZCustomStd videoExo;
  private String fileType;
  /**
   * js事件通道
   */
  private CallbackContext messageChannel;
  /**
   * 当前视频的id
   */
  private String id;
  /**
   * 是否删除视频播放视图
   */
  private boolean isCancel;
  /**
   * 视频标题栏
   */
  private CommonTitleBar commTitleBar;
  private String videoUrl;

  /**
   * 事件消息
   *
   * @param action
   * @param fields
   */
  private void sendEventMessage(String action, JSONObject fields) {
    // Nests the fields under a key equal to the action name. For example, "status" gives
    // {"action":"status","status":{...}}. If building the JSON fails, whatever was built is still
    // sent. With no channel registered, the message is dropped.
    JSONObject statusChange = new JSONObject();
    try {
      statusChange.put("action", action);
      if (fields != null) {
        statusChange.put(action, fields);
      }
    } catch (JSONException e) {
      LOG.e(LOG_TAG, "Failed to create event message", e);
    }
    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, statusChange);
    pluginResult.setKeepCallback(true);
    if (messageChannel != null) {
      messageChannel.sendPluginResult(pluginResult);
    }

  }


  /**
   * 状态消息
   *
   * @param type
   * @param value
   */
  private void sendStatusChange(final int type, final String value) {
    try {
      JSONObject status = new JSONObject();
      // Before create, id is null, and org.json's put with null leaves the key out. For example,
      // sendStatusChange(9, "-1") then yields {"msgType":9,"value":"-1"}.
      status.put("id", id);
      status.put("msgType", type);

      if (value != null)
        status.put("value", value);

      sendEventMessage("status", status);

    } catch (JSONException e) {
      LOG.e(LOG_TAG, "Failed to create status details", e);
    }
  }

  private void showProgressDialogOnUI() {
    if (mEmbWebActivity != null) {
      mEmbWebActivity.runOnUiThread(() -> mEmbWebActivity.showProgressDialog());
    }
  }

  private void disMissProgressDialogOnUI() {
    if (mEmbWebActivity != null) {
      mEmbWebActivity.runOnUiThread(() -> {
        if(!mEmbWebActivity.isFinishing() && !mEmbWebActivity.isDestroyed()){
          mEmbWebActivity.dismissLoadingDialog();
        }
      });
    }
  }

  /**
   * 隐藏播放视图
   */
  private void hideVideoPlay() {
    // Brings back the title bar with only its left button and hides the player with INVISIBLE,
    // which keeps its layout space. Must run on the main thread.
    commTitleBar.setLeftVisible(true);
    commTitleBar.setRightVisible(false);
    commTitleBar.setVisibility(View.VISIBLE);
    commTitleBar.setDividerVisible(false);
    videoExo.setVisibility(View.INVISIBLE);
  }

  /**
   * 显示播放视图
   */
  private void showVideoPlay() {
    // On API 28 and up, the window may draw into short-edge display cutouts while the player
    // shows.
    commTitleBar.setLeftVisible(false);
    commTitleBar.setVisibility(View.GONE);
    videoExo.setVisibility(View.VISIBLE);
    if (Build.VERSION.SDK_INT >= 28) {
      WindowManager.LayoutParams lp = mEmbWebActivity.getWindow().getAttributes();
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      mEmbWebActivity.getWindow().setAttributes(lp);
    }
  }


  @Override
  public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
      throws JSONException {

    LogUtils.debugWithTag(LOG_TAG, " video action: " + action + "  args length: " + args.length());
    if (errorMessage == null) {
      errorMessage = new PluginErrorMessage();
    }
    // Without a player, any action other than create or messageChannel reports error -1 over the
    // channel and returns true, so that call's own callback never gets a result.
    if (!action.equals("create") && !action.equals("messageChannel") && videoExo == null) {
      sendStatusChange(ERROR_TYPE, String.valueOf(ERROR_INIT_FAILE));
      return true;
    }
    PluginResult.Status status = PluginResult.Status.OK;
    if (action.equals("create")) {

      id = args.optString(0);
      videoExo = mEmbWebActivity.getVideoPlayer();
      commTitleBar = mEmbWebActivity.getTitleBar();
      UiUtils.runOnMainThread(() -> showVideoPlay());
    } else if (action.equals("prepare")) {
      videoUrl = args.optString(0);
      String title = args.optString(1);
      final String cover = args.optString(2);
      final String subtitle = args.optString(3);
      // optLong and optInt give 0 when an argument is missing.
      final long startTime = args.optLong(4);
      final long endTime = args.optLong(5);
      final int portrait = args.optInt(6);
      final int autoPlay = args.optInt(7);

      LogUtils.debugWithTag(LOG_TAG, " video url: " + videoUrl);

      // An empty or missing url reports error 1 and skips all setup.
      if (TextUtils.isEmpty(videoUrl)) {
        // 视频地址为空
        sendStatusChange(ERROR_TYPE, String.valueOf(ERROR_ARGS));
        return true;
      } else {

        // The subtitle, times and orientation are set before setUp, and the listener is attached
        // after it. An autoPlay of 0, also the value when the argument is missing, starts playback
        // at once.
        UiUtils.runOnMainThread(() -> {
          videoExo.setSubtitleUrl(subtitle);
          videoExo.setVideoSize(startTime);
          videoExo.setInterval(endTime);
          videoExo.setPortraitMode(portrait == 1);//竖屏
          videoExo.setUp(videoUrl, title, Jzvd.SCREEN_NORMAL, ExoMediaPlayer.class);
          videoExo.setVideoEventListener(new VideoListener());
          if (autoPlay == 0) {
            videoExo.startVideoFromH5();
          }
        });
        if (!TextUtils.isEmpty(cover)) {
          UiUtils.runOnMainThread(() -> {
            Glide.with(mEmbWebActivity).load(cover)
                .into(videoExo.thumbImageView);

          });
        } else {
          // 未提供封面时取视频第1秒的画面作为封面
          cordova.getThreadPool().execute(() -> {
            try {
              MediaMetadataRetriever mmr = new MediaMetadataRetriever();
              mmr.setDataSource(videoUrl, new HashMap());
              Bitmap bitmap = mmr.getFrameAtTime(1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
              LogUtils.debugWithTag(LOG_TAG, " bitmap : " + bitmap);
              // The bitmap is handed back to the main thread because the thumbnail is a view.
              UiUtils.runOnMainThread(() ->
                  videoExo.thumbImageView.setImageBitmap(bitmap));
              mmr.release();
            } catch (Exception e) {
              e.printStackTrace();
            }
          });
        }
      }


    } else if (action.equals("play")) {
      UiUtils.runOnMainThread(() -> videoExo.startVideoFromH5());

    } else if (action.equals("pause")) {
      UiUtils.runOnMainThread(() -> videoExo.pauseVideoFromH5());

    } else if (action.equals("seekTo")) {
      // Position in milliseconds; defaults to 0 when missing.
      int msec = args.optInt(0, 0);

      UiUtils.runOnMainThread(() -> videoExo.seekTo(msec));
    } else if (action.equals("setSpeed")) {
      // Defaults to normal speed 1.0 when missing.
      double speed = args.optDouble(0, 1.0);
      UiUtils.runOnMainThread(() -> videoExo.onSpeedChanged((float) speed));

    } else if (action.equals("setVolume")) {
      float leftVolumn = (float) args.optDouble(0);
      float rightVolumn = (float) args.optDouble(0);
      UiUtils.runOnMainThread(
          () -> {
            if (videoExo.g == null)
              return;
            videoExo.g.a(leftVolumn, rightVolumn);
          });
    } else if (action.equals("release")) {//销毁
      UiUtils.runOnMainThread(() -> Jzvd.L());
    } else if (action.equals("hide")) {//隐藏播放视图
      UiUtils.runOnMainThread(() -> hideVideoPlay());
    } else if (action.equals("show")) {
      UiUtils.runOnMainThread(() -> showVideoPlay());
    } else if (action.equals("messageChannel")) {//js 通信通道
      // Returns without sending a result so that this callback stays open for sendEventMessage.
      this.messageChannel = callbackContext;
      return true;
    } else return false;

    // The OK only means the action was queued, not that the player has finished it.
    callbackContext.sendPluginResult(new PluginResult(status, ""));
    return true;
  }

  @Override
  public void onDestroy() {
    Jzvd.L();
    // onReset shares this path.
    isCancel = true;
  }

  @Override
  public void onReset() {
    this.onDestroy();
  }

  @Override
  public Boolean shouldAllowRequest(String url) {
    return null;
  }

  @Override
  public Boolean shouldAllowNavigation(String url) {
    return null;
  }

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    super.initialize(cordova, webView);
    // Only the activity is cached here; the player and title bar are fetched later by create.
    if (mEmbWebActivity == null) {
      if (cordova.getActivity() instanceof EmbeddedWebViewActivity) {
        mEmbWebActivity = (EmbeddedWebViewActivity) cordova.getActivity();
      }
    }
  }

  protected class VideoListener implements ExoMediaPlayer.ExoPlayerListener {
    @Override
    public void onPlayerError(c0 error) {
      // The error's type goes to the page as an ERROR_TYPE status, and the url and message go to
      // LogClient as JSON.
      sendStatusChange(ERROR_TYPE, String.valueOf(error.type));
      try {
        JSONObject obj = new JSONObject();
        obj.put("url", videoUrl);
        obj.put("message", error.getMessage());

        LogClient.logMessage(40, String.valueOf(error.type), obj.toString(), "native");

      } catch (JSONException e) {
        e.printStackTrace();
      }

    }

    @Override
    public void onStateChanged(int type, String value) {
      // Passes the player's own state codes and values through unchanged as msgType and value.
      sendStatusChange(type, value);
    }

  }


}
