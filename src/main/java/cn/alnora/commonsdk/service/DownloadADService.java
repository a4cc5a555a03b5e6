/*
 * Fetches the splash ad info when the service handles an intent, and makes sure the ad image is on
 * disk before recording the ad. The fetch result goes to prepareAd. prepareAd builds a local file
 * path from the image URL, then either records the ad at once or hands off to downloadAd. The
 * preference key splash_ad_local ends up holding the ad as JSON once its image file exists. It is
 * set to an empty string when the server returns no ad. A fetch or download error leaves the key
 * as it was.
 */
package cn.alnora.commonsdk.service;

import android.app.IntentService;
import android.content.Intent;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.api.AdRepository;
import cn.alnora.commonsdk.api.RawRepository;
import cn.alnora.commonsdk.entity.AdInfo;
import cn.alnora.commonsdk.entity.DownloadTask;
import cn.alnora.commonsdk.net.BaseObserver;
import cn.alnora.commonsdk.net.DownloadMessageHandler;
import cn.alnora.commonsdk.net.DownloadObserver;
import cn.alnora.commonsdk.utils.FileUtils;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.StringUtils;

import java.io.File;

/**
 * 获取广告信息，预加载广告图片
 */
public class DownloadADService extends IntentService {
    public static final String logTag = DownloadADService.class.getSimpleName();

    /**
     * The string passed up is the name IntentService gives its worker thread.
     */
    public DownloadADService() {
        super("DownloadADService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        checkAd();
    }



    private void checkAd() {
        // 获取闪屏广告信息，检查广告图片是否已经缓存，如果没有就下载之
        new AdRepository(AppContextHolder.getContext()).fetchAdInfo().subscribe(new BaseObserver<AdInfo>() {
            @Override
            protected void onSuccess(AdInfo adInfo, int id) {
                if (adInfo == null) {
                    LogUtils.debugWithTag(logTag, " check ad empty : ");
                    // Clearing the key drops any ad recorded by an earlier run, so a stale cached
                    // ad is not kept when the server reports none.
                    PreferenceUtils.putString("splash_ad_local", "");
                    return;
                }
                prepareAd(adInfo);
            }

            @Override
            protected void onError(String message, int code, int id) {
                // On a failed fetch the previously stored ad info is left untouched.
                LogUtils.debugWithTag(logTag, " check ad error : " + message);
            }
        });
    }

    private void prepareAd(AdInfo adInfo) {
        String dir = FileUtils.getRootDir() + File.separator + "ad";
        // The file name comes from the MD5 of the image URL, so the same URL maps to the same file
        // and a later check finds it and skips the download. A changed URL gives a new name and
        // triggers a fresh download.
        String name = StringUtils.md5(adInfo.image);
        String path = dir + File.separator + name;
        LogUtils.debugWithTag(logTag, " ad image path : " + path);
        File file = new File(path);
        // Only a missing file leads to a download; an existing file is trusted as the cached image
        // and the ad is recorded straight away.
        if (!file.exists()) {
            downloadAd(adInfo, dir, name);
        } else {
            LogUtils.debugWithTag(logTag, " local ad exists : " + file.getAbsolutePath());
            // 缓存广告信息
            PreferenceUtils.putString("splash_ad_local", JsonUtils.toJson(adInfo));
        }
    }

    private void downloadAd(AdInfo adInfo, String dir, String name) {
        RawRepository repository = new RawRepository(AppContextHolder.getContext());
        // The download is written to the same dir and name that prepareAd checks, so the next run
        // finds the file.
        repository.fetchResponseBody(adInfo.image).subscribe(new DownloadObserver(
                DownloadTask.build()
                        .setDestFileDir(dir)
                        .setDestFileName(name)
                        .setCompositeDisposable(null)
                        .setUrl(adInfo.image)
                        .setProgressHandler(new DownloadMessageHandler() {
                            // Start, progress and block events are ignored here; only final
                            // success or error changes anything.
                            @Override
                            public void onStart(DownloadTask task) {

                            }

                            @Override
                            public void onProgress(DownloadTask task, float totalProgress, long networkSpeed) {

                            }

                            @Override
                            public void onBlockSuccess(DownloadTask task) {

                            }

                            // The ad info is stored only after the download reports success, so
                            // the preference is not updated while the image is still missing.
                            @Override
                            public void onSuccess(DownloadTask task) {
                                LogUtils.debugWithTag(logTag, " download ad image rename succeed : " + task.destFileDir + task.destFileName);
                                // 缓存广告信息
                                PreferenceUtils.putString("splash_ad_local", JsonUtils.toJson(adInfo));
                            }

                            @Override
                            public void onError(DownloadTask task) {
                                task.errorMsg.printStackTrace();
                                LogUtils.debugWithTag(logTag, " download ad image error : " + task.errorMsg.getMessage());
                            }
                        })
                        .build()) {
        });

    }
}
