/*
 * Runs at application creation as a lifecycle delegate with priority 5. It first resets the
 * web-asset flags and, on a first launch, starts the service that prepares the local web server's
 * assets. It then binds the study request task and the network status service through
 * ServiceConnector. Last, it registers ApplicationLifecycle on the process lifecycle so a return
 * to the foreground can reconnect the web socket. The terminate and base-context hooks do nothing.
 */
package cn.alnora.course.study.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ProcessLifecycleOwner;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.utils.FirstLaunchChecker;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.ServiceStarter;
import cn.alnora.course.study.localserver.InitWebServerAssetsService;
import cn.alnora.course.study.service2.ServiceConnector;
import cn.alnora.lifecycle.delegate.AppDelegate;

public class AppInitializer implements AppDelegate {
    @Override
    public void onCreate(Application application) {
        initWebAssets(application);
        initStudySdk(application);
        registerLifecycleObserver();
    }

    private void registerLifecycleObserver() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationLifecycle());
    }

    @Override
    public void onTerminate(Application application) {
    }

    @Override
    public void attachBaseContext(Context context) {
    }

    private void initStudySdk(Application application) {
        ServiceConnector.getInstance().bindRequestTask(application,null);
        ServiceConnector.getInstance().bindNetworkStatusService(application);
    }

    private void initWebAssets(Application application) {
        boolean isFirstLaunch = FirstLaunchChecker.isFirstLaunch();
        // Cleared on every launch, not only the first, while is_init_web_file is reset to 0 only
        // when a first launch is detected.
        PreferenceUtils.putBoolean("init_web_file_is_initializing", false);
        LogUtils.debugMessage(" application init firstOpen : " + isFirstLaunch);
        if (isFirstLaunch) {
            PreferenceUtils.putInt("is_init_web_file", 0);
            Intent intent = new Intent(application, InitWebServerAssetsService.class);
            ServiceStarter.startService(application, intent);
        }
    }

    @Override
    public int priority() {
        return 5;
    }
}
