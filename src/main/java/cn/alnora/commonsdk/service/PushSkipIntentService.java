/*
 * Turns a push payload into a dialog screen, but only once the app's MainActivity is running. The
 * intent's dialog title, message and skip URL are copied into fields. onHandleIntent then polls
 * the activity tracker on the worker thread. If MainActivity is found alive, the same three extras
 * are forwarded to DialogPushActivity; otherwise the push is dropped.
 */
package cn.alnora.commonsdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.mvvm.view.activity.DialogPushActivity;
import cn.alnora.lifecycle.delegate.ActivityTracker;

public class PushSkipIntentService extends IntentService {
    public static final String logTag = PushSkipIntentService.class.getSimpleName();

    private String dialogTitle;
    private String dialogMsg;
    private String skipUrl;

    public PushSkipIntentService() {
        super("PushSkipIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        dialogTitle = intent.getStringExtra("dialog_title");
        dialogMsg = intent.getStringExtra("dialog_msg");
        skipUrl = intent.getStringExtra("skip_url");

        LogUtils.verboseWithTag(logTag, " PushSkipIntentService onHandleIntent title : " + dialogTitle);

        // 根据MainActivity是否存活来决定是否跳转
        boolean isAlive = false;

        // Polls up to 10 times with a 3000 ms sleep after each miss, so a MainActivity that never
        // appears holds the worker for about 30 s before giving up.
        for(int i= 0; i<10; i++) {
            isAlive = ActivityTracker.getInstance().isActivityAlive("MainActivity");
            if(!isAlive) {
                SystemClock.sleep(3000L);
            } else {
                break;
            }
        }

        if(isAlive) {
            Intent skipIntent = new Intent(getApplicationContext(), DialogPushActivity.class);
            // This flag is required when starting an activity from the application context rather
            // than from an activity.
            skipIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            skipIntent.putExtra("dialog_title", dialogTitle);
            skipIntent.putExtra("dialog_msg", dialogMsg);
            skipIntent.putExtra("skip_url", skipUrl);
            getApplicationContext().startActivity(skipIntent);
        }
    }
}
