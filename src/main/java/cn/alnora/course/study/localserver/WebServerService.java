/*
 * Runs a local HTTP server on port 8190 inside a bound service and reports how each start attempt
 * turns out by posting ServerStartStatusEvent on EventBus2. Clients bind, receive a LocalBinder
 * and call startServer through it. startServer reads the copy state that
 * InitWebServerAssetsService keeps in preferences, then does one of three things: reports a copy
 * in progress (code 3), launches a copy and reports code 2, or starts the server. The server
 * listener then updates the running flag on ServiceConnector. It posts an event without setting
 * code when the server starts, and code 1 on an exception. A LocalServerHelper event on the
 * default EventBus stops the service, and onDestroy stops the server.
 */
package cn.alnora.course.study.localserver;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Binder;
import android.os.IBinder;

import cn.alnora.andserver.AndServer;
import cn.alnora.andserver.Server;
import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.entity.event.ServerStartStatusEvent;
import cn.alnora.commonsdk.log.LogClient;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.ServiceStarter;
import cn.alnora.course.study.localserver.misc.LocalServerHelper;
import cn.alnora.course.study.service2.ServiceConnector;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 基于本地文件系统的服务
 */

public class WebServerService extends Service {

    private static final String TAG = WebServerService.class.getSimpleName();
    /**
     * A subfolder of the cache directory; the path mapper is rooted there.
     */
    public static final String WEBSITE_DIR = "wwws";

    private Server server;
    private LocalBinder binder;
    private AssetManager assetManager;
    private LocalServerHandler fileHandler;

    /**
     * startServer is private, so this binder is the route bound clients use to reach it.
     */
    public class LocalBinder extends Binder {
        public void startServer(){
            WebServerService.this.startServer();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // Registering here lets stopServer receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        binder = new LocalBinder();
        assetManager = getAssets();
        File baseDir = new File(getCacheDir(), WEBSITE_DIR);

        String cacheDir = baseDir.getAbsolutePath();
        // Two roots are in play: the path mapper uses cacheDir/wwws, while the catch-all "*"
        // handler is given the app's files directory.
        WebsiteResourceHandler mapper = new WebsiteResourceHandler(cacheDir);
        LogUtils.verboseWithTag(TAG," websiteDirectory "+cacheDir);
        fileHandler = new LocalServerHandler(getFilesDir().getAbsolutePath());
        // The server is built once per service instance but not started; starting happens only
        // through startServer.
        server = new AndServer.Builder()
                .port(8190)
                .timeout(10 * 1000)
                .handler("*", fileHandler)
                .pathMapper(mapper)
                .listener(serverListener)
                .build()
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LogUtils.debugWithTag(TAG," server stop  服务停止");
        shutdownServer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing is done on start commands; starting the server happens only through the binder.
        return super.onStartCommand(intent, flags, startId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void stopServer(LocalServerHelper event) {
        LogUtils.verboseWithTag(TAG," stop server event ");
        // stopSelf leads to onDestroy, and onDestroy calls shutdownServer.
        stopSelf();
    }

    private void startServer() {
        int count = PreferenceUtils.getInt("is_init_web_file");
        Boolean isInitializing = PreferenceUtils.getBooleanWithDefault("init_web_file_is_initializing",false);
        boolean packageReady = LocalServerConfig.getInstance().isPackageReady();
        // The in-progress check comes first so that no second copy service is launched while one
        // is still copying.
        if (isInitializing){
            LogUtils.debugWithTag(TAG, "  web server start file initializing ");
            LogClient.logNative("  web server start file initializing ");
            ServerStartStatusEvent event = new ServerStartStatusEvent();
            event.code = 3;
            EventBus2.getInstance().post(event);
            return;
        }
        // Resetting the counter to 0 lets the copy service run again even if it had used up its
        // ten attempts, or had marked completion while isPackageReady returned false. The server
        // is not started on this path, so startServer has to be called again once copying ends.
        if (count != -1 || !packageReady){
            //需要从assets拷贝资源到本地目录
            PreferenceUtils.putInt("is_init_web_file",0);
            ServiceStarter.startService(this, new Intent(this, InitWebServerAssetsService.class));
            LogUtils.debugWithTag(TAG, "  web server start file init fail, to initialize ");
            LogClient.logNative("  web server start file init fail, to initialize ");
            ServerStartStatusEvent event = new ServerStartStatusEvent();
            event.code = 2;
            EventBus2.getInstance().post(event);
            return;
        }
        if (server != null){
            // When the server is already running, the state is announced again instead of
            // restarting it, so the caller still gets a success event.
            if(server.isRunning()){
                LogUtils.debugWithTag(TAG, " start server running");
                notifyServerState(true);
            }else{
                LogUtils.debugWithTag(TAG, " start server");
                server.start();
            }
        }else{
            LogUtils.debugWithTag(TAG," server is null ");
        }
    }
    
    private void shutdownServer() {
        if (server != null)
            server.stop();
    }

    /**
     * These callbacks are the only places that report the server's actual start, stop or failure.
     */
    private Server.Listener serverListener = new Server.Listener() {
        @Override
        public void onStarted() {
            notifyServerState(true);
            LogUtils.debugWithTag(TAG,  "  web server start ");
        }

        @Override
        public void onStopped() {
            notifyServerState(false);
            LogUtils.debugWithTag(TAG,  "  web server stop ");
        }

        @Override
        public void onException(Exception e) {
            notifyServerState(false);
            LogUtils.debugWithTag(TAG,  "  web server start error "+e.getMessage());
            LogClient.logNative("  web server start error "+e.getMessage());
            ServerStartStatusEvent event = new ServerStartStatusEvent();
            event.code = 1;
            EventBus2.getInstance().post(event);
            e.printStackTrace();
        }
    };

    /**
     * Only a true state posts an event; a false state just updates ServiceConnector, and failures
     * post code 1 separately in onException.
     */
    private void notifyServerState(boolean state){
        ServiceConnector.getInstance().setRunning(state);
        if (state){
            ServerStartStatusEvent event = new ServerStartStatusEvent();
            EventBus2.getInstance().post(event);
        }
    }


}
