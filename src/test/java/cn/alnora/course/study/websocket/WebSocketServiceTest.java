/*
 * Checks the study-time events the player's socket service sends, as the backend's SocketServer
 * records them. Opening the player signed in as liming opens one socket for user 10001. The page's
 * revived calls through UCFooPlugin start a card's time, and destroying the activity sends the
 * last card's elapsed time followed by a stop event. received() returns the events in arrival
 * order, so assertions index into it.
 */
package cn.alnora.course.study.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity;
import cn.alnora.stubserver.SocketServer;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The study time goes over socket.io to content.example, which the server setting points at the
 * stand-in's socket server: what the study player's socket service sends, as the server receives it.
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
        // Every result sent on this context is collected, so the first entry is the plugin's reply
        // to this call.
        CallbackContext page = new CallbackContext("UC" + action, web) {
            @Override
            public void sendPluginResult(PluginResult result) {
                synchronized (results) {
                    results.add(result);
                }
            }
        };
        CordovaPlugin target = web.getPluginManager().getPlugin(plugin);
        // execute runs on its own thread, as the bridge does; its checked JSONException is
        // rethrown unchecked because a Runnable cannot throw it.
        Thread bridge = new Thread(() -> {
            try {
                target.execute(action, args, page);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        bridge.start();
        try {
            // Joining makes sure execute has returned; the idle that follows lets results posted
            // to the main looper arrive.
            bridge.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        Screens.idle(300);
        return results;
    }

    @Test
    public void theStudyTimeOfEachCardReachesTheServerAndClosingThePlayerStopsIt() {
        Screens.home("liming");
        Intent task = new Intent(app(), EmbeddedWebViewActivity.class)
                .putExtra("webview_url", "501/courseware/5011/50111/g1").putExtra("extra_data_1", 2);
        // The player is built through a kept controller so the test can close it itself at the
        // end.
        ActivityController<EmbeddedWebViewActivity> opened = Robolectric.buildActivity(EmbeddedWebViewActivity.class, task).setup();
        EmbeddedWebViewActivity player = opened.get();
        // the socket is opened for the signed-in learner
        StubBackend.awaitMain(() -> SocketServer.openSockets(StubBackend.store(), "10001") == 1);

        // the first kick of a card starts its time (1 s is sent); more kicks of the same card send nothing
        for (int i = 0; i < 3; i++) {
            // Every kick answers OK, even the repeats that send nothing.
            PluginResult ok = call(player, "UCFooPlugin", "revived", "[\"501\",\"50111\",\"501/courseware/5011/50111/g1\"]").get(0);
            assertEquals(PluginResult.Status.OK.ordinal(), ok.getStatus());
        }
        call(player, "UCFooPlugin", "revived", "[\"501\",\"50112\",\"501/courseware/5011/50112/g1\"]");
        // Three kicks of 50111 and one of 50112 make exactly two events, one per distinct card.
        StubBackend.awaitMain(() -> received().size() == 2);
        SocketServer.StudyTime first = received().get(0);
        // The fields are compared in one list; the duration is a long, so 1L is needed for the
        // lists to be equal.
        assertEquals(List.of("kick", "10001", "utalk2", "501", "50111", "501/courseware/5011/50111/g1", 1L),
                List.of(first.event, first.userId, first.client, first.module, first.moduleGroup, first.url, first.duration));
        assertEquals("50112", received().get(1).moduleGroup);

        // a kick without its card is refused to the page
        PluginResult refused = call(player, "UCFooPlugin", "revived", "[\"501\",\"\",\"\"]").get(0);
        assertEquals(PluginResult.Status.ERROR.ordinal(), refused.getStatus());
        // An empty card and url are refused with an error whose message carries code 10.
        assertTrue(refused.getMessage().contains("\"code\":10"));

        // closing the player sends the card's time since its kick, then the stop
        Screens.idle(2500);
        opened.pause().stop().destroy();
        StubBackend.awaitMain(() -> received().size() == 4);
        SocketServer.StudyTime rest = received().get(2);
        assertEquals("50112", rest.moduleGroup);
        assertTrue(rest.duration >= 2 && rest.duration <= 4);
        assertEquals("stop", received().get(3).event);
        // Closing the player sends its events without showing any dialog.
        assertNull(Screens.dialog());
    }

    private static List<SocketServer.StudyTime> received() {
        return SocketServer.studyTimes(StubBackend.store());
    }
}
