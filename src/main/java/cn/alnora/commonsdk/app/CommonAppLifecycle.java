/*
 * Runs the common module's start steps in a fixed order. It has no error handling of its own, so
 * an exception in one step stops the steps after it.
 */
package cn.alnora.commonsdk.app;

import android.app.Application;
import android.content.Intent;

import cn.alnora.commonsdk.boxing.GlideMediaLoader;
import cn.alnora.commonsdk.boxing.ImageCropper;
import cn.alnora.commonsdk.log.LogClient;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.service.DownloadADService;
import cn.alnora.commonsdk.utils.NotificationHelper;
import cn.alnora.commonsdk.utils.ServiceStarter;

import com.bilibili.boxing.BoxingCrop;
import com.bilibili.boxing.BoxingMediaLoader;

/**
 * 公共模块的启动工作，在用户同意协议之后由启动页调用
 */
public class CommonAppLifecycle {

    /**
     * 依次：连接日志服务、建好通知渠道、后台拉取远程配置（同时同步服务器时间）、预加载闪屏广告，
     * 并给图片选择器（Boxing）注册图片加载和裁剪。
     */
    public void onCreate(Application application) {
        LogClient.getInstance().init(application);
        NotificationHelper.initialize(application);
        AppConfigManager.getInstance().loadConfig(null);
        ServiceStarter.startService(application, new Intent(application, DownloadADService.class));
        // Both image-picker hooks are installed on library singletons, so they must be in place
        // before any picker or crop screen opens.
        BoxingMediaLoader.getInstance().init(new GlideMediaLoader());
        BoxingCrop.getInstance().init(new ImageCropper());
    }
}
