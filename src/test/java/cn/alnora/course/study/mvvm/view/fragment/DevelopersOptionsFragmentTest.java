/*
 * Checks the hidden developer options. Their entry is hidden in settings, but the options activity
 * can still be started directly. The mobile switch makes the player build its address on the
 * /_mobile/ path. The local switch, with an address set, makes the local server forward the page's
 * content calls to that address. LocalServerConfig is a singleton shared across the process, so
 * reset restores its flag, content address and base path after each run.
 */
package cn.alnora.course.study.mvvm.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.course.study.localserver.LocalServerConfig;
import cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity;
import cn.alnora.my.mvvm.view.activity.DevelopersOptionsActivity;
import cn.alnora.my.mvvm.view.activity.MySettingActivity;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DevelopersOptionsFragmentTest {

    @After
    public void reset() {
        ViewUtils.clearLoginInfo();
        // The config singleton outlives the test, so it must go back to its defaults here or the
        // next test would see this one's settings.
        LocalServerConfig.getInstance().setIsLocal(false);
        LocalServerConfig.getInstance().setContentApiAddress("");
        LocalServerConfig.getInstance().setBasePath("/_mobile_default/");
    }

    private static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** "status body" of a GET the page makes through the local server. */
    private static String get(String path) {
        try {
            // Same "status body" flattening as the page's calls: the error stream is read from 400
            // up, and an empty body gives just the code.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8190" + path).openConnection();
            int status = c.getResponseCode();
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            return status + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String loadedUrl(Activity player) {
        return shadowOf((WebView) Screens.view(player, "cordova_WebView")).getLastLoadedUrl();
    }

    @Test
    public void hiddenOptionsSwitchThePlayersPathAndSendThePagesCallsToTheSetAddress() {
        Screens.installWebPackage();
        Screens.home("liming");
        Activity settings = Screens.start(MySettingActivity.class);
        assertEquals(View.GONE, Screens.view(settings, "csiv_devolop").getVisibility());

        Activity options = Screens.start(DevelopersOptionsActivity.class);
        assertTrue(Screens.texts(options).contains("当前默认环境:default"));

        // joint debugging: the player takes its pages from /_mobile/
        Screens.tap(options, "sw_mobile");
        // The switch is persisted under the is_mobile preference, not only kept in the view.
        assertTrue(PreferenceUtils.getBoolean("is_mobile"));
        Intent task = new Intent(app(), EmbeddedWebViewActivity.class).putExtra("webview_url", "501/courseware/5011/50111/g1");
        Activity player = Screens.start(EmbeddedWebViewActivity.class, task);
        StubBackend.awaitMain(() -> loadedUrl(player) != null);
        // The address is built as base path, then "?cid=", then "#/" and the task's webview_url.
        assertEquals("http://127.0.0.1:8190/_mobile/?cid=#/501/courseware/5011/50111/g1", loadedUrl(player));

        // local service: the page's calls go to the content address set here instead of the package's map
        assertTrue(get("/course/api/course/501").contains("初中英语听说（七年级）"));
        Screens.tap(options, "sw_local");
        Screens.type(options, "et_address", "http://contentapi-dev.example");
        Screens.tap(options, "tv_set_address");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        String dev = get("/course/api/course/501");
        // The dev address is not answered, so the local server replies 404, and the body names the
        // forwarded URL, which shows where the call went.
        assertTrue(dev, dev.startsWith("404") && dev.contains("contentapi-dev.example/course/api/course/501"));
        Screens.type(options, "et_address", "http://contentapi.example");
        Screens.tap(options, "tv_set_address");
        // Setting an address the backend answers brings the content back, so the latest address
        // set wins.
        assertTrue(get("/course/api/course/501").contains("初中英语听说（七年级）"));
        assertTrue(PreferenceUtils.getBoolean("is_local"));
    }
}
