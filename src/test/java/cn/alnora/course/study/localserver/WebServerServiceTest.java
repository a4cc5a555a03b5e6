package cn.alnora.course.study.localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.course.study.service2.ServiceConnector;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The local web server (port 8190) the study player loads its pages from. One test only: the
 * server, once started, lives on in the process with the files directory of the test that started
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServerServiceTest {

    @After
    public void signOut() {
        ViewUtils.clearLoginInfo();
    }

    private static void write(File dir, String path, String text) {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        try {
            Files.writeString(file.toPath(), text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "status body" of a GET to the local server, as the web view sends it. */
    private static String get(String path, String... headers) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8190" + path).openConnection();
            for (int i = 0; i < headers.length; i += 2) {
                c.setRequestProperty(headers[i], headers[i + 1]);
            }
            int status = c.getResponseCode();
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            return status + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String etag(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8190" + path).openConnection();
            c.getResponseCode();
            return c.getHeaderField("ETag");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject json(String response) {
        return JsonParser.parseString(response.substring(response.indexOf(' ') + 1)).getAsJsonObject();
    }

    @Test
    public void servesTheInstalledPackageAndTheSignedInUserAndPassesContentCallsToTheServer() {
        Screens.installWebPackage();
        Screens.home("liming");
        StubBackend.awaitMain(() -> ServiceConnector.getInstance().isServerRunning());

        // the pages the player composes: the study, the exercise (homework, tests) and cordova.js
        String page = get("/_mobile_default/?cid=");
        assertTrue(page, page.startsWith("200 ") && page.contains("<title>课程学习</title>"));
        assertTrue(get("/uex/_exerciseType_2/_for_default/preview.html").contains("<title>练习</title>"));
        assertTrue(get("/cordova/cordova.js").contains("PLATFORM_VERSION_BUILD_LABEL = '8.1.0'"));

        JsonObject user = json(get("/auth/api/user"));
        assertEquals("10001", user.get("user_id").getAsString());
        assertEquals("李明", user.get("user_name").getAsString());
        assertEquals(UserSession.getServiceTicket(), user.get("ticket").getAsString());
        assertEquals(50, user.get("record_mode").getAsInt());

        JsonObject course = json(get("/course/api/course/501"));
        assertEquals("初中英语听说（七年级）", course.getAsJsonObject("rs").get("name").getAsString());
        // a course of another school: the server's refusal reaches the page as it is
        assertEquals(1403, json(get("/course/api/course/502")).get("code").getAsInt());

        // an unchanged file is not sent again; the app's files outside the package are not served
        String tag = etag("/cordova/cordova.js");
        assertTrue(get("/cordova/cordova.js", "If-None-Match", tag).startsWith("304"));
        write(ApplicationProvider.getApplicationContext().getFilesDir(), "account.json", "{\"ticket\":\"x\"}");
        assertTrue(get("/cordova/../../account.json").startsWith("404"));
        assertTrue(get("/_mobile/../../account.json").startsWith("404"));
        assertTrue(get("/apps/unknown.html").startsWith("404"));

        // a medium the page had the app keep (localMedia) is read back under /local; no other file is
        File files = ApplicationProvider.getApplicationContext().getFilesDir();
        write(files, "h5video/a.mp3", "mp3");
        assertEquals("200 mp3", get("/local" + new File(files, "h5video/a.mp3").getAbsolutePath()));
        assertTrue(get("/local" + new File(files, "account.json").getAbsolutePath()).startsWith("404"));
    }
}
