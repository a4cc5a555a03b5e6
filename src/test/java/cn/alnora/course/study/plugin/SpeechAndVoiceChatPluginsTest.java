package cn.alnora.course.study.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.course.study.avchat.AudioChatManager;
import cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity;
import cn.alnora.stubserver.CorsEndpoints;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Speech evaluation (UCClioPlugin, the clio engine) and the pair-work voice chat (NimAudioChatPlugin,
 * NetEase IM and RTC). Neither service is reachable from this machine: the speech socket's host
 * does not resolve and the IM stand-in reports a broken network.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechAndVoiceChatPluginsTest {
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    private ActivityController<EmbeddedWebViewActivity> opened;

    @After
    public void leave() {
        if (opened != null) {
            opened.pause().stop().destroy();
        }
        ViewUtils.clearLoginInfo();
    }

    private static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    private EmbeddedWebViewActivity open(Intent task) {
        StubBackend.signIn("liming");
        opened = Robolectric.buildActivity(EmbeddedWebViewActivity.class, task).setup();
        return opened.get();
    }

    /** Calls a plugin as the page's bridge does (off the main thread); its results as they come. */
    private static List<PluginResult> call(Activity player, String plugin, String action, String args) {
        CordovaWebView web = ((SystemWebView) Screens.view(player, "cordova_WebView")).getCordovaWebView();
        List<PluginResult> results = new ArrayList<>();
        CallbackContext page = new CallbackContext(plugin + action, web) {
            @Override
            public void sendPluginResult(PluginResult result) {
                synchronized (results) {
                    results.add(result);
                }
            }
        };
        try {
            Executors.newSingleThreadExecutor().submit(() -> web.getPluginManager().getPlugin(plugin).execute(action, args, page)).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new AssertionError(e);
        }
        Screens.idle(300);
        return results;
    }

    private static JSONObject first(List<PluginResult> results) throws JSONException {
        StubBackend.awaitMain(() -> !results.isEmpty());
        return new JSONObject(results.get(0).getMessage());
    }

    @Test
    public void anEvaluationThePageStartsNeedsTheMicrophoneAndItsFailureIsReported() throws JSONException {
        EmbeddedWebViewActivity player = open(new Intent(app(), EmbeddedWebViewActivity.class)
                .putExtra("webview_url", "501/courseware/5011/50111/g1").putExtra("extra_data_1", 2));
        call(player, "UCClioPlugin", "create", "[\"q1\"]");

        // the microphone is asked for; refused, the page is told
        List<PluginResult> refused = call(player, "UCClioPlugin", "start", "[\"Nice to meet you.\",100,1]");
        ShadowActivity.PermissionsRequest ask = shadowOf(player).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, ask.requestedPermissions[0]);
        player.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        JSONObject denied = first(refused);
        assertEquals(2, denied.getInt("code"));
        assertEquals("权限被拒绝，请在设置中开启相关权限", denied.getString("msg"));

        // allowed, the evaluation starts but cannot reach the speech service
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<PluginResult> evaluation = call(player, "UCClioPlugin", "start", "[\"Nice to meet you.\",100,1]");
        Screens.idle(2500);
        JSONObject failed = first(evaluation);
        assertEquals(ERROR, evaluation.get(0).getStatus());
        assertEquals("评测失败", failed.getString("msg"));
        String code = String.valueOf(failed.getInt("code"));
        StubBackend.awaitMain(() -> CorsEndpoints.beacons(StubBackend.store()).stream().anyMatch(b ->
                b.kind.equals("mobile_clio") && b.code.equals(code) && "u-6f1c2a10001".equals(b.openid)
                        && player.getUrl().equals(b.url) && b.uuid != null && !b.uuid.isEmpty()));

        // what the page must give
        assertEquals(1, first(call(player, "UCClioPlugin", "start", "[\"\",100,1]")).getInt("code"));
        assertEquals(99601, first(call(player, "UCClioPlugin", "start", "[\"Nice to meet you.\",100,7]")).getInt("code"));
    }

    @Test
    public void pairWorkVoiceChatTellsThePageTheImServerCannotBeReachedAndTheJoinFailed() throws JSONException {
        AudioChatManager.getInstance().setAccount("utalk_10001", "token-10001");
        EmbeddedWebViewActivity player = open(new Intent(app(), EmbeddedWebViewActivity.class).putExtra("extra_data_1", 4)
                .putExtra("extra_data_2", "/utalk/#/utalk_mobile/pairwork/talk?yunXinAccId=utalk_10001").putExtra("extra_data_3", true));
        List<PluginResult> events = call(player, "NimAudioChatPlugin", "init", "[]");
        JSONObject status = first(events);
        assertEquals("disconnect", status.getString("type"));

        call(player, "NimAudioChatPlugin", "joinChannel", "[\"1001\",\"room-301-1\",\"rtc-token\"]");
        StubBackend.awaitMain(() -> events.size() == 2);
        assertEquals("joinChannelFail", new JSONObject(events.get(1).getMessage()).getString("type"));
        assertTrue(events.get(1).getKeepCallback());

        // leaving the talk logs out of IM and releases the call engine: nothing more reaches the page
        opened.pause().stop().destroy();
        opened = null;
        AudioChatManager.getInstance().joinChannel2(1002, "room-301-2", "rtc-token");
        Screens.idle(300);
        assertEquals(2, events.size());
    }
}
