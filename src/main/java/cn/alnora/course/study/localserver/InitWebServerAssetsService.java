/*
 * Copies bundled web assets from the APK into local storage on the IntentService worker thread,
 * keeping its progress in preferences. The int "is_init_web_file" works as an attempt counter: -1
 * means the copy is complete, 0 to 9 allow another attempt, and each failed copy step adds one to
 * it. The boolean "init_web_file_is_initializing" is set before copying and cleared on each return
 * after that, and again in onDestroy, so WebServerService can tell that a copy is in progress. The
 * cordova directory is copied first on each attempt; dist, uex and prev are copied only when their
 * asset version is newer than the version on disk or the target is missing.
 */
package cn.alnora.course.study.localserver;

import android.app.IntentService;
import android.content.Intent;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.log.LogClient;
import cn.alnora.commonsdk.utils.AssetCopier;
import cn.alnora.commonsdk.utils.PreferenceUtils;

public class InitWebServerAssetsService extends IntentService {

    private static final String TAG = InitWebServerAssetsService.class.getSimpleName();

    /**
     * The name passed to super becomes the name of the IntentService worker thread.
     */
    public InitWebServerAssetsService() {
        super("InitWebServerAssetsService");
    }

    @Override
    public void onDestroy() {
        // Clearing the in-progress flag here as well means it is reset when the service ends, on
        // top of the clears inside onHandleIntent.
        super.onDestroy();
        PreferenceUtils.putBoolean("init_web_file_is_initializing",false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // -1 marks a finished copy, and values of 10 or more skip copying. This leaves at most ten
        // failed attempts until WebServerService resets the counter to 0.
        int count = PreferenceUtils.getInt("is_init_web_file");
        LogUtils.debugWithTag(TAG, " init web server file count ");
        LogClient.logNative(" init web server file count "+count);
        if (count == -1) {
            return;
        }
        if (count < 10) {
            // Set before any copy starts, so a concurrent startServer reports code 3 instead of
            // starting a second copy.
            PreferenceUtils.putBoolean("init_web_file_is_initializing",true);
            AssetCopier assetCopier = new AssetCopier(this);
            // This value is only logged; the cordova copy below runs whether or not the directory
            // exists.
            boolean cordovaDirExist = LocalServerConfig.getInstance().hasCordovaFile();
            LogUtils.debugWithTag(TAG, " cordovaDirExist : "+cordovaDirExist);
            // The cordova copy runs on every attempt and gates every later step; if it fails,
            // nothing else is copied.
            boolean assetsCordovaOk = assetCopier.copyAssetDir("www/cordova", "www/cordova");
            if (assetsCordovaOk) {
                LogUtils.debugWithTag(TAG, " init web server cordova file succeed ");
                LogClient.logNative(" init web server cordova file succeed ");
                long assetsCpVersion = LocalServerConfig.getInstance().readDistJsVersion();
                long diskCpVersion = LocalServerConfig.getInstance().getDistJsVersionNumber();
                boolean distDirExist = LocalServerConfig.getInstance().hasDistIndex();
                LogUtils.debugWithTag(TAG, " assetsCpVersion : " + assetsCpVersion + " diskCpVersion : "+diskCpVersion+" distDirExist : "+distDirExist);
                // For example, an asset version of 5 against 4 on disk triggers a copy, and so
                // does a version tie when the dist index is missing; a tie with the index present
                // skips the copy.
                if (assetsCpVersion > diskCpVersion || !distDirExist) {
                    boolean assetsDistOk = assetCopier.copyAssetDir("www/dist", "www/dist");
                    if (assetsDistOk) {
                        LogUtils.debugWithTag(TAG, " init web server dist file succeed ");
                        LogClient.logNative(" init web server dist file succeed ");
                    } else {
                        LogUtils.debugWithTag(TAG, " init web server dist file fail ");
                        LogClient.logNative(" init web server dist file fail ");
                        // A failure raises the counter, for example from 0 to 1, and returns
                        // before completion is marked, so the next run starts again from the
                        // cordova copy.
                        PreferenceUtils.putInt("is_init_web_file", count + 1);
                        PreferenceUtils.putBoolean("init_web_file_is_initializing",false);
                        return;
                    }
                }
                long assetsUtVersion = LocalServerConfig.getInstance().readUexJsVersion();
                long diskUtVersion = LocalServerConfig.getInstance().getUexJsVersionNumber();
                boolean uexDirExist = LocalServerConfig.getInstance().hasUexPreview();
                LogUtils.debugWithTag(TAG, " assetsUtVersion : " + assetsUtVersion + " diskUtVersion : "+diskUtVersion+" uexDirExist : "+uexDirExist);
                // Uses the same rule as dist: copy when the asset version is newer or the uex
                // preview is absent.
                if (assetsUtVersion > diskUtVersion || !uexDirExist) {
                    boolean assetsUtOk = assetCopier.copyAssetDir("www/uex", "www/uex");
                    if (assetsUtOk) {
                        LogUtils.debugWithTag(TAG, " init web server uex file succeed ");
                        LogClient.logNative(" init web server uex file succeed ");
                    } else {
                        LogUtils.debugWithTag(TAG, " init web server uex file fail ");
                        LogClient.logNative(" init web server uex file fail ");
                        PreferenceUtils.putInt("is_init_web_file", count + 1);
                        PreferenceUtils.putBoolean("init_web_file_is_initializing",false);
                        return;
                    }
                }
                long assetsPrevVersion = LocalServerConfig.getInstance().readPrevJsVersion();
                long diskPrevVersion = LocalServerConfig.getInstance().getPrevJsVersionNumber();
                boolean prevDirExist = LocalServerConfig.getInstance().hasPrevPreview();
                LogUtils.debugWithTag(TAG, " assetsPrevVersion : " + assetsPrevVersion + " diskPrevVersion : "+diskPrevVersion+" prevDirExist : "+prevDirExist);
                // The prev directory is optional. An asset version of 0 or less skips this block
                // entirely, and the run still ends as complete.
                if (assetsPrevVersion > 0) {
                    if (assetsPrevVersion > diskPrevVersion || !prevDirExist) {
                        boolean assetsPrevOk = assetCopier.copyAssetDir("www/prev", "www/prev");
                        if (assetsPrevOk) {
                            LogUtils.debugWithTag(TAG, " init web server prev file succeed ");
                            LogClient.logNative(" init web server prev file succeed ");
                        } else {
                            LogUtils.debugWithTag(TAG, " init web server prev file fail ");
                            LogClient.logNative(" init web server prev file fail ");
                            PreferenceUtils.putInt("is_init_web_file", count + 1);
                            PreferenceUtils.putBoolean("init_web_file_is_initializing",false);
                            return;
                        }
                    }
                }
                LogUtils.debugWithTag(TAG, " init web server done ");
                LogClient.logNative(" init web server done ");
                // -1 tells both later runs of this service and startServer that no copy is needed.
                PreferenceUtils.putInt("is_init_web_file", -1);
                PreferenceUtils.putBoolean("init_web_file_is_initializing",false);
            } else {
                LogUtils.debugWithTag(TAG, " init web server cordova file fail ");
                LogClient.logNative(" init web server cordova file fail ");
                // A cordova failure costs one attempt, just as the later copy failures do.
                PreferenceUtils.putInt("is_init_web_file", count + 1);
                PreferenceUtils.putBoolean("init_web_file_is_initializing",false);
            }
        }
    }

}
