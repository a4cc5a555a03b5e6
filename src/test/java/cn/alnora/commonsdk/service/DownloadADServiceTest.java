/*
 * Checks the launch-screen ad prefetch from end to end: starting the app queues DownloadADService,
 * and runAdService runs that queued intent on the test thread. The test then waits until the ad
 * JSON is stored under splash_ad_local and reads the image from the ad folder under the app root,
 * where it is named by the md5 of its URL. Three starts are covered: signed in, a first start
 * before sign-in with the agreement accepted, and a start after every seeded ad has expired, which
 * must clear the stored ad.
 */
package cn.alnora.commonsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.entity.AdInfo;
import cn.alnora.commonsdk.utils.FileUtils;
import cn.alnora.commonsdk.utils.JsonUtils;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.login.mvvm.view.activity.SplashActivity;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launch-screen ad fetched ahead at each start, with its image. */
@RunWith(RobolectricTestRunner.class)
public class DownloadADServiceTest {

    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
    }

    /** Runs the ad service the start asked the system for, as the system would. */
    private static void runAdService() {
        Application app = ApplicationProvider.getApplicationContext();
        Intent started;
        // Drains the queue of started services until the ad service's intent turns up, skipping
        // the others; the assert fails if the queue runs out first.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !DownloadADService.class.getName().equals(started.getComponent().getClassName()));
        assertTrue("the start asked for no ad", started != null);
        // handleIntent runs the service's work synchronously on the test thread, where the system
        // would use a background worker.
        Robolectric.buildIntentService(DownloadADService.class, started).create().handleIntent();
    }

    @Test
    public void theStartFetchesTheSchoolsAdAndItsImage() throws IOException {
        Screens.home("liming");
        runAdService();
        // The preference can be written after the service returns, so the test waits on the main
        // looper until it is non-empty.
        StubBackend.awaitMain(() -> !PreferenceUtils.getStringOrEmpty("splash_ad_local").isEmpty());

        AdInfo ad = JsonUtils.fromJson(PreferenceUtils.getStringOrEmpty("splash_ad_local"), AdInfo.class);
        assertEquals("秋季听说训练营", ad.title);
        // The file is named by the md5 of the image URL. A length of 94 bytes and the PNG
        // signature at bytes 1 to 3 show that the seeded image was written in full.
        File image = new File(FileUtils.getRootDir() + File.separator + "ad", StringUtils.md5(ad.image));
        byte[] png = Files.readAllBytes(image.toPath());
        assertEquals(94, png.length);
        assertEquals("PNG", new String(png, 1, 3));
    }

    @Test
    public void theFirstStartFetchesTheAdForEveryoneAndItsImage() throws IOException {
        // the first start, before anyone signs in: the ad for every school
        PreferenceUtils.putBoolean("user_agreement", true);
        Screens.start(SplashActivity.class);
        runAdService();
        StubBackend.awaitMain(() -> !PreferenceUtils.getStringOrEmpty("splash_ad_local").isEmpty());

        AdInfo ad = JsonUtils.fromJson(PreferenceUtils.getStringOrEmpty("splash_ad_local"), AdInfo.class);
        assertEquals("寒假阅读挑战", ad.title);
        byte[] png = Files.readAllBytes(new File(FileUtils.getRootDir() + File.separator + "ad", StringUtils.md5(ad.image)).toPath());
        assertEquals("PNG", new String(png, 1, 3));
    }

    @Test
    public void withNoAdForTheUserAnEarlierAdIsForgotten() {
        // An ad stored by an earlier start, which must be removed when the backend offers none.
        PreferenceUtils.putString("splash_ad_local", "{\"id\":60,\"title\":\"暑期阅读挑战\",\"image\":\"https://img.example/ad/summer.png\"}");
        // every seeded ad has run out
        StubBackend.store().setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(31)));
        try {
            PreferenceUtils.putBoolean("user_agreement", true);
            Screens.start(SplashActivity.class);
            runAdService();
            // The check is the wait itself: the test passes once the preference becomes empty.
            StubBackend.awaitMain(() -> PreferenceUtils.getStringOrEmpty("splash_ad_local").isEmpty());
        } finally {
            StubBackend.store().setClock(Clock.systemDefaultZone());
        }
    }
}
