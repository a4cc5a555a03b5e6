/*
 * Handles JPush broadcasts: a registration event is passed to PushManager, and a custom message
 * with extras JSON becomes either an in-app prompt or a system notification. showNotification
 * parses the extras into PushMessageExtras; when the app process is in the foreground and the
 * extras set open, dispatchPushMessage runs, otherwise a notification is posted whose tap starts
 * SkipActivity with the skip URL. dispatchPushMessage does nothing for a logged-out user, shows
 * DialogPushActivity when MainActivity is tracked, and otherwise hands the message to
 * PushSkipIntentService. openMessageDetail is the static entry that routes a message-detail URL to
 * the detail page.
 */
package cn.alnora.commonsdk.receiver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.entity.PushMessageExtras;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.mvvm.view.activity.DialogPushActivity;
import cn.alnora.commonsdk.mvvm.view.activity.SkipActivity;
import cn.alnora.commonsdk.service.PushSkipIntentService;
import cn.alnora.commonsdk.utils.NotificationHelper;
import cn.alnora.commonsdk.utils.ServiceStarter;
import cn.alnora.commonsdk.utils.push.PushManager;
import cn.alnora.lifecycle.delegate.ActivityTracker;

import com.xiaojinzi.component.impl.Router;

import com.google.gson.Gson;

import java.util.List;
import java.util.Random;

/**
 * JPush BroadcastReceiver implementation.
 */
public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = "JPushReceiver";
    /**
     * Skip URLs opening a message detail; openMessageDetail matches these as prefixes, so
     * /stu/msgdetail?id=42 qualifies.
     */
    public static final String STU_MSG_DETAIL_PATH = "/stu/msgdetail";
    public static final String TCH_MSG_DETAIL_PATH = "/tch/msgdetail";
    /**
     * Query parameter holding the numeric message id, e.g. 42 in /stu/msgdetail?id=42.
     */
    public static final String QUERY_ID_KEY = "id";

    public static void openMessageDetail(Activity activity, String title, String content, String skipUrl) {
        try {
            // An empty URL, or one starting with neither detail path, leaves the activity
            // untouched.
            if (TextUtils.isEmpty(skipUrl)) {
                return;
            }
            if (skipUrl.startsWith(STU_MSG_DETAIL_PATH) || skipUrl.startsWith(TCH_MSG_DETAIL_PATH)) {
                // Only the id is used; for /tch/msgdetail?id=7 strMsgId is "7", and a missing or
                // empty id returns without routing.
                String strMsgId = Uri.parse(skipUrl).getQueryParameter(QUERY_ID_KEY);
                if (TextUtils.isEmpty(strMsgId)) {
                    return;
                }
                //这里暂时没有用消息的title和消息的content，只用了消息的id
                Router.with(activity)
                        .host("leat")
                        .path("message_detail")
                        .requestCode(1002)
                        .putInt("extra_data_1", Integer.valueOf(strMsgId))
                        .putBoolean("extra_data_2", false)
                        .afterStartAction(() -> {
                            // The calling activity is closed only after the detail page has been
                            // started.
                            activity.finish();
                        })
                        .forward();
            }
        } catch (Exception e) {
            // Failures such as a non-numeric id rejected by Integer.valueOf end here and are only
            // logged.
            LogUtils.debugWithTag(TAG, e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * 消息分发
     * @param context context
     * @param msgTitle 标题
     * @param msgContent 内容
     * @param skipUrl 跳转的url
     */
    private void dispatchPushMessage(Context context, String msgTitle, String msgContent, String skipUrl) {
        Boolean userLogin = UserSession.isLoggedIn();
        if (!userLogin) {
            return;
        }
        // Whether MainActivity is tracked decides the path: if it is, the message is shown at once
        // as a dialog; if not, the service receives the same three extras instead.
        Boolean needForeGround = ActivityTracker.getInstance().containsActivity("MainActivity");
        if (!needForeGround) {
            Intent intent = new Intent(context, PushSkipIntentService.class);
            intent.putExtra("dialog_title", msgTitle);
            intent.putExtra("dialog_msg", msgContent);
            intent.putExtra("skip_url",skipUrl);
            ServiceStarter.startService(context,intent);
        } else {//弹dialog
            Intent intent = new Intent(context, DialogPushActivity.class);
            // NEW_TASK is needed because the start comes from a receiver Context, not from an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("dialog_title", msgTitle);
            intent.putExtra("dialog_msg", msgContent);
            intent.putExtra("skip_url",skipUrl);
            context.startActivity(intent);
        }

    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored; after that the action string alone picks the branch.
        if (intent == null) {
            return;
        }
        try {
            Bundle bundle = intent.getExtras();
            LogUtils.verboseWithTag(TAG, "onReceive - " + intent.getAction());

            // regId is read only for logging; PushManager is given just the context.
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                LogUtils.verboseWithTag(TAG, "[MyReceiver] 接收Registration Id : " + regId);
                PushManager pushManager = PushManager.getInstance();
                pushManager.onRegistrationId(context);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                // Custom messages carry title, content and the EXTRA JSON that showNotification
                // parses.
                String msgContent = bundle.getString("cn.jpush.android.MESSAGE");
                String msgTitle = bundle.getString("cn.jpush.android.TITLE");
                String all = bundle.getString("cn.jpush.android.EXTRA");
                LogUtils.verboseWithTag(TAG, "收到了自定义消息。消息内容是：" + msgContent + "  标题是" + msgTitle + "  extras  " + all);

                showNotification(context, msgTitle, msgContent, all);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                // Notifications shown or opened by JPush itself are only logged here; opening one
                // does not route anywhere.
                LogUtils.verboseWithTag(TAG, "收到了通知");
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                String msgContent = bundle.getString("cn.jpush.android.MESSAGE");
                String msgTitle = bundle.getString("cn.jpush.android.TITLE");
                String all = bundle.getString("cn.jpush.android.EXTRA");
                LogUtils.verboseWithTag(TAG, "点击了通知消息。消息内容是：" + msgContent + "  标题是" + msgTitle + "  extras  " + all);
            } else {
                LogUtils.verboseWithTag(TAG, "Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            // Any exception, including one from a missing extras Bundle, is printed and swallowed
            // so the broadcast does not propagate it.
            e.printStackTrace();
        }

    }

    private void showNotification(Context context, String msgTitle, String msgContent, String all) {
        // Without extras JSON or content there is nothing to show or route, so the message is
        // dropped.
        if (TextUtils.isEmpty(all) || TextUtils.isEmpty(msgContent)) {
            return;
        }
        try {
            Gson parser = new Gson();
            PushMessageExtras pushMessageExtras = parser.fromJson(all, PushMessageExtras.class);
            Boolean isForeground = isAppForeground(context);
            // The dialog or service path is taken only when the process is foreground and the
            // extras set open; every other case falls through to a notification.
            if (isForeground && pushMessageExtras.open) {
                dispatchPushMessage(context, msgTitle, msgContent, pushMessageExtras.url);
                return;
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // SkipActivity receives the URL under the same skip_url key the dialog path uses.
            Intent intent = new Intent(context, SkipActivity.class);
            intent.putExtra("skip_url", pushMessageExtras.url);
            // The random code is both the PendingIntent request code and the notification id, so
            // separate messages usually get separate notifications and separate intents rather
            // than FLAG_UPDATE_CURRENT overwriting one shared PendingIntent.
            int requestCode = randomRequestCode();
            LogUtils.verboseWithTag(TAG, "  requestCode::" + requestCode + "    url: " + pushMessageExtras.url);
            PendingIntent pendingIntent = PendingIntent.
                    getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationHelper helper = NotificationHelper.getInstance(context.getApplicationContext());
            NotificationCompat.Builder builder = helper.createMessageBuilder(msgTitle, msgContent);
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();
            notificationManager.notify(requestCode, notification);
        } catch (Exception e) {
            LogUtils.debugWithTag(TAG, e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Returns a value from 0 to 999, using a fresh Random on each call.
     */
    public int randomRequestCode() {
        Random rand = new Random();
        return rand.nextInt(1000);
    }

    /**
     * 判断app是否在前台
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From Lollipop on, the app's process must report IMPORTANCE_FOREGROUND; earlier releases
        // instead compare the package of the top activity in the most recent task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> appTask = mActivityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo entry : appTask) {
                // Only a process whose name equals the package name can match.
                if (entry.processName.equals(context.getPackageName()) && entry.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskList = mActivityManager.getRunningTasks(1);
            if (!taskList.isEmpty()) {
                ComponentName componentName = taskList.get(0).topActivity;
                if (componentName.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        // An empty task list, a different top package or no foreground process all give false.
        return false;
    }

}
