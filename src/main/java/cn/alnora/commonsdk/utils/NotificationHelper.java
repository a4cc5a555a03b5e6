/*
 * Builds and posts status-bar notifications through one lazily created instance. On API 26 and
 * above the constructor registers six channels, and each builder picks the channel it needs; older
 * versions build without a channel. createMessageBuilder and createDownloadBuilder return
 * configured NotificationCompat builders for callers to finish and post. showBackRunNotice and
 * cancelBackRunNotice post and remove one fixed-id notice that reopens an activity. The stored
 * context and the cached NotificationManager come from whichever context first created the
 * instance.
 */
package cn.alnora.commonsdk.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.commonsdk.R;

/**
 * 通知栏消息推送 (单例)
 */
public class NotificationHelper {
    public static final String TAG = "p";

    /**
     * Held for the life of the singleton, so whatever context is passed first stays referenced for
     * the rest of the process.
     */
    private Context context;

    private static NotificationHelper instance;
    /**
     * Fetched once on first use and reused by every later call.
     */
    private NotificationManager notificationManager;

    /**
     * Channel ids identify channels to the system, so renaming one creates a new channel on the
     * device instead of changing the old one.
     */
    public static final String courseChannelId = "courseMessage";
    public static final String teacherChannelId = "teacherMessage";
    public static final String schoolChannelId = "schoolMessage";
    public static final String alnoraChannelId = "alnoraMessage";
    public static final String systemChannelId = "systemMessage";
    public static final String appDownloadChannelId = "appDownloadMessage";
    /**
     * Used as both the PendingIntent request code and the notification id, so each new back-run
     * notice replaces the previous one.
     */
    public static final int notificationId = 9999;


    public NotificationHelper(Context context) {
        this.context = context;
        // NotificationChannel exists only from API 26; older versions use no channels.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(NotificationHelper.courseChannelId,
                    this.context.getString(R.string.comm_notification_channel_course),
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists does not reset it, and the system keeps
            // its importance once created; only the name is updated from the string resource.
            getNotificationManager(this.context).createNotificationChannel(notificationChannel);
            notificationChannel = new NotificationChannel(NotificationHelper.teacherChannelId,
                    this.context.getString(R.string.comm_notification_channel_teacher),
                    NotificationManager.IMPORTANCE_DEFAULT);
            getNotificationManager(this.context).createNotificationChannel(notificationChannel);
            notificationChannel = new NotificationChannel(NotificationHelper.schoolChannelId,
                    this.context.getString(R.string.comm_notification_channel_school),
                    NotificationManager.IMPORTANCE_DEFAULT);
            getNotificationManager(this.context).createNotificationChannel(notificationChannel);
            notificationChannel = new NotificationChannel(NotificationHelper.alnoraChannelId,
                    this.context.getString(R.string.comm_notification_channel_alnora),
                    NotificationManager.IMPORTANCE_DEFAULT);
            getNotificationManager(this.context).createNotificationChannel(notificationChannel);
            notificationChannel = new NotificationChannel(NotificationHelper.systemChannelId,
                    this.context.getString(R.string.comm_notification_channel_system),
                    NotificationManager.IMPORTANCE_DEFAULT);
            getNotificationManager(this.context).createNotificationChannel(notificationChannel);
            notificationChannel = new NotificationChannel(NotificationHelper.appDownloadChannelId,
                    this.context.getString(R.string.comm_notification_channel_app_download),
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Badges are off only for the download channel; the other five keep the default.
            notificationChannel.setShowBadge(false);
            getNotificationManager(this.context).createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Not synchronized: the first caller's context is kept, and later contexts are ignored once
     * instance is set.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    /**
     * The context argument matters only on the first call; afterwards the cached manager is
     * returned.
     */
    private NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Creating the instance early registers the channels before anything is posted.
     */
    public static void initialize(Context context) {
        getInstance(context);
    }

    private int getChatIcon() {
        return android.R.drawable.stat_notify_chat;
    }

    /**
     * Every message uses the course channel on API 26+, whatever its content. DEFAULT_ALL asks for
     * default sound, vibration and lights, and auto-cancel removes the notification when it is
     * tapped.
     */
    public NotificationCompat.Builder createMessageBuilder(String title, String content) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new NotificationCompat.Builder(context, courseChannelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setAutoCancel(true)
                .setSmallIcon(R.drawable.comm_ic_stat_name)
                .setContentTitle(title)
                .setContentText(content)
                .setDefaults(Notification.DEFAULT_ALL)
                .setTicker(content);
        return builder;
    }


    /**
     * 下载进度Builder
     *
     * @return
     */
    public NotificationCompat.Builder createDownloadBuilder(String title) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new NotificationCompat.Builder(context, appDownloadChannelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        // Ongoing and not auto-cancelled, so the user cannot dismiss it and the caller must cancel
        // it. PRIORITY_MAX applies only below API 26; on newer versions the channel's importance
        // decides.
        builder.setOngoing(true)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.comm_ic_stat_name)
                .setTicker(title)
                .setContentTitle(title);
        return builder;
    }

    /**
     * 后台运行 推送一条常驻提示
     */
    public void showBackRunNotice(Activity activity) {

        // The notice reopens the activity through its own intent, so it needs an activity that has
        // one.
        if (activity == null || activity.getIntent() == null) {
            return;
        }
        String title = AppContextHolder.getContext().getString(R.string.app_name);
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code take the
        // extras of this intent.
        PendingIntent intent = PendingIntent.getActivity(context, notificationId, activity.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        // The app name is passed as the format argument of the notice text resource.
        String content = String.format(AppContextHolder.getContext().getString(R.string.comm_app_back_run_notice), title);
        NotificationCompat.Builder builder = createMessageBuilder(title, content);
        builder.setContentIntent(intent);
        getNotificationManager(context).notify(notificationId, builder.build());
    }

    /**
     * 删除常驻提示
     */
    public void cancelBackRunNotice() {
        // Removes the notice by the same fixed id it was posted with.
        getNotificationManager(context).cancel(notificationId);
    }


}
