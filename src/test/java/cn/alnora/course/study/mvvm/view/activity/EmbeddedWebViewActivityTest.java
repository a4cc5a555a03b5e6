/*
 * Drives the study player activity under Robolectric. The player is reached in one of two ways:
 * from the home screen's bottom navigation for pair work, or directly with an intent that carries
 * the page address and a task type. The tests read the URL the player's web view last loaded
 * through its shadow. Because javascript: calls the activity injects also count as loads, this
 * shows the save call that back triggers before the activity finishes. One sign-in per test is
 * undone in signOut.
 */
package cn.alnora.course.study.mvvm.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmbeddedWebViewActivityTest {

    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
    }

    private static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /**
     * Returns null until the web view has loaded anything, which is why callers poll for non-null
     * first.
     */
    private static String loadedUrl(Activity player) {
        return shadowOf((WebView) Screens.view(player, "cordova_WebView")).getLastLoadedUrl();
    }

    /** A study task as the course, test and activity screens route it (cors/study_task). */
    private static EmbeddedWebViewActivity openTask(String url, int taskType) {
        // extra_data_1 carries the task type; this file uses 2 for a study card and 10 for a
        // marking task.
        Intent intent = new Intent(app(), EmbeddedWebViewActivity.class)
                .putExtra("webview_url", url).putExtra("extra_data_1", taskType);
        return Screens.start(EmbeddedWebViewActivity.class, intent);
    }

    private static boolean pressBack(Activity player) {
        // Calls onKeyDown directly instead of dispatching the key; the return value says whether
        // the activity consumed back.
        return player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void pairWorkOpensThePlayerOnTheLocalServerWhereBackDoesNotLeave() {
        Screens.installWebPackage();
        Activity main = Screens.home("liming");
        ((ViewGroup) Screens.view(main, "bnv_bottom")).getChildAt(3).performClick();
        Screens.idle(1000);
        // Record-audio permission is granted before the tap that leads to the player.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Screens.tap(main, "btn_interact");

        Activity player = Screens.next();
        StubBackend.awaitMain(() -> loadedUrl(player) != null);
        assertTrue(loadedUrl(player), loadedUrl(player).startsWith(
                "http://127.0.0.1:8190/utalk/#/utalk_mobile/pairwork/talk?yunXinAccId=utalk_10001&yunXinAccToken="));
        assertEquals(View.VISIBLE, Screens.view(player, "comm_title_bar").getVisibility());

        // a pair-work talk is left from the page only
        assertTrue(pressBack(player));
        // After 1.5 s of main-looper time the player is still open and still on the talk page, so
        // back only ate the key.
        Screens.idle(1500);
        assertFalse(player.isFinishing());
        assertTrue(loadedUrl(player).startsWith("http://127.0.0.1:8190/utalk/"));
    }

    @Test
    public void backSavesTheStudyBeforeLeavingAndAMarkingTaskAsksFirst() {
        StubBackend.signIn("liming");
        EmbeddedWebViewActivity task = openTask("501/courseware/5011/50111/g1", 2);
        assertTrue(pressBack(task));
        // Back first injects onPersistent into the page; the activity finishes only after a delay,
        // which the 1.2 s idle covers.
        assertTrue(loadedUrl(task), loadedUrl(task).startsWith("javascript:onPersistent('"));
        assertFalse(task.isFinishing());
        Screens.idle(1200);
        assertTrue(task.isFinishing());

        EmbeddedWebViewActivity marking = openTask("assignment/7001/marking", 10);
        pressBack(marking);
        // For a marking task, back shows a confirm dialog before anything is saved. String.valueOf
        // below tolerates a null URL when nothing has loaded.
        Dialog confirm = Screens.dialog();
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains("确定退出吗？退出后本次作答内容将不会保存"));
        assertFalse(String.valueOf(loadedUrl(marking)).startsWith("javascript:"));
        // The confirm button is found by resource name at runtime; only after the click does the
        // save call go to the page.
        confirm.findViewById(app().getResources().getIdentifier("bt_confirm", "id", app().getPackageName())).performClick();
        assertTrue(loadedUrl(marking).startsWith("javascript:onPersistent('"));
        Screens.idle(1200);
        assertTrue(marking.isFinishing());
    }
}
