/*
 * Simulates push delivery by broadcasting the message-received intent that a receiver in the
 * manifest listens for. Each test then checks which outcome the app picks: a system notification,
 * an in-app dialog activity, or nothing. inTheBackground marks the app's process as cached in the
 * shadow ActivityManager, which is what turns a push into a notification instead of a dialog. A
 * tap on a notification is replayed by starting SkipActivity with the intent saved inside its
 * PendingIntent.
 */
package cn.alnora.commonsdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.mvvm.view.activity.DialogPushActivity;
import cn.alnora.commonsdk.mvvm.view.activity.SkipActivity;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.learning.teacher.mvvm.view.activity.MessageDetailActivity;
import cn.alnora.login.mvvm.view.activity.LoginActivity;
import cn.alnora.testing.Screens;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push messages as the JPush SDK hands them to the app: a broadcast to the receiver of the manifest. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
    }

    private static Context app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** A custom message as JPush broadcasts it. */
    private static void push(String title, String content, String extras) {
        // The title, the message and the extras travel as string extras; the extras are JSON with
        // an open flag and the target path.
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        intent.addCategory(app().getPackageName());
        intent.putExtra("cn.jpush.android.TITLE", title);
        intent.putExtra("cn.jpush.android.MESSAGE", content);
        intent.putExtra("cn.jpush.android.EXTRA", extras);
        app().sendBroadcast(intent);
        // Lets the receiver, and anything it starts, run before the test checks the outcome.
        Screens.idle(300);
    }

    private static List<Notification> notifications() {
        // The shadow NotificationManager keeps every posted notification, so after a single push,
        // index 0 is that push.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void inTheBackground() {
        // Replaces the shadow's process list with one entry of importance IMPORTANCE_CACHED, so
        // the app reads as not being in the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    @Test
    public void aMessageWhileAwayIsANotificationThatOpensTheNotice() {
        Activity main = Screens.home("liming");
        inTheBackground();
        push("学校通知", "期中听说测试将于下周进行", "{\"open\":true,\"url\":\"/stu/msgdetail?id=5003\"}");

        Notification shown = notifications().get(0);
        assertEquals("学校通知", shadowOf(shown).getContentTitle().toString());
        assertEquals("期中听说测试将于下周进行", shadowOf(shown).getContentText().toString());
        // In the background the push starts no activity; only the notification appears.
        assertNull(Screens.nextIntent());

        // getSavedIntent recovers the intent inside the notification's PendingIntent, and starting
        // SkipActivity with it plays the part of a tap.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        Screens.start(SkipActivity.class, tapped);
        Activity notice = Screens.next();
        Screens.idle(1000);
        assertTrue(notice instanceof MessageDetailActivity);
        String texts = Screens.texts(notice);
        assertTrue(texts, texts.contains("听说测试考前提醒"));
    }

    @Test
    public void aMessageWhileInTheAppAsksToOpenItInADialog() {
        Screens.home("wangfang");
        push("学校通知", "请各位老师在下周五前发布期中听说模拟练习", "{\"open\":true,\"url\":\"/tch/msgdetail?id=5002\"}");
        // In the foreground no notification is posted; a DialogPushActivity shows the message, and
        // confirming opens the detail and finishes that activity.
        assertTrue(notifications().isEmpty());

        Activity ask = Screens.next();
        assertTrue(ask instanceof DialogPushActivity);
        Dialog dialog = Screens.dialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("请各位老师在下周五前发布期中听说模拟练习\n"));
        Screens.view(dialog.getWindow().getDecorView(), "bt_confirm").performClick();
        Activity notice = Screens.next();
        Screens.idle(1000);
        assertTrue(Screens.texts(notice).contains("期中听说测试安排"));
        assertTrue(ask.isFinishing());
    }

    @Test
    public void signedOutOrWithoutContentAPushOpensNothing() {
        Screens.home("liming");
        // A push with empty content is dropped, even while signed in.
        push("学校通知", "", "{\"open\":true,\"url\":\"/stu/msgdetail?id=5003\"}");
        assertTrue(notifications().isEmpty());
        assertNull(Screens.nextIntent());

        // Once signed out, a push in the foreground is dropped as well.
        ViewUtils.clearLoginInfo();
        push("学校通知", "期中听说测试将于下周进行", "{\"open\":true,\"url\":\"/stu/msgdetail?id=5003\"}");
        assertTrue(notifications().isEmpty());
        assertNull(Screens.nextIntent());

        // a notification tapped after signing out asks to sign in first
        inTheBackground();
        push("学校通知", "期中听说测试将于下周进行", "{\"open\":false,\"url\":\"/stu/msgdetail?id=5003\"}");
        Screens.start(SkipActivity.class, shadowOf(notifications().get(0).contentIntent).getSavedIntent());
        // The open flag here is false and nobody is signed in; the saved intent leads to the login
        // screen with skip_mode 0.
        Intent next = Screens.nextIntent();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("skip_mode", -1));
    }
}
