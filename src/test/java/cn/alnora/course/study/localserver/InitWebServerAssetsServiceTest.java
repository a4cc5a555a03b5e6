package cn.alnora.course.study.localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    /** The H5 package as an install leaves it in the files directory. */
    private static void installPackage() {
        File www = new File(app().getFilesDir(), "www");
        for (String path : new String[]{"cordova/cordova.js", "dist/index.html", "uex/preview.html"}) {
            File file = new File(www, path);
            file.getParentFile().mkdirs();
            try {
                Files.writeString(file.toPath(), "<!-- " + path + " -->");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        PreferenceUtils.putInt("is_init_web_file", -1);
    }

    /** The last start of the service that the app asked for, or null. */
    private static Intent startedService(Class<?> service) {
        Intent found = null;
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) {
                found = i;
            }
        }
        return found;
    }

    private static void runInstall(Intent intent) {
        Robolectric.buildIntentService(InitWebServerAssetsService.class, intent).create().handleIntent().destroy();
    }

    private static String loadedUrl(Activity player) {
        return shadowOf((android.webkit.WebView) Screens.view(player, "cordova_WebView")).getLastLoadedUrl();
    }

    @Test
    public void firstLaunchTriesTheBundledPackageAndAStudyTaskWaitsUntilTheServerRuns() {
        Activity main = Screens.home("liming");
        Intent install = startedService(InitWebServerAssetsService.class);
        assertNotNull(install);
        // this build carries no H5 package in its assets: the try fails and is counted
        runInstall(install);
        assertEquals(1, PreferenceUtils.getInt2("is_init_web_file"));
        assertFalse(PreferenceUtils.getBooleanWithDefault("init_web_file_is_initializing", true));
        assertFalse(LocalServerConfig.getInstance().isPackageReady());
        assertFalse(ServiceConnector.getInstance().isServerRunning());

        Intent task = new Intent(app(), EmbeddedWebViewActivity.class)
                .putExtra("webview_url", "501/courseware/5011/50111/g1").putExtra("extra_data_1", 2);
        Activity player = Screens.start(EmbeddedWebViewActivity.class, task);
        Screens.idle(500);
        assertNull(loadedUrl(player));

        // with the package in place, the next screen that asks for the server starts it
        installPackage();
        ((ViewGroup) Screens.view(main, "bnv_bottom")).getChildAt(3).performClick();
        StubBackend.awaitMain(() -> loadedUrl(player) != null);
        assertEquals("http://127.0.0.1:8190/_mobile_default/?cid=#/501/courseware/5011/50111/g1", loadedUrl(player));
    }

    @Test
    public void afterTenFailedTriesTheInstallIsNoLongerTried() {
        PreferenceUtils.putInt("is_init_web_file", 9);
        runInstall(new Intent(app(), InitWebServerAssetsService.class));
        assertEquals(10, PreferenceUtils.getInt2("is_init_web_file"));
        runInstall(new Intent(app(), InitWebServerAssetsService.class));
        assertEquals(10, PreferenceUtils.getInt2("is_init_web_file"));
    }
}
