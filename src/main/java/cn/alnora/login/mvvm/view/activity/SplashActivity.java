/*
 * Startup screen that decides where the app goes first. When its view is created it checks the
 * saved user_agreement flag. If the flag is set, or once the user accepts the agreement dialog,
 * enterNextPage initializes the app's SDKs and posts a delayed message to NavigationHandler. That
 * handler opens the main route for a logged-in user, or LoginActivity otherwise, and finishes this
 * activity; declining the dialog just finishes. The handler holds the activity weakly and its
 * queue is cleared in onDestroy, so pending navigation is dropped once the screen is gone.
 */
package cn.alnora.login.mvvm.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.alnora.aics.config.AICSConfig;
import cn.alnora.aics.component.AICSComponent;
import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.image.loader.ImageLoader;
import cn.alnora.basicres.http.imageloader.glide.GlideRequestBuilder;
import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.DeviceUtils;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.entity.AdInfo;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.app.CommonAppLifecycle;
import cn.alnora.commonsdk.manager.AnalyticsTracker;
import cn.alnora.commonsdk.manager.SdkInitializer;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.FileUtils;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.course.study.avchat.AudioChatManager;
import cn.alnora.login.R;
import cn.alnora.login.d.b.b.AgreementDialog;

import com.xiaojinzi.component.Component;
import com.xiaojinzi.component.Config;
import com.xiaojinzi.component.impl.Router;
import com.xiaojinzi.component.impl.application.ModuleManager;
import com.xiaojinzi.component.support.Action;

import java.io.File;
import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity<BaseViewModel> {

    public static final String TAG = SplashActivity.class.getSimpleName();
    public static final int MSG_NAVIGATE = 0x03;

    /**
     * Static nested class holding a WeakReference, so queued delayed messages do not keep a
     * finished activity reachable; a message that arrives after the activity was collected does
     * nothing.
     */
    private static class NavigationHandler extends Handler {

        private WeakReference<Activity> activityRef;

        public NavigationHandler(Activity acivity) {
            super();
            this.activityRef = new WeakReference<>(acivity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            final Activity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                // what 0 routes to app/main and finishes this screen only once the route has
                // started.
                case 0:
                    Router.with(activity).host("app").
                            path("main").afterStartAction(new Action() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    }).forward();
                    break;
                // what 1 opens login with skip_mode 1 and finishes at once.
                case 1:
                    Intent intent = new Intent(activity,LoginActivity.class);
                    intent.putExtra("skip_mode",1);
                    DensityUtils.startActivity(intent);
                    activity.finish();
                    break;
            }
        }
    }

    private ImageView splashImage;
    private NavigationHandler handler;

    private AdInfo adInfo;
    private boolean adShown;

    @Override
    protected View createContentView2() {
        View view =  LayoutInflater.from(this).inflate(R.layout.lgn_activity_splash,null);
        initViews(view);
        return view;
    }

    @Override
    protected boolean checkInitBundle(Bundle savedInstanceState) {
        setTitleBarFlags(false, false);
        return super.checkInitBundle(savedInstanceState);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, the splash closes itself rather than
        // running the startup flow again.
        if (!isTaskRoot()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending navigation message so it cannot fire after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    private void initComponent() {
        // Router scheme "router", with the same route ignored if repeated within 1000 ms; the
        // hosts registered next include the app host that NavigationHandler routes to.
        Component.init(false, Config
                .with(AppContextHolder.getApplication())
                .defaultScheme("router")
                .useRouteRepeatCheckInterceptor(true)//重复路由过滤
                .routeRepeatCheckDuration(1000L)//重复路由判断间隔
                .tipWhenUseApplication(true)
                .build());
        ModuleManager.getInstance().registerArr(
                "app",
                "cors",
                "login",
                "leas",
                "leat",
                "activities",
                "cor",
                "tra",
                "interact",
                "my",
                "tss",
                "tst");
    }

    private void initAicsSdk() {
        UserInfo userInfo = UserSession.getUserInfo();
        // Empty ids and name are used when no user is stored, so the SDK is still initialized
        // before login.
        String ssoId = "";
        String userId = "";
        String userName = "";
        if (userInfo != null) {
            ssoId = userInfo.ssoId;
            userId = String.valueOf(userInfo.id);
            userName = userInfo.username;
        }
        AICSComponent.init(getApplication(), new AICSConfig.
                Builder()
                .setDebug(false)
                .setAppId("YOUR_AICS_APP_ID")
                .setAppType("1")
                .setSSOId(ssoId)
                .setUserId(userId)
                .setUserName(userName)
                .setQimoorEnable(true)
                .build());
    }

    private void initSdks() {
        CommonAppLifecycle commonAppLifecycle = new CommonAppLifecycle();
        commonAppLifecycle.onCreate(AppContextHolder.getApplication());
        AnalyticsTracker.getInstance().initialize(AppContextHolder.getApplication());
        AudioChatManager.getInstance().initNim(AppContextHolder.getApplication());
        // Router and AICS setup run only in the main process, while the other initializers run
        // regardless of process.
        if (DeviceUtils.isMainProcess(AppContextHolder.getApplication())) {
            initComponent();
            initAicsSdk();
        }
        SdkInitializer.getInstance().initJPush();
        SdkInitializer.getInstance().initUmeng();
    }

    private void showAgreementDialog() {
        // Accepting stores user_agreement so later launches skip the dialog, then continues;
        // declining closes the splash without navigating or initializing any SDK.
        AgreementDialog.builder().setContext(this)
                .setAssentListener(dialog -> {
                    PreferenceUtils.putBoolean("user_agreement", true);
                    dialog.dismiss();
                    enterNextPage();
                }).setNotUseListener(dialog -> {
                    dialog.dismiss();
                    finish();
        }).build().show();
    }

    private void enterNextPage() {
        // SDKs are initialized before the navigation message is posted. Both branches wait 1000
        // ms, and the what value, 0 when logged in and 1 otherwise, picks the target in
        // NavigationHandler.
        initSdks();
        Message message = Message.obtain();
        boolean login = UserSession.isLoggedIn();
        if (login) {
            message.what = 0;
            handler.sendMessageDelayed(message, 1000);
        } else {
            message.what = 1;
            handler.sendMessageDelayed(message, 1000);
        }
    }

    private void loadSplashAd() {
        adShown = false;
        String localAd = PreferenceUtils.getStringOrEmpty("splash_ad_local");
        if (!TextUtils.isEmpty(localAd)) {
            try {
                adInfo = JsonUtils.fromJson(localAd, AdInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.debugWithTag(TAG, " load ad json error: ");
            }
            if (adInfo == null) {
                handler.sendEmptyMessageDelayed(MSG_NAVIGATE, 0);
                return;
            }
            LogUtils.debugWithTag(TAG, " load ad : " + adInfo.image);
            String dirPath = FileUtils.getCacheDirectory() + File.separator + "ad";
            String fileName = StringUtils.md5(adInfo.image);
            File file = new File(dirPath, fileName);
            if (file.exists()) {
                ImageLoader.getInstance().display(this, GlideRequestBuilder.create().load(file)
                        .into(splashImage).build());
            }
            splashImage.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(MSG_NAVIGATE, 3000);
        } else {
            handler.sendEmptyMessageDelayed(MSG_NAVIGATE, 0);
        }
    }

    private void initViews(View view) {
        splashImage = view.findViewById(R.id.iv_splash_ad);
        // The handler is created before enterNextPage can post to it.
        handler = new NavigationHandler(this);
        boolean isAgree = PreferenceUtils.getBoolean("user_agreement");
        if (isAgree) {
            enterNextPage();
        } else {
            showAgreementDialog();
        }
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }
}
