/*
 * Checks the first-run install of the bundled web package into the app's files directory and the
 * local web server that serves it to the embedded course player. A try counter in preferences
 * under is_init_web_file counts failed installs and becomes -1 once the install succeeds.
 * Screens.installWebPackage runs the install work. The player screen waits while ServiceConnector
 * reports the server stopped, and loads its course path under the local server address once it
 * runs.
 */
package cn.alnora.course.study.localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity;
import cn.alnora.course.study.service2.ServiceConnector;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitWebServerAssetsServiceTest {

    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
    }

    private static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** The last start of the service that the app asked for, or null. */
    private static Intent startedService(Class<?> service) {
        // Drains every queued service start and keeps the last one for the class, so the queue is
        // empty for the next call.
        Intent found = null;
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) {
                found = i;
            }
        }
        return found;
    }

    private static String loadedUrl(Activity player) {
        // The last URL the player's web view was asked to load, or null while it is still waiting.
        return shadowOf((android.webkit.WebView) Screens.view(player, "cordova_WebView")).getLastLoadedUrl();
    }

    @Test
    public void firstLaunchInstallsTheBundledPackageAndAStudyTaskLoadsOnceTheServerRuns() throws IOException {
        Activity main = Screens.home("liming");
        // Opening the home screen is enough to ask for the install service.
        assertNotNull(startedService(InitWebServerAssetsService.class));
        // the server waits for the package: a study task opened now waits for it
        assertFalse(ServiceConnector.getInstance().isServerRunning());
        Intent task = new Intent(app(), EmbeddedWebViewActivity.class)
                .putExtra("webview_url", "501/courseware/5011/50111/g1").putExtra("extra_data_1", 2);
        Activity player = Screens.start(EmbeddedWebViewActivity.class, task);
        Screens.idle(500);
        // Nothing has loaded yet, because the server is not running.
        assertNull(loadedUrl(player));

        Screens.installWebPackage();
        // On success the try counter is -1 and the initializing flag is cleared.
        assertEquals(-1, PreferenceUtils.getInt("is_init_web_file"));
        assertFalse(PreferenceUtils.getBooleanWithDefault("init_web_file_is_initializing", true));
        assertTrue(LocalServerConfig.getInstance().isPackageReady());
        assertEquals(1000, LocalServerConfig.getInstance().getDistJsVersionNumber());
        String cordova = Files.readString(new File(app().getFilesDir(), "www/cordova/cordova.js").toPath());
        // Reading cordova.js back shows the package files really landed on disk.
        assertTrue(cordova.contains("PLATFORM_VERSION_BUILD_LABEL = '8.1.0'"));

        // the next screen that asks for the server starts it
        ((ViewGroup) Screens.view(main, "bnv_bottom")).getChildAt(3).performClick();
        // Child 3 of the bottom navigation opens a screen that starts the server; awaitMain waits
        // on the main thread until the waiting player loads.
        StubBackend.awaitMain(() -> loadedUrl(player) != null);
        // The player's relative path follows the hash of the local server's default page.
        assertEquals("http://127.0.0.1:8190/_mobile_default/?cid=#/501/courseware/5011/50111/g1", loadedUrl(player));
    }

    @Test
    public void afterTenFailedTriesTheInstallIsNoLongerTried() throws IOException {
        // a file where the package's folder goes: the copy fails
        new File(app().getFilesDir(), "www").mkdirs();
        // An empty file at www/cordova stands where the package's folder must go, so the copy
        // fails.
        Files.writeString(new File(app().getFilesDir(), "www/cordova").toPath(), "");
        // Starting from nine failed tries, one more failure brings the counter to ten.
        PreferenceUtils.putInt("is_init_web_file", 9);
        Screens.installWebPackage();
        assertEquals(10, PreferenceUtils.getInt("is_init_web_file"));
        // With the blocking file gone the copy could succeed, but at ten tries the install is
        // skipped and the counter stays at 10.
        new File(app().getFilesDir(), "www/cordova").delete();
        Screens.installWebPackage();
        assertEquals(10, PreferenceUtils.getInt("is_init_web_file"));
        assertFalse(LocalServerConfig.getInstance().isPackageReady());
    }
}
