/*
 * Drives the app through Robolectric against the stub backend, signed in as liming, to check what
 * the update service does with the update headers on the server's answers. Each sign-in or tab
 * switch makes a request, and each answer can queue a start of AppAndJsUpdateIntentService.
 * runUpdateOfLastAnswer drains that queue and runs only the newest start. The tests follow one
 * answer after another: the app update prompt, the download handed to the installer, ignoring that
 * version, the courseware offer in UpdateJsActivity that rewrites the dist files under www, and a
 * cancelled offer. Two more tests call the update module's HTTP service directly.
 */
package cn.alnora.course.study.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.course.study.localserver.LocalServerConfig;
import cn.alnora.course.study.mvvm.view.activity.UpdateJsActivity;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;
import cn.alnora.update.UpdateManager;
import cn.alnora.update.service.UpdateHttpService;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The server offers a newer app in the uni-app-update header and newer courseware (the H5 JS
 * bundles) in uni-js-update-*, on the answers to an older client.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAndJsUpdateIntentServiceTest {

    @After
    public void signOut() {
        // Each test signs in through Screens.home or StubBackend.signIn, so the stored login is
        // wiped after every test.
        ViewUtils.clearLoginInfo();
    }

    private static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    private static File www(String path) {
        // The web package and its dist files sit under the app's files dir in www, and read
        // resolves its paths against this folder.
        return new File(new File(app().getFilesDir(), "www"), path);
    }

    private static String read(String path) {
        try {
            // The whole file is read as text. A missing file surfaces as an unchecked exception,
            // so the test fails without the test methods declaring IOException.
            return Files.readString(www(path).toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the update service for the last answer that carried update headers; false if none did. */
    private static boolean runUpdateOfLastAnswer() {
        // The loop empties the whole queue of started services, so the next call sees only the
        // starts made since this one. Starts of other services are dropped, and of several update
        // starts only the latest is kept.
        Intent last = null;
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(AppAndJsUpdateIntentService.class.getName())) {
                last = i;
            }
        }
        if (last == null) {
            return false;
        }
        // Runs the service's whole life on the test thread: create, handle this one intent, then
        // destroy. The idle that follows gives the dialog or screen it posts time to appear.
        Robolectric.buildIntentService(AppAndJsUpdateIntentService.class, last).create().handleIntent().destroy();
        Screens.idle(500);
        return true;
    }

    /** Switches to the course tab, whose screen asks the server for its data. */
    private static void browse(Activity main, int tab) {
        ((ViewGroup) Screens.view(main, "bnv_bottom")).getChildAt(tab).performClick();
        Screens.idle(1000);
    }

    private static void tapText(View root, String text) {
        // Matches the whole text exactly, and clicks every match in the tree, not only the first.
        // No match clicks nothing and does not fail, so the assertions that follow catch a missed
        // tap.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tapText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @Test
    public void aNewerAppIsDownloadedForTheInstallerAndOnceItIsIgnoredTheNewerCoursewareIsInstalled() {
        // The installed package reports 3.0.0 before any answer can change it.
        Screens.installWebPackage();
        assertEquals("3.0.0", LocalServerConfig.getInstance().getDistVersion(false));
        Activity main = Screens.home("liming");
        // The first answer after sign-in offers app version 2.7.7, so a dialog is shown rather
        // than the courseware screen.
        assertTrue(runUpdateOfLastAnswer());
        Dialog prompt = Screens.dialog();
        String texts = Screens.texts(prompt.getWindow().getDecorView());
        assertTrue(texts, texts.contains("发现新版本 2.7.7") && texts.contains("修复已知问题，提升学习体验"));
        // The button reads "update now".
        tapText(prompt.getWindow().getDecorView(), "立即更新");
        // the advertised package, downloaded whole, goes to the system's installer
        StubBackend.awaitMain(() -> !prompt.isShowing());
        // The download is handed over as an intent typed as an Android package archive. Its file
        // under cache/update is named with 207700, the same number the second test ignores.
        Intent installer = Screens.nextIntent();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // 31457280 bytes is 30 × 1024 × 1024. A file of exactly this length shows the package was
        // downloaded whole.
        assertEquals(31457280, new File(app().getCacheDir(), "update/utalk_207700.apk").length());

        // The next answer offers the app again. "忽略此版本" ("ignore this version") closes the dialog
        // and leaves no update running.
        browse(main, 1);
        assertTrue(runUpdateOfLastAnswer());
        Dialog again = Screens.dialog();
        tapText(again.getWindow().getDecorView(), "忽略此版本");
        assertFalse(again.isShowing());
        assertFalse(UpdateManager.getInstance().isUpdating());

        // With the app version ignored, the third answer's courseware headers lead to
        // UpdateJsActivity with no dialog on the main screen. That screen then asks in its own
        // AlertDialog.
        browse(main, 2);
        assertTrue(runUpdateOfLastAnswer());
        assertNull(Screens.dialog());
        Activity update = Screens.next();
        assertTrue(update instanceof UpdateJsActivity);
        AlertDialog offer = (AlertDialog) Screens.dialog();
        assertTrue(Screens.texts(offer.getWindow().getDecorView()).contains("发现新的课件资源（"));
        // Accepting the offer installs courseware 1100. The test then checks that the dist files
        // and LocalServerConfig agree on 1100 and 3.1.0.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubBackend.awaitMain(update::isFinishing);
        assertEquals("课件更新成功", ShadowToast.getTextOfLatestToast());
        assertTrue(read("dist/index.html").contains("data-version=\"1100\""));
        assertEquals("3.1.0", read("dist/VERSION.txt"));
        assertEquals("1100", read("dist/JS-VERSION.txt"));
        assertEquals(1100, LocalServerConfig.getInstance().getDistJsVersionNumber());
        assertEquals("3.1.0", LocalServerConfig.getInstance().getDistVersion(true));

        // the server offers nothing more to a client that reports 1100
        browse(main, 3);
        // The result is not asserted, since an answer with no update headers queues no start.
        // Either way, no installer or update screen may be started.
        runUpdateOfLastAnswer();
        assertNull(Screens.nextIntent());
    }

    @Test
    public void aCancelledCoursewareUpdateIsNotOfferedAgainTheSameDay() {
        Screens.installWebPackage();
        // Ignoring 207700 beforehand takes the first answer straight to the courseware offer.
        UpdateManager.getInstance().getUpdateChecker().ignoreVersion(app(), "207700");
        Activity main = Screens.home("liming");
        assertTrue(runUpdateOfLastAnswer());
        Activity update = Screens.next();
        AlertDialog offer = (AlertDialog) Screens.dialog();
        // The negative button cancels the offer. The screen finishes and JS-VERSION.txt keeps
        // 1000.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle(200);
        assertTrue(update.isFinishing());
        assertEquals("1000", read("dist/JS-VERSION.txt"));

        browse(main, 1);
        // The next answer still carries update headers, since the service does run. Yet it starts
        // nothing, because the offer was cancelled that day.
        assertTrue(runUpdateOfLastAnswer());
        assertNull(Screens.nextIntent());
    }

    /** What the update module's GET or POST of the speech signature's parameters gets back. */
    private static String answerOfTheUpdateModule(boolean post) {
        StubBackend.signIn("liming");
        Map<String, Object> params = new HashMap<>();
        params.put("applicationId", "YOUR_CLIO_APP_KEY");
        // The timestamp goes in as an Integer, and the tests expect it back as the JSON string
        // "1700000000".
        params.put("timestamp", 1700000000);
        // A one-element array lets the anonymous callback hand its result out, because captured
        // locals must stay effectively final.
        String[] answer = new String[1];
        UpdateHttpService.Callback callback = new UpdateHttpService.Callback() {
            @Override
            public void onSuccess(String result) {
                answer[0] = result;
            }

            @Override
            public void onError(Throwable error) {
                // An error becomes text starting with "error ", so the wait ends and the assertion
                // shows the message.
                answer[0] = "error " + error.getMessage();
            }
        };
        if (post) {
            UpdateManager.getInstance().getHttpService().asyncPost("https://speech.example/speech/proxy/sig", params, callback);
        } else {
            UpdateManager.getInstance().getHttpService().asyncGet("https://speech.example/speech/proxy/sig", params, callback);
        }
        // Waits until either callback has set the answer.
        StubBackend.awaitMain(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void theUpdateModulesGetAsksTheAddressItGivesWithItsParameters() {
        String answer = answerOfTheUpdateModule(false);
        // The timestamp must come back in the answer, which shows the GET carried its parameters
        // to the address.
        assertTrue(answer, answer.contains("\"timestamp\":\"1700000000\""));
    }

    @Test
    public void theUpdateModulesPostSendsItsFormToTheAddressItGives() {
        String answer = answerOfTheUpdateModule(true);
        // The same check for POST, where the parameters travel as a form.
        assertTrue(answer, answer.contains("\"timestamp\":\"1700000000\""));
    }
}
