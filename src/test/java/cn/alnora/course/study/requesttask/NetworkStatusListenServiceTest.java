/*
 * Checks that background saves made while offline wait in the database and are sent once
 * connectivity returns. network() swaps Robolectric's active network info and broadcasts
 * CONNECTIVITY_ACTION, which the application's network watcher receives. save() calls the plugin's
 * backgroundRequest on a worker thread, as the page does. The test saves twice offline under one
 * request id, checks that the server holds nothing, reconnects, and expects the second answer to
 * be the one stored.
 */
package cn.alnora.course.study.requesttask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity;
import cn.alnora.stubserver.CorsEndpoints;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Background requests made offline wait in the database and go out when the network returns. One
 * test only: the network watcher is bound once per process, to the first test's application.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStatusListenServiceTest {

    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
    }

    private static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** The system's connectivity change, as the device reports it. */
    private static void network(boolean connected) {
        // Both states report a Wi-Fi network; only the connected flag and state differ.
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Gives the receiver and any work it posts time to run before the caller continues.
        Screens.idle(300);
    }

    /** A save of the card's state, as the page sends it through UCHttpTaskPlugin. */
    private static void save(EmbeddedWebViewActivity player, String answer) throws Exception {
        CordovaWebView web = ((SystemWebView) Screens.view(player, "cordova_WebView")).getCordovaWebView();
        // The data field is itself a JSON string inside the JSON arguments, hence the doubled
        // escapes; answer is inserted raw, so it must not contain quotes or backslashes.
        String args = "[\"501/50111\",{\"method\":\"POST\",\"url\":\"/api/mobile/user_module/501/50111/\","
                + "\"data\":\"{\\\"state\\\":{\\\"answer\\\":\\\"" + answer + "\\\"},\\\"base\\\":\\\"\\\"}\"},2]";
        // The plugin's results are discarded; only what the server ends up storing is checked.
        CallbackContext page = new CallbackContext("save", web) {
            @Override
            public void sendPluginResult(PluginResult result) {
            }
        };
        // get() waits for execute to return and surfaces its failure as an ExecutionException,
        // covered by the method's throws clause.
        Executors.newSingleThreadExecutor().submit(() -> web.getPluginManager().getPlugin("UCHttpTaskPlugin")
                .execute("backgroundRequest", args, page)).get();
    }

    @Test
    public void savesMadeOfflineGoOutWhenTheNetworkReturnsTheLatestCopyWinning() throws Exception {
        Screens.installWebPackage();
        Screens.home("liming");
        Intent task = new Intent(app(), EmbeddedWebViewActivity.class)
                .putExtra("webview_url", "501/courseware/5011/50111/g1").putExtra("extra_data_1", 2);
        EmbeddedWebViewActivity player = Screens.start(EmbeddedWebViewActivity.class, task);

        network(false);
        // Both saves use request id 501/50111, so the same card's state is saved twice while
        // offline.
        save(player, "first");
        save(player, "second");
        // A full second of idling shows nothing leaves while offline, not merely that nothing has
        // left yet.
        Screens.idle(1000);
        assertNull(CorsEndpoints.moduleState(StubBackend.store(), "10001", "501", "50111"));

        network(true);
        StubBackend.awaitMain(() -> CorsEndpoints.moduleState(StubBackend.store(), "10001", "501", "50111") != null);
        // The extra idle lets any later send land before the check, so the assertion sees the
        // final stored state rather than the first arrival.
        Screens.idle(1500);
        assertEquals("\"second\"", CorsEndpoints.moduleState(StubBackend.store(), "10001", "501", "50111")
                .state.getAsJsonObject().get("answer").toString());
    }
}
