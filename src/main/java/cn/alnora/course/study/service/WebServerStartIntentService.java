/*
 * Waits five seconds on the IntentService worker thread, then binds the local web server through
 * ServiceConnector with the application context; the intent's contents are not read.
 */
package cn.alnora.course.study.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.course.study.service2.ServiceConnector;

public class WebServerStartIntentService extends IntentService {

    public static final String TAG = WebServerStartIntentService.class.getSimpleName();

    private String url;

    public WebServerStartIntentService() {
        super("WebServerStartIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The sleep blocks only the worker thread, and any further start requests queue behind it.
        SystemClock.sleep(5000);
        ServiceConnector.getInstance().bindWebServer(AppContextHolder.getApplication());
    }
}
