/*
 * Drives UCHttpTaskPlugin inside a real EmbeddedWebViewActivity the way the page's bridge does.
 * Each call builds a CallbackContext that collects every result into a synchronized list, runs
 * execute on a worker thread and returns that list. Later answers for queued requests are found in
 * the list by their id field. The tests first subscribe with backgroundResponse and then send with
 * backgroundRequest, except where a failure must wait for a late subscriber. They then check the
 * module state the backend stored, and that the request table in AppDataBase drains to zero once
 * each request has been delivered.
 */
package cn.alnora.course.study.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.room.database.AppDataBase;
import cn.alnora.commonsdk.room.table.HttpRequest;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity;
import cn.alnora.stubserver.CorsEndpoints;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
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

/**
 * The page's background requests: kept in the database, sent by the request service through the
 * package's address map, retried, and answered on the page's backgroundResponse channel.
 */
@RunWith(RobolectricTestRunner.class)
public class UCHttpTaskPluginTest {
    /**
     * Module 501, card 50111: the same ids as the opened webview_url, and the ids the first test
     * uses to look up the stored state.
     */
    private static final String CARD_PATH = "/api/mobile/user_module/501/50111/";

    /**
     * Set only by openCard; it stays null in a test that never opens the player, which is why
     * leave checks it.
     */
    private ActivityController<EmbeddedWebViewActivity> opened;

    /** Leaves the player, as the user does: its plugins stop listening for results. */
    @After
    public void leave() {
        if (opened != null) {
            opened.pause().stop().destroy();
        }
        // Runs whether or not a card was opened, so every test begins from the same signed-in-once
        // state.
        ViewUtils.clearLoginInfo();
    }

    private static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    private EmbeddedWebViewActivity openCard() {
        // Order matters: the web package is installed and the user signed in before the player is
        // built from the intent.
        Screens.installWebPackage();
        Screens.home("liming");
        Intent task = new Intent(app(), EmbeddedWebViewActivity.class)
                .putExtra("webview_url", "501/courseware/5011/50111/g1").putExtra("extra_data_1", 2);
        // setup() takes the activity through create, start and resume, so the Cordova view and its
        // plugin manager exist before call looks them up.
        opened = Robolectric.buildActivity(EmbeddedWebViewActivity.class, task).setup();
        return opened.get();
    }

    /** Calls the plugin as the page's bridge does (off the main thread); its results as they come. */
    private static List<PluginResult> call(EmbeddedWebViewActivity player, String action, String args) {
        CordovaWebView web = ((SystemWebView) Screens.view(player, "cordova_WebView")).getCordovaWebView();
        List<PluginResult> results = new ArrayList<>();
        // Overriding sendPluginResult catches every result sent on this context, so one
        // backgroundResponse subscription keeps collecting answers long after execute returns; the
        // lock guards against plugin threads adding while find reads.
        CallbackContext page = new CallbackContext("UCHttpTaskPlugin" + action, web) {
            @Override
            public void sendPluginResult(PluginResult result) {
                synchronized (results) {
                    results.add(result);
                }
            }
        };
        // Waits only for execute itself to return; answers that arrive later land in the same
        // list, which is why callers wait through delivered.
        offMain(() -> web.getPluginManager().getPlugin("UCHttpTaskPlugin").execute(action, args, page));
        return results;
    }

    /**
     * Blocks until the work finishes and turns any failure into an AssertionError, so a failing
     * task fails the test; it is also used to run the DAO queries off the main thread.
     */
    private static <T> T offMain(Callable<T> work) {
        try {
            return Executors.newSingleThreadExecutor().submit(work).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The data goes in as a JSON string, not a nested object; for example request(CARD_PATH,
     * "POST", data) gives method POST, url set to the card path, a JSON content-type header and
     * data as escaped text.
     */
    private static String request(String path, String method, String data) {
        try {
            return new JSONObject().put("method", method).put("url", path)
                    .put("headers", new JSONObject().put("Content-type", "application/json"))
                    .put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The result with this request id delivered on the channel. */
    private static JSONObject delivered(List<PluginResult> channel, String reqId) {
        // Polls until a result with this id appears, then searches once more to return it.
        StubBackend.awaitMain(() -> find(channel, reqId) != null);
        return find(channel, reqId);
    }

    /**
     * Every result message is parsed as JSON; messages that fail to parse are skipped, the first
     * one whose id matches wins, and null means none has arrived yet.
     */
    private static JSONObject find(List<PluginResult> channel, String reqId) {
        synchronized (channel) {
            for (PluginResult r : channel) {
                try {
                    JSONObject o = new JSONObject(r.getMessage());
                    if (reqId.equals(o.optString("id"))) {
                        return o;
                    }
                } catch (JSONException ignored) {
                }
            }
        }
        return null;
    }

    @Test
    public void aBackgroundSaveIsSentToTheServerAndItsAnswerReachesThePage() throws JSONException {
        EmbeddedWebViewActivity player = openCard();
        // The channel is opened before the save so that the answer has a listener to be delivered
        // to.
        List<PluginResult> channel = call(player, "backgroundResponse", "[]");
        String data = "{\"state\":{\"answers\":{\"1\":\"b\",\"2\":\"sdddc\"}},\"base\":\"\",\"force\":false}";
        // The argument array is the request id, the request, and a trailing number passed as given
        // (3 in the next test, where the stored retry count is also 3).
        List<PluginResult> saved = call(player, "backgroundRequest",
                "[\"501/50111\"," + request(CARD_PATH, "POST", data) + ",2]");
        // The first result is the immediate acknowledgement, sent before the server has answered.
        assertEquals(PluginResult.Status.OK.ordinal(), saved.get(0).getStatus());

        JSONObject answer = delivered(channel, "501/50111");
        assertEquals(200, answer.getInt("code"));
        assertEquals(CARD_PATH, answer.getJSONObject("payload").getString("url"));
        assertTrue(answer.getString("response").contains("\"commit\""));
        // 10001 is the id under which the backend stores the signed-in learner's state.
        CorsEndpoints.ModuleState kept = CorsEndpoints.moduleState(StubBackend.store(), "10001", "501", "50111");
        assertEquals("{\"1\":\"b\",\"2\":\"sdddc\"}", kept.state.getAsJsonObject().get("answers").toString());
        // delivered once: the request is gone from the queue
        StubBackend.awaitMain(() -> offMain(() -> AppDataBase.getInstance(app()).httpRequestDao().count()) == 0);
    }

    @Test
    public void aRefusedRequestIsTriedToItsLimitAndKeptUntilThePageListens() throws JSONException {
        EmbeddedWebViewActivity player = openCard();
        // Nothing listens yet, and card 99999 is unknown to the server, so the request keeps
        // failing.
        call(player, "backgroundRequest", "[\"501/99999\"," + request("/api/mobile/user_module/501/99999/", "POST", "{\"state\":{}}") + ",3]");
        // Waits until the selectMinStatus(0) query returns exactly this one row.
        StubBackend.awaitMain(() -> offMain(() -> AppDataBase.getInstance(app()).httpRequestDao().selectMinStatus(0).size()) == 1);
        HttpRequest tried = offMain(() -> AppDataBase.getInstance(app()).httpRequestDao().selectByReqId("501/99999").get(0));
        assertEquals(3, tried.getRetryTimes());
        assertEquals(404, tried.getCode());

        // Subscribing late still receives the failure, which was kept in the table until now.
        List<PluginResult> channel = call(player, "backgroundResponse", "[]");
        JSONObject failed = delivered(channel, "501/99999");
        assertEquals(404, failed.getInt("code"));
        assertEquals("request fail", failed.getString("error"));

        // only POST is sent; an unknown request cannot be cancelled
        call(player, "backgroundRequest", "[\"read\"," + request(CARD_PATH, "GET", "") + ",3]");
        // The GET comes back on the channel with code 102 instead of being sent.
        assertEquals(102, delivered(channel, "read").getInt("code"));
        PluginResult cancel = call(player, "backgroundCancel", "[\"501/404\"]").get(0);
        // Cancelling an id that was never queued answers with the plain message "5".
        assertEquals("5", cancel.getMessage());
        StubBackend.awaitMain(() -> offMain(() -> AppDataBase.getInstance(app()).httpRequestDao().count()) == 0);
    }
}
