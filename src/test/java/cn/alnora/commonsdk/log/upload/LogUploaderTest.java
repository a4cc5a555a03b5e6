/*
 * Robolectric tests that read the log entries held by StubBackend's log module to see what the app
 * uploads. An error answer from the server is uploaded with its level, code, category, user and
 * strategy version. A line logged below the strategy's level is not uploaded. uploaded() filters
 * the entries by message text.
 */
package cn.alnora.commonsdk.log.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.log.LogClient;
import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.learning.teacher.mvvm.view.activity.MessageDetailActivity;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's log as the log service receives it. */
@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {

    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
    }

    /** The entries the log service holds whose message has this text. */
    private static List<JsonObject> uploaded(String text) {
        List<JsonObject> found = new ArrayList<>();
        JsonArray entries;
        // the server adds entries while it holds the store, so they are read under the same lock
        synchronized (StubBackend.store()) {
            // The supplier yields null, so before the first upload there is no log state and the
            // helper returns an empty list.
            Object state = StubBackend.store().module("log", () -> null);
            if (state == null) {
                return found;
            }
            // Gson builds a new JSON tree from the state while the lock is held, so only that tree
            // is walked after the lock is released.
            entries = new Gson().toJsonTree(state).getAsJsonObject().getAsJsonArray("entries");
        }
        for (JsonElement e : entries) {
            if (e.getAsJsonObject().get("msg").getAsString().contains(text)) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    @Test
    public void anErrorTheServerGivesIsUploadedToTheLogServiceWithItsUser() {
        Screens.home("liming");
        // a notice that no longer exists, opened from a message
        Intent open = new Intent(ApplicationProvider.getApplicationContext(), MessageDetailActivity.class).putExtra("extra_data_1", 5999);
        Screens.start(MessageDetailActivity.class, open);
        // Waits on the main looper until the upload has reached the log service.
        StubBackend.awaitMain(() -> !uploaded("通知不存在").isEmpty());

        JsonObject entry = uploaded("通知不存在").get(0);
        assertEquals(40, entry.get("level").getAsInt());
        assertEquals("1404", entry.get("code").getAsString());
        assertEquals("native", entry.get("cat").getAsString());
        assertEquals("u-6f1c2a10001", entry.get("ssoId").getAsString());
        // The msg field is itself JSON text: its m field is again JSON text holding the server's
        // message, and ext.u carries the user's id.
        JsonObject msg = new Gson().fromJson(entry.get("msg").getAsString(), JsonObject.class);
        assertEquals("通知不存在", new Gson().fromJson(msg.get("m").getAsString(), JsonObject.class).get("message").getAsString());
        assertEquals("10001", msg.getAsJsonObject("ext").get("u").getAsString());
        // the service's strategy was taken on the way
        assertEquals("s-2024-09", entry.get("version").getAsString());
        // The strategy fetched from the log service is also kept locally under local_log_strategy.
        assertTrue(PreferenceUtils.getStringOrEmpty("local_log_strategy").contains("s-2024-09"));
    }

    @Test
    public void linesBelowTheStrategysLevelStayOnThePhone() {
        Screens.home("liming");
        LogClient.logNative("打开首页");
        LogClient.logMessage(LogClient.LEVEL_ERROR, "0", "播放失败", LogClient.TYPE_NATIVE);
        StubBackend.awaitMain(() -> !uploaded("播放失败").isEmpty());
        // The error line has arrived; another half second gives a line queued earlier time to
        // arrive before the test checks that it never did.
        Screens.idle(500);
        assertTrue(uploaded("打开首页").isEmpty());
    }
}
