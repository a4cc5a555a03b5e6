/*
 * Drives the speech evaluation and voice chat plugins through the same entry the page's bridge
 * uses. call runs the plugin's execute on a background thread with a CallbackContext that only
 * collects results into a list. It then idles the main looper so results sent later can arrive.
 * Each test opens the player through an ActivityController kept in opened, so leave can take it
 * down. leave also clears the recorded audio source and the login. speak feeds a tone to
 * ShadowAudioRecord and grants the record and storage permissions; the first test speaks only
 * after testing a refused microphone.
 */
package cn.alnora.course.study.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.utils.FileUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.course.study.avchat.AudioChatManager;
import cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity;
import cn.alnora.stubserver.CorsEndpoints;
import cn.alnora.testing.Microphone;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.io.File;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Speech evaluation (UCClioPlugin with the clio engine and the stand-in's speech socket; UCChiVoxPlugin
 * and UCTencentTaiPlugin with their engines' stand-ins) and the pair-work voice chat
 * (NimAudioChatPlugin, the NetEase IM and RTC stand-ins), as the study page calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechAndVoiceChatPluginsTest {
    /**
     * Compared with PluginResult.getStatus, which returns the ordinal of the status enum.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();

    /**
     * Holds the open player so teardown can destroy it. It is set to null by a test that destroys
     * the player itself, so leave skips it.
     */
    private ActivityController<EmbeddedWebViewActivity> opened;

    @After
    public void leave() {
        if (opened != null) {
            // Driving the lifecycle down lets the plugins release engines and recorders before the
            // next test.
            opened.pause().stop().destroy();
        }
        ShadowAudioRecord.clearSource();
        ViewUtils.clearLoginInfo();
    }

    private static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    private EmbeddedWebViewActivity open(Intent task) {
        // Sign-in happens before the activity is built, so the player is created with a session.
        StubBackend.signIn("liming");
        // setup runs the activity through create, start, resume and visible.
        opened = Robolectric.buildActivity(EmbeddedWebViewActivity.class, task).setup();
        return opened.get();
    }

    /** Calls a plugin as the page's bridge does (off the main thread); its results as they come. */
    private static List<PluginResult> call(Activity player, String plugin, String action, String args) {
        CordovaWebView web = ((SystemWebView) Screens.view(player, "cordova_WebView")).getCordovaWebView();
        List<PluginResult> results = new ArrayList<>();
        // Results go into the list instead of a web view. The additions are synchronized because
        // plugins may send results from other threads while the main thread reads the list.
        CallbackContext page = new CallbackContext(plugin + action, web) {
            @Override
            public void sendPluginResult(PluginResult result) {
                synchronized (results) {
                    results.add(result);
                }
            }
        };
        try {
            // get waits only until execute returns; results sent later arrive during the idle or
            // while first polls. A plugin exception surfaces as an AssertionError.
            Executors.newSingleThreadExecutor().submit(() -> web.getPluginManager().getPlugin(plugin).execute(action, args, page)).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new AssertionError(e);
        }
        Screens.idle(300);
        return results;
    }

    private static JSONObject first(List<PluginResult> results) throws JSONException {
        // Waits for at least one result, then parses the first message as a JSON object. Later
        // results are ignored.
        StubBackend.awaitMain(() -> !results.isEmpty());
        return new JSONObject(results.get(0).getMessage());
    }

    @Test
    public void anEvaluationNeedsTheMicrophoneAndTheSpeechServiceScoresWhatWasRecorded() throws JSONException {
        EmbeddedWebViewActivity player = open(new Intent(app(), EmbeddedWebViewActivity.class)
                .putExtra("webview_url", "501/courseware/5011/50111/g1").putExtra("extra_data_1", 2));
        call(player, "UCClioPlugin", "create", "[\"q1\"]");

        // the microphone is asked for; refused, the page is told
        List<PluginResult> refused = call(player, "UCClioPlugin", "start", "[\"Nice to meet you.\",100,1]");
        ShadowActivity.PermissionsRequest ask = shadowOf(player).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, ask.requestedPermissions[0]);
        // The denial is fed back through the activity's permission callback, and the evaluation
        // answers the page with code 2.
        player.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        JSONObject denied = first(refused);
        assertEquals(2, denied.getInt("code"));
        assertEquals("权限被拒绝，请在设置中开启相关权限", denied.getString("msg"));

        // allowed, the recording streams to the speech service, which scores it once the page stops
        // (here longer than the socket server's 5 s wait for a first request, which a speech socket mustn't hit)
        speak();
        List<PluginResult> evaluation = call(player, "UCClioPlugin", "start", "[\"Nice to meet you.\",100,1]");
        Screens.idle(6000);
        List<PluginResult> stopped = call(player, "UCClioPlugin", "stop", "[]");
        JSONObject result = new JSONObject(first(evaluation).getString("result"));
        assertEquals(OK, evaluation.get(0).getStatus());
        assertEquals("sent.score", result.getString("apiName"));
        assertEquals(100, result.getInt("score"));
        // The tone was recorded for well over half a second, so the measured duration must be at
        // least 500.
        assertTrue(result.getLong("duration") >= 500);
        assertTrue(first(stopped).getString("fileName").endsWith(".wav"));
        // A report beacon for this evaluation must reach the backend: clio kind, code 0, the
        // user's openid hash, the page's URL and the uuid from the result.
        StubBackend.awaitMain(() -> CorsEndpoints.beacons(StubBackend.store()).stream().anyMatch(b ->
                b.kind.equals("mobile_clio") && b.code.equals("0") && "u-6f1c2a10001".equals(b.openid)
                        && player.getUrl().equals(b.url) && result.optString("uuid").equals(b.uuid)));

        // what the page must give
        assertEquals(1, first(call(player, "UCClioPlugin", "start", "[\"\",100,1]")).getInt("code"));
        assertEquals(99601, first(call(player, "UCClioPlugin", "start", "[\"Nice to meet you.\",100,7]")).getInt("code"));
    }

    @Test
    public void theTwoOtherEnginesScoreWhatTheyRecordedAndKeepTheRecording() throws JSONException {
        speak();
        EmbeddedWebViewActivity player = open(new Intent(app(), EmbeddedWebViewActivity.class)
                .putExtra("webview_url", "501/courseware/5011/50111/g1").putExtra("extra_data_1", 2));
        // Both engines run the same start, wait, stop script on the one open player.
        for (String plugin : List.of("UCChiVoxPlugin", "UCTencentTaiPlugin")) {
            List<PluginResult> evaluation = call(player, plugin, "start", "[\"Nice to meet you.\",100,1]");
            Screens.idle(1000);
            List<PluginResult> stopped = call(player, plugin, "stop", "[]");
            JSONObject result = new JSONObject(first(evaluation).getString("result"));
            assertEquals(plugin, OK, evaluation.get(0).getStatus());
            assertEquals(plugin, 100, result.getInt("score"));
            assertTrue(plugin, result.getLong("duration") >= 500);
            String fileName = first(stopped).getString("fileName");
            // The engines keep recordings in different places: ChiVox under the storage path,
            // Tencent under the audio directory.
            File recording = new File(plugin.equals("UCChiVoxPlugin") ? FileUtils.getStoragePath() + fileName : FileUtils.getAudioDir() + fileName);
            assertTrue(plugin, recording.length() > 1000);
            Screens.idle(100);
            // getLatestDialog is null when no dialog was ever shown; either way no loading dialog
            // may still be up after stopping.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(plugin, loading == null || !loading.isShowing());
        }
    }

    @Test
    public void aSentenceInAPassageIsScoredAgainstItsText() throws JSONException {
        speak();
        EmbeddedWebViewActivity player = open(new Intent(app(), EmbeddedWebViewActivity.class)
                .putExtra("webview_url", "501/courseware/5011/50111/g1").putExtra("extra_data_1", 2));
        // With 6 as the third argument, the result shows a passage-reading core type, with the
        // sentence as the reference text.
        List<PluginResult> evaluation = call(player, "UCChiVoxPlugin", "start", "[\"Nice to meet you.\",100,6]");
        Screens.idle(1000);
        call(player, "UCChiVoxPlugin", "stop", "[]");
        JSONObject result = new JSONObject(first(evaluation).getString("result"));
        assertEquals("en.prtl.exam", result.getString("coreType"));
        assertEquals("Nice to meet you.", result.getJSONObject("refText").getJSONArray("lm").getJSONObject(0).getString("text"));
    }

    @Test
    public void pairWorkVoiceChatSignsInJoinsTheTalkAndLeavesItForAPhoneCall() throws JSONException {
        // The chat account is set before the player opens, so init can sign in with it.
        AudioChatManager.getInstance().setAccount("utalk_10001", "token-10001");
        // Task type 4 takes the page path from extra_data_2 instead of webview_url.
        EmbeddedWebViewActivity player = open(new Intent(app(), EmbeddedWebViewActivity.class).putExtra("extra_data_1", 4)
                .putExtra("extra_data_2", "/utalk/#/utalk_mobile/pairwork/talk?yunXinAccId=utalk_10001").putExtra("extra_data_3", true));
        List<PluginResult> events = call(player, "NimAudioChatPlugin", "init", "[]");
        // init's callback stays registered, and later channel events also arrive on this list, not
        // on the lists returned by joinChannel.
        assertEquals("connect", first(events).getString("type"));

        String join = "[\"1001\",\"room-301-1\",\"rtc-token\"]";
        call(player, "NimAudioChatPlugin", "joinChannel", join);
        StubBackend.awaitMain(() -> events.size() == 2);
        assertEquals("joinChannelSuccess", new JSONObject(events.get(1).getMessage()).getString("type"));
        // The keep-callback flag keeps the page's init callback open for more events.
        assertTrue(events.get(1).getKeepCallback());
        call(player, "NimAudioChatPlugin", "sendCustomSysMsg", "[\"utalk_10003\",\"ready\"]");
        // The message is checked through the chat manager's log line, since nothing reaches the
        // page for it.
        assertTrue(ShadowLog.getLogsForTag("AudioChatManager").stream().anyMatch(l -> l.msg.equals("sendTextMsg : Success ready")));

        // in the channel, joining it again does nothing; a phone call leaves it, so the page can join again
        call(player, "NimAudioChatPlugin", "joinChannel", join);
        assertEquals(2, events.size());
        // A ringing phone-state broadcast makes the player leave the channel; the idle lets the
        // receiver run.
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        Screens.idle(300);
        call(player, "NimAudioChatPlugin", "joinChannel", join);
        StubBackend.awaitMain(() -> events.size() == 3);
        assertEquals("joinChannelSuccess", new JSONObject(events.get(2).getMessage()).getString("type"));

        // leaving the talk logs out of IM and releases the call engine: nothing more reaches the page
        opened.pause().stop().destroy();
        // The player was destroyed here, so clearing the field stops leave from destroying it
        // twice.
        opened = null;
        // A direct join after destroy must produce no event for the page; the count stays at 3.
        AudioChatManager.getInstance().joinChannel(1002, "room-301-2", "rtc-token");
        Screens.idle(300);
        assertEquals(3, events.size());
    }

    /** The learner speaks (a tone) into a microphone that may be used. */
    private static void speak() {
        ShadowAudioRecord.setSource(Microphone.TONE);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
