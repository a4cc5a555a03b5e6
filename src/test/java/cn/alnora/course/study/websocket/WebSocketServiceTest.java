package cn.alnora.course.study.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity;
import cn.alnora.stubserver.CorsEndpoints;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The study time goes over socket.io to content.example, which is not reachable from this machine:
 * what is tested is the app's side of it, the socket service and its task queue while offline.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketServiceTest {

    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
    }

    private static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Calls a plugin action as the page's bridge does (off the main thread); returns its results. */
    private static List<PluginResult> call(EmbeddedWebViewActivity player, String plugin, String action, String args) {
        CordovaWebView web = ((SystemWebView) Screens.view(player, "cordova_WebView")).getCordovaWebView();
        List<PluginResult> results = new ArrayList<>();
        CallbackContext page = new CallbackContext("UC" + action, web) {
            @Override
            public void sendPluginResult(PluginResult result) {
                synchronized (results) {
                    results.add(result);
                }
            }
        };
        CordovaPlugin target = web.getPluginManager().getPlugin(plugin);
        Thread bridge = new Thread(() -> {
            try {
                target.execute(action, args, page);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        bridge.start();
        try {
            bridge.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        Screens.idle(300);
        return results;
    }

    private static boolean sockErrorReportedFor(String openid) {
        return CorsEndpoints.beacons(StubBackend.store()).stream()
                .anyMatch(b -> b.kind.equals("mobile_sock") && "101".equals(b.code) && openid.equals(b.openid) && "4".equals(b.client));
    }

    @Test
    public void studyTimeKicksThatCannotBeSentAreToldToTheLearnerAfterTheThirdCard() {
        Screens.home("liming");
        Intent task = new Intent(app(), EmbeddedWebViewActivity.class)
                .putExtra("webview_url", "501/courseware/5011/50111/g1").putExtra("extra_data_1", 2);
        EmbeddedWebViewActivity player = Screens.start(EmbeddedWebViewActivity.class, task);
        // the socket is opened for the signed-in learner; its failure to connect is reported
        StubBackend.awaitMain(() -> sockErrorReportedFor("u-6f1c2a10001"));

        // kicks of the same card are one study session: one unsent report, no warning yet
        for (int i = 0; i < 3; i++) {
            PluginResult ok = call(player, "UCFooPlugin", "revived", "[\"501\",\"50111\",\"501/courseware/5011/50111/g1\"]").get(0);
            assertEquals(PluginResult.Status.OK.ordinal(), ok.getStatus());
        }
        Screens.idle(1000);
        assertNull(Screens.dialog());

        call(player, "UCFooPlugin", "revived", "[\"501\",\"50112\",\"501/courseware/5011/50112/g1\"]");
        Screens.idle(1000);
        assertNull(Screens.dialog());
        call(player, "UCFooPlugin", "revived", "[\"501\",\"50121\",\"501/courseware/5012/50121/g1\"]");
        StubBackend.awaitMain(() -> Screens.dialog() != null);
        Dialog warning = Screens.dialog();
        assertTrue(Screens.texts(warning.getWindow().getDecorView()).contains("学习时长上报失败，请检查网络后重试"));

        // a kick without its card is refused to the page
        PluginResult refused = call(player, "UCFooPlugin", "revived", "[\"501\",\"\",\"\"]").get(0);
        assertEquals(PluginResult.Status.ERROR.ordinal(), refused.getStatus());
        assertTrue(refused.getMessage().contains("\"code\":10"));
    }
}
