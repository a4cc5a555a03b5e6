/*
 * Opens UnusualInterceptorActivity in a new task with the URL from the "x-uni-cap-u" extra, which
 * UpdateInterceptor copies from the response header of the same name. Requests run one at a time
 * on the IntentService worker thread, so the one-second sleep delays only this queue. No activity
 * is opened while UnusualInterceptorActivity is already on top.
 */
package cn.alnora.course.study.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.alnora.course.study.mvvm.view.activity.UnusualInterceptorActivity;
import cn.alnora.lifecycle.delegate.ActivityTracker;

public class UnusualInterceptorIntentService extends IntentService {

    public static final String TAG = UnusualInterceptorIntentService.class.getSimpleName();

    private String interceptUrl;

    public UnusualInterceptorIntentService() {
        super("UnusualInterceptorIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        interceptUrl = intent.getStringExtra("x-uni-cap-u");

        // An absent or empty URL ends the request without opening anything.
        if (TextUtils.isEmpty(interceptUrl)) {
            return;
        }

        Activity topActivity = ActivityTracker.getInstance().getCurrentActivity();
        if(topActivity instanceof UnusualInterceptorActivity) {
            return;
        }

        SystemClock.sleep(1000);

        Intent gotoInterceptIntent = new Intent(this, UnusualInterceptorActivity.class);
        gotoInterceptIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        gotoInterceptIntent.putExtra("x-uni-cap-u", interceptUrl);
        startActivity(gotoInterceptIntent);
    }
}
