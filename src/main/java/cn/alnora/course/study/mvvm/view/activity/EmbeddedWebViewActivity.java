/*
 * Hosts a Cordova web view that loads a study page from the local server, and ties that page to
 * the WebSocket study timer, the audio chat state and the embedded video player. onCreate reads
 * the intent extras, and initWebView turns them into LocalServerConfig values and a full URL. That
 * URL is loaded at once if the server is running, or later when ServerStartStatusEvent reports
 * code 0. The back key and the push-dialog event go through pauseCourse, which runs once per
 * quitting cycle: it may report progress, tells the page onPersistent and pauses downloads, and
 * message 100 then stops the timer and finishes one second later. Socket events from EventBus show
 * alert dialogs that check each other's isShowing state, and the task-queue error takes precedence
 * over the rest.
 */
package cn.alnora.course.study.mvvm.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.jzvd.Jzvd;
import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.mvvm.ViewModelContract;
import cn.alnora.basicres.ui.BaseAppCompatActivity;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.view.CommonTitleBar;
import cn.alnora.commonsdk.entity.event.PushDialogLookEvent;
import cn.alnora.commonsdk.entity.event.ServerStartStatusEvent;
import cn.alnora.commonsdk.entity.event.StudyQuitEvent;
import cn.alnora.commonsdk.utils.DialogUtils;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.course.study.R;
import cn.alnora.course.study.avchat.AudioChatManager;
import cn.alnora.course.study.localserver.LocalServerConfig;
import cn.alnora.course.study.mvvm.view.weight.SoftRelativeLayout;
import cn.alnora.course.study.plugin.UCFooPlugin;
import cn.alnora.course.study.plugin.other.PluginFooFileDownloadManager;
import cn.alnora.course.study.service2.ServiceConnector;
import cn.alnora.course.study.util.AndroidBug5497Workaround;
import cn.alnora.course.study.util.ServerUrlProvider;
import cn.alnora.course.study.websocket.WebSocketManager;
import cn.alnora.course.study.websocket.event.RestartSendTaskEvent;
import cn.alnora.course.study.websocket.event.SendDurationErrorEvent;
import cn.alnora.course.study.websocket.event.SendIdleActiveEvent;
import cn.alnora.course.study.websocket.stub.StubMarkerTwo;
import cn.alnora.media.AudioPlayer;
import cn.alnora.media.JZCustomStd;

import com.bytedance.applog.q.a_2;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.xiaojinzi.component.anno.RouterAnno;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.LOG;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Reachable through the router path study_task.
 */
@RouterAnno(
        desc = "学习task",
        path = "study_task"
)
public class EmbeddedWebViewActivity extends BaseAppCompatActivity {

    /**
     * web view
     */
    private CommonTitleBar titleBar;
    /**
     * Starts as the webview_url extra, a page route; initWebView replaces it with the full address
     * that is loaded and that getUrl returns.
     */
    private String url;
    private String title;
    /**
     * Read from extra_data_1 with default 0. Values 9 and 10 select mode 1 and attach the keyboard
     * workaround, and 10 alone asks for confirmation on back.
     */
    private int taskType;
    /**
     * Read from extra_data_2; when non-empty it replaces url entirely, being appended straight to
     * the base URL.
     */
    private String extraUrl;
    /**
     * Read from extra_data_3; when true, onKeyDown swallows the back key without any other action.
     */
    private boolean hideBack;
    /**
     * Read from extra_data_4 with default -1, and stored as a string client id in
     * LocalServerConfig, e.g. -1 becomes "-1".
     */
    private long extraId;
    public static final String TAG30 = EmbeddedWebViewActivity.class.getSimpleName();
    private SoftRelativeLayout container;
    private RelativeLayout contentLayout;
    private EditText inputView;
    private JZCustomStd videoPlayer;
    /**
     * Alerts created by the socket event handlers; each handler looks at the others' isShowing
     * state before creating or dismissing one.
     */
    private AlertDialog idleCheckDialog;
    private AlertDialog connectErrorDialog;
    private AlertDialog sendErrorDialog;
    private AlertDialog taskQueueErrorDialog;
    public static final int REQUEST_CODE = 100;

    /**
     * cordova
     */
    private WebView webView;
    private CordovaWebView cordovaWebView;
    private AudioPlayer pluginHelper;
    private CordovaInterfaceImpl cordovaInterface;
    private SystemWebView systemWebView;

    /**
     * With the is_print_log preference true, Cordova logs at VERBOSE and WebView remote debugging
     * is on; otherwise only ASSERT-level Cordova logs pass and debugging is switched off.
     */
    private void initLogLevel() {
        boolean isPrintLog = PreferenceUtils.getBoolean("is_print_log");
        if (isPrintLog) {
            LOG.setLogLevel(LOG.VERBOSE);
            enableWebDebugging(true);
        } else {
            enableWebDebugging(false);
            LOG.setLogLevel(Log.ASSERT);
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    /**
     * 打开和关闭webView的调试模式
     */
    private void enableWebDebugging(boolean enable) {
        // setWebContentsDebuggingEnabled exists from API 19 (KITKAT), so on older devices the call
        // is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                WebView.setWebContentsDebuggingEnabled(enable);
            } catch (IllegalArgumentException e) {
                LOG.d(TAG30, "You have one job! To turn on Remote Web Debugging! YOU HAVE FAILED! ");
                e.printStackTrace();
            }
        }
    }

    /**
     * Message 100 is posted with a one-second delay by both back paths and pushDilogSkip. Handling
     * it stops the timer without reporting and finishes; onDestroy removes any message still
     * pending.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 100:
                    stopStudyTimer();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void initWebView() {
        // Parses the app's Cordova config; its plugin entries and preferences feed
        // cordovaWebView.init below.
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);

        systemWebView = findViewById(R.id.cordova_WebView);
        videoPlayer = findViewById(R.id.custom_std);
        titleBar = findViewById(R.id.comm_title_bar);
        container = findViewById(R.id.srl_container);
        titleBar.setBackVisible(true);
        titleBar.setRightVisible(false);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setLineVisible(false);

        // Zoom is switched off, including the built-in and on-screen controls.
        final WebSettings settings = systemWebView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);

        // cordovaInterface is created here and is the target of the activity-result and permission
        // callbacks below, so those callbacks depend on initWebView having run.
        cordovaInterface = new CordovaInterfaceImpl(this);
        cordovaWebView = new CordovaWebViewImpl(new SystemWebViewEngine(systemWebView));
        cordovaWebView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        // The player's back action is passed to the page as onVideoPlayerBackOff.
        videoPlayer.setOnBackListener(view -> notifyVideoBackOff());
        LogUtils.debugWithTag(TAG30, "load url : " + url);
        // Client id, mode and source index go into the shared LocalServerConfig singleton before
        // anything is loaded.
        String basePath = LocalServerConfig.getInstance().getBasePath();
        LocalServerConfig.getInstance().setClientId(String.valueOf(extraId));
        //0：非混题模式 需要传，传0 1：混题模式
        LocalServerConfig.getInstance().setMode(taskType == 9 || taskType == 10 ? 1 : 0);
        // Source index is the task type itself; e.g. taskType 3 gives mode 0 and index 3, while
        // taskType 9 gives mode 1 and index 9.
        LocalServerConfig.getInstance().setSourceIndex(taskType);

        if (!TextUtils.isEmpty(url)) {
            // A route r becomes baseUrl + basePath + "?cid=" + "#/" + r, so route a/b gives base
            // plus basePath followed by ?cid=#/a/b with an empty cid.
            url = ServerUrlProvider.getBaseUrl().concat(basePath).concat("?cid=").concat("").concat("#/").concat(url);
        }
        // Checked second, so a non-empty extraUrl wins over the route and discards the address
        // built above.
        if (!TextUtils.isEmpty(extraUrl)) {
            url = ServerUrlProvider.getBaseUrl().concat(extraUrl);
        }
        LogUtils.debugWithTag(TAG30, "load url new : " + url);
        // If the local server is not running yet, loading is deferred through pendingLoad until
        // onServerStartStatusEvent; otherwise the page loads now.
        if (!ServiceConnector.getInstance().isServerRunning()) {
            LogUtils.debugWithTag("WebServerService", "  没开啊老铁");
            pendingLoad = true;
        } else {
            systemWebView.loadUrl(url);
        }
    }

    /**
     * True from a deferred initWebView until the first successful start event; onDestroy clears it
     * so a late event loads nothing.
     */
    private boolean pendingLoad;

    /**
     * Loads only on code 0, with a load pending, a live view and a non-empty url. The flag is
     * cleared afterwards, so later start events do not reload the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerStartStatusEvent(ServerStartStatusEvent statusEvent) {
        if (statusEvent.code == 0 && pendingLoad && systemWebView != null && !TextUtils.isEmpty(url)) {
            systemWebView.loadUrl(url);
            pendingLoad = false;
        }
    }


    /**
     * when the configuration changes
     *
     * @param newConfig newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.verboseWithTag(TAG30, " onConfigurationChanged -------: ");
    }


    /**
     * Extras are read before initLogLevel and initWebView because initWebView builds the URL and
     * LocalServerConfig values from them; the WebSocket reconnect is requested first.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cors_activity_embedded_webview);
        WebSocketManager.getInstance().reconnect(AppContextHolder.getContext());
        url = getIntent().getStringExtra("webview_url");
        title = getIntent().getStringExtra("webview_title");
        taskType = getIntent().getIntExtra("extra_data_1", 0);
        extraUrl = getIntent().getStringExtra("extra_data_2");
        hideBack = getIntent().getBooleanExtra("extra_data_3", false);
        extraId = getIntent().getLongExtra("extra_data_4", -1);
        // Only task types 9 and 10 attach AndroidBug5497Workaround to this activity.
        if (taskType == 10 || taskType == 9) {
            AndroidBug5497Workaround.assistActivity(this);
        }
        initLogLevel();
        initWebView();
    }

    @Override
    protected ViewModelContract createViewModel() {
        return null;
    }

    /**
     * Stops sending with a report (true), drops a pending message 100 and logs out of audio chat.
     * It then tears down Cordova before detaching and destroying the WebView. Nulling
     * systemWebView makes the null-checking event handlers and notifyVideoBackOff skip it
     * afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        pendingLoad = false;
        Jzvd.L();
        WebSocketManager.getInstance().stopSend(true);
        handler.removeCallbacksAndMessages(null);
        AudioChatManager.getInstance().logout();
        if (cordovaWebView != null) {
            cordovaWebView.handleDestroy();
        }
        if (systemWebView != null) {
            ((ViewGroup) systemWebView.getParent()).removeView(systemWebView);
            // Timers may have been paused by idleCheckEvent, and WebView pauseTimers acts on every
            // WebView in the process, so they are resumed before destroy.
            systemWebView.resumeTimers();
            systemWebView.removeAllViews();
            systemWebView.setTag(null);
            systemWebView.clearHistory();
            systemWebView.clearCache(true);
            systemWebView.destroy();
            systemWebView = null;
        }
    }

    /**
     * Forwards the result to cordovaInterface so that the plugin that launched the activity
     * receives it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtils.debugMessage("---Test web--- " + requestCode);
        // Forward to plugins
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Forwards permission results to Cordova plugins; a JSONException is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        try {
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            Log.d(TAG30, "JSONException: Parameters fed into the method are not valid");
            e.printStackTrace();
        }
    }

    /**
     * Back handling goes in this order. With hideBack, nothing happens. Otherwise the player is
     * handled first when its state is 1, then an open Cordova custom view is closed. Failing both,
     * task type 10 asks for confirmation and other types pause with a report and finish after one
     * second. The back key is consumed in every case, and other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.debugWithTag(TAG30, " key code : " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!hideBack) {
                // 1: player is in full screen
                if (videoPlayer.b == 1) {
                    videoPlayer.l();
                    return true;
                }
                if (cordovaWebView.isCustomViewShowing()) {
                    cordovaWebView.hideCustomView();
                } else {
                    if (taskType == 10) {
                        showBackConfirmDialog();
                    } else {

                        pauseCourse(true);
                        handler.sendEmptyMessageDelayed(100, 1000);
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * phoneCallState 1 sends onPauseByPhone to the page. States 0 and 2 send onPause, and state 2
     * is reset to 0 here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (cordovaWebView != null) {
            cordovaWebView.handlePause(true);
        }
        Jzvd.J();
        if (AudioChatManager.phoneCallState == 0) {
            UCFooPlugin.callJS("onPause");
        } else if (AudioChatManager.phoneCallState == 1) {
            UCFooPlugin.callJS("onPauseByPhone");
        } else if (AudioChatManager.phoneCallState == 2) {
            UCFooPlugin.callJS("onPause");
            AudioChatManager.phoneCallState = 0;
        }
    }

    /**
     * Restarts the WebSocket sending that onStop paused.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        WebSocketManager.getInstance().start();
    }

    /**
     * Besides the Cordova resume, the WebView timers are resumed in case an idle check paused
     * them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (cordovaWebView != null) {
            cordovaWebView.handleResume(true);
        }
        systemWebView.onResume();
        systemWebView.resumeTimers();
        // States 0 and 1 send onResume and state 2 sends onResumeByPhone; the state is then reset
        // to 0 whatever its value.
        if (AudioChatManager.phoneCallState == 0 || AudioChatManager.phoneCallState == 1) {
            UCFooPlugin.callJS("onResume");
        } else if (AudioChatManager.phoneCallState == 2) {

            UCFooPlugin.callJS("onResumeByPhone");
        }
        AudioChatManager.phoneCallState = 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (cordovaWebView != null) {
            cordovaWebView.handleStart();
        }
    }

    /**
     * Pausing the socket here is undone by WebSocketManager.start in onRestart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (cordovaWebView != null) {
            cordovaWebView.handleStop();
        }
        WebSocketManager.getInstance().pause();
    }

    /**
     * Only the confirm listener pauses with a report and schedules message 100, so the page stays
     * open unless the user confirms.
     */
    private void showBackConfirmDialog() {
        new CommonAlertDialog(this)
                .setBoldContent(getString(R.string.comm_assignment_marking_back_tip))
                .disableCancel()
                .setCancelText(getString(R.string.comm_discard))
                .setConfirmListener(view -> {
                    pauseCourse(true);
                    handler.sendEmptyMessageDelayed(100, 1000);
                })
                .show();
    }

    /**
     * Clears quitting so a later pauseCourse can run again. It then posts StudyQuitEvent, stops
     * the timer without a report and finishes at once, without the one-second delay.
     */
    public void quitStudy(String reason) {
        quitting = false;
        EventBus2.getInstance().post(new StudyQuitEvent());
        stopStudyTimer();
        finish();
    }

    /**
     * Guard that lets pauseCourse act once. E.g. back pressed twice within the one-second delay
     * reports and calls onPersistent only for the first press.
     */
    private boolean quitting;

    /**
     * action:
     * 1.pause
     * 2.persistent
     */
    public void pauseCourse(boolean needReport) {
        // Once quitting is set it is not cleared here; only quitStudy resets it.
        if (!quitting) {
            quitting = true;
            if (needReport) {
                reportStudyProgress();
            }
            // The millisecond timestamp is passed to the page quoted as a string, e.g.
            // javascript:onPersistent('1234567890123').
            lastPersistentTime = System.currentTimeMillis();
            if (systemWebView != null) {
                systemWebView.loadUrl("javascript:onPersistent('" + lastPersistentTime + "')");
            }
            PluginFooFileDownloadManager.getImpl().pauseAll();
        }
    }

    /**
     * Nesting count for acquireSession and releaseSession; 0 means no holder.
     */
    private int pauseCount = 0;
    private long lastPersistentTime;

    /**
     * Sends the study time not yet reported over the socket and ends the current timing; the
     * page's next kick starts timing again.
     */
    private void reportStudyProgress() {
        WebSocketManager.getInstance().stopSend(true);
    }

    /**
     * Stops timing the study without reporting the time not yet sent.
     */
    private void stopStudyTimer() {
        WebSocketManager.getInstance().stopSend(false);
    }

    /**
     * Only the step from 0 to 1 reports progress. E.g. acquire, acquire, release, release reports
     * once and stops the timer once, on the last release. Calls must be paired for the count to
     * return to 0.
     */
    public void acquireSession() {
        if (pauseCount == 0) {
            reportStudyProgress();
        }
        pauseCount++;
    }

    /**
     * The timer is stopped, without reporting, only when the count falls back to exactly 0.
     */
    public void releaseSession() {
        pauseCount--;
        if (pauseCount == 0) {
            stopStudyTimer();
        }
    }

    /**
     * Pauses without reporting progress, then exits one second later through message 100.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pushDilogSkip(PushDialogLookEvent event) {
        LogUtils.debugWithTag(TAG30, " push dialog skip : ");
        pauseCourse(false);
        handler.sendEmptyMessageDelayed(100, 1000);

    }

    /**
     * The idle check dismisses the connect and send error dialogs, but yields to an idle or
     * task-queue dialog that is already showing. It pauses all WebView timers while shown; its
     * button resumes them and restarts socket sending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void idleCheckEvent(SendIdleActiveEvent event) {
        LogUtils.debugWithTag(TAG30, " idle check event : ");
        dismissDialog(connectErrorDialog);
        dismissDialog(sendErrorDialog);
        if (idleCheckDialog != null && idleCheckDialog.isShowing()) {
            return;
        }
        if (taskQueueErrorDialog != null && taskQueueErrorDialog.isShowing()) {
            return;
        }
        if (systemWebView != null) {
            systemWebView.pauseTimers();
        }
        idleCheckDialog = DialogUtils.showAlertDialog(this, AppContextHolder.getContext().getString(R.string.cors_socket_io_idle_check_tip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                a_2.a(dialogInterface, i);
                if (systemWebView != null) {
                    systemWebView.resumeTimers();
                }
                WebSocketManager.getInstance().start();
            }
        }, false, false);
    }

    /**
     * Shows only when none of the four alerts is showing; its listener takes no further action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void socketConnectError(StubMarkerTwo event) {
        LogUtils.debugWithTag(TAG30, " socket connect error check event : ");
        if (idleCheckDialog != null && idleCheckDialog.isShowing()) {
            return;
        }
        if (sendErrorDialog != null && sendErrorDialog.isShowing()) {
            return;
        }
        if (connectErrorDialog != null && connectErrorDialog.isShowing()) {
            return;
        }
        if (taskQueueErrorDialog != null && taskQueueErrorDialog.isShowing()) {
            return;
        }
        connectErrorDialog = DialogUtils.showAlertDialog(this, AppContextHolder.getContext().getString(R.string.cors_socket_io_connect_error_tip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                a_2.a(dialogInterface, i);
            }
        }, false, false);
    }

    /**
     * Same rule as the connect error: it appears only when no other alert is showing, and its
     * listener takes no further action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void socketSendError(SendDurationErrorEvent event) {
        LogUtils.debugWithTag(TAG30, " socket send error check event : ");
        if (idleCheckDialog != null && idleCheckDialog.isShowing()) {
            return;
        }
        if (connectErrorDialog != null && connectErrorDialog.isShowing()) {
            return;
        }
        if (sendErrorDialog != null && sendErrorDialog.isShowing()) {
            return;
        }
        if (taskQueueErrorDialog != null && taskQueueErrorDialog.isShowing()) {
            return;
        }
        sendErrorDialog = DialogUtils.showAlertDialog(this, AppContextHolder.getContext().getString(R.string.cors_socket_io_send_msg_error_tip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                a_2.a(dialogInterface, i);
            }
        }, false, false);
    }

    /**
     * Takes precedence: it dismisses the other three alerts, and only a task-queue dialog already
     * showing prevents a new one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void socketTaskQueueError(RestartSendTaskEvent event) {
        LogUtils.debugWithTag(TAG30, " socket task queue error check event : ");
        dismissDialog(connectErrorDialog);
        dismissDialog(sendErrorDialog);
        dismissDialog(idleCheckDialog);
        if (taskQueueErrorDialog != null && taskQueueErrorDialog.isShowing()) {
            return;
        }
        taskQueueErrorDialog = DialogUtils.showAlertDialog(this, AppContextHolder.getContext().getString(R.string.cors_socket_io_task_queue_error_tip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                a_2.a(dialogInterface, i);
            }
        }, false, false);
    }

    /**
     * Accepts null or an already hidden dialog and does nothing in that case.
     */
    private void dismissDialog(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Builds a web link with the given title and description and the bundled share logo, then
     * opens the share panel listing four targets, with the listener receiving the outcome.
     */
    public void share(String url, String title, String description, String extra, UMShareListener listener) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(new UMImage(this, R.drawable.comm_img_share_logo_new));
        web.setDescription(description);
        new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(listener).open();
    }

    public SoftRelativeLayout getContainer() {
        return container;
    }

    public CommonTitleBar getTitleBar() {
        return titleBar;
    }

    public JZCustomStd getVideoPlayer() {
        return videoPlayer;
    }

    /**
     * Returns RESULT_OK to the activity that started this one.
     */
    public void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * notify web side that video player back off
     */
    public void notifyVideoBackOff() {
        // After onDestroy the view is null, so a late call does nothing.
        if (systemWebView != null) {
            systemWebView.loadUrl("javascript:onVideoPlayerBackOff()");
        }
    }

    /**
     * Holds the raw route before initWebView and the full address after it.
     */
    public String getUrl() {
        return url;
    }
}
