/*
 * Robolectric tests of the embedded study player's Cordova plugins. They call each plugin's
 * execute as the page's bridge would and collect the PluginResults the page would receive.
 * openCard signs in and opens the player on a course card, and leave destroys the player if it is
 * still alive and clears the login. call runs execute on a new single-thread executor, waits for
 * it to return, then idles the main looper; results that arrive later still land in the same list,
 * which only() waits on.
 */
package cn.alnora.course.study.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.mvvm.view.activity.CommonWebViewActivity;
import cn.alnora.commonsdk.utils.ViewUtils;
import cn.alnora.course.study.mvvm.view.activity.EmbeddedWebViewActivity;
import cn.alnora.repository.manager.RepositoryManager;
import cn.alnora.testing.Screens;
import cn.alnora.testing.StubBackend;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing_impl.ui.BoxingActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The native calls a study page makes through its Cordova plugins, with the arguments the page
 * sends; the results are what the page's callbacks receive.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyBridgePluginsTest {
    /**
     * Ordinals of the Cordova status enum, to compare with PluginResult.getStatus(), which returns
     * the status as an int.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    private ActivityController<EmbeddedWebViewActivity> opened;

    @After
    public void leave() {
        // A test may have destroyed the activity already; destroying it again is skipped.
        if (opened != null && !opened.get().isDestroyed()) {
            opened.pause().stop().destroy();
        }
        ViewUtils.clearLoginInfo();
    }

    private static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    private EmbeddedWebViewActivity openCard() {
        StubBackend.signIn("liming");
        Intent task = new Intent(app(), EmbeddedWebViewActivity.class)
                .putExtra("webview_url", "501/courseware/5011/50111/g1").putExtra("extra_data_1", 2);
        opened = Robolectric.buildActivity(EmbeddedWebViewActivity.class, task).setup();
        return opened.get();
    }

    /** Calls a plugin as the page's bridge does (off the main thread); its results as they come. */
    private static List<PluginResult> call(Activity player, String plugin, String action, String args) {
        CordovaWebView web = ((SystemWebView) Screens.view(player, "cordova_WebView")).getCordovaWebView();
        List<PluginResult> results = new ArrayList<>();
        // Acts as the page's callback: every result the plugin sends is added under the list's
        // lock, from whichever thread sends it.
        CallbackContext page = new CallbackContext(plugin + action, web) {
            @Override
            public void sendPluginResult(PluginResult result) {
                synchronized (results) {
                    results.add(result);
                }
            }
        };
        try {
            // get() waits for execute to return and rethrows any failure as ExecutionException,
            // which becomes an assertion failure.
            Executors.newSingleThreadExecutor().submit(() -> web.getPluginManager().getPlugin(plugin).execute(action, args, page)).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new AssertionError(e);
        }
        // Results a plugin posts to the main thread arrive during this idle.
        Screens.idle(300);
        return results;
    }

    private static PluginResult only(List<PluginResult> results) {
        // Waits until the first result arrives; any later results in the list are ignored.
        StubBackend.awaitMain(() -> !results.isEmpty());
        return results.get(0);
    }

    /** The result's object; the storage plugin sends it as JSON text. */
    private static JSONObject json(PluginResult result) throws JSONException {
        Object value = new JSONTokener(result.getMessage()).nextValue();
        // nextValue yields a JSONObject when the message is an object, or a String when the plugin
        // sent JSON text as a string, which is then parsed again.
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject((String) value);
    }

    @Test
    public void thePageReadsTheDeviceOpensAPageForAResultAndReturnsToTheList() throws JSONException {
        EmbeddedWebViewActivity player = openCard();
        JSONObject device = json(only(call(player, "UCFooPlugin", "getDeviceInfo", "[]")));
        assertEquals("android", device.getString("uni-os"));
        assertEquals("207600", device.getString("uni-client-ver"));
        // uni-openid-hash must equal the session's hash for the signed-in user.
        assertEquals(UserSession.getOpenidHash(), device.getString("uni-openid-hash"));

        List<PluginResult> help = call(player, "UCFooPlugin", "openWebview", "[\"https://portal.example/v2/h5/app/help/stufaq.html\",\"常见问题\"]");
        // openWebview starts CommonWebViewActivity for a result, and its callback gets a result
        // only when that page returns.
        Intent page = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://portal.example/v2/h5/app/help/stufaq.html", page.getStringExtra("webview_url"));
        assertEquals("常见问题", page.getStringExtra("webview_title"));
        // The result extra of the returned page reaches the callback, together with code "0".
        shadowOf(player).receiveResult(page, Activity.RESULT_OK, new Intent().putExtra("result", "read"));
        JSONObject back = json(only(help));
        assertEquals("0", back.getString("code"));
        assertEquals("read", back.getString("result"));

        // no address, no page; sharing ends as the user leaves the share board
        assertEquals(-7, json(only(call(player, "UCFooPlugin", "openWebview", "[\"\",\"常见问题\"]"))).getInt("code"));
        List<PluginResult> shared = call(player, "UCFooPlugin", "shareUrl", "[\"https://site.example/share/501\",\"\",\"初中英语听说\",\"第一单元\"]");
        // Cancelling the share board dialog ends the share with an ERROR result whose code is 203.
        Screens.dialog().cancel();
        Screens.idle(100);
        PluginResult share = only(shared);
        assertEquals(ERROR, share.getStatus());
        assertEquals(203, json(share).getInt("code"));

        // naviGobackAndRefresh finishes the player and sets RESULT_OK for the screen that started
        // it.
        call(player, "UCFooPlugin", "naviGobackAndRefresh", "[]");
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
    }

    @Test
    public void theStudyPageStaysOnTheLocalServerAndALinkToAnotherSiteIsNotFollowedInThePlayer() {
        EmbeddedWebViewActivity player = openCard();
        SystemWebView view = (SystemWebView) Screens.view(player, "cordova_WebView");
        // Returning false lets the web view load the local server address itself; true means the
        // player takes the link and the web view does not load it.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:8190/_mobile_default/?cid=#/501/courseware/5011/50112/g1"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example/news/1.html"));
    }

    @Test
    public void thePagesKeyValueStoreKeepsValuesPerSpace() throws JSONException {
        EmbeddedWebViewActivity player = openCard();
        assertEquals(OK, only(call(player, "UCKVStoragePlugin", "saveData", "[\"course501\",\"lastCard\",\"50111\"]")).getStatus());
        assertEquals(OK, only(call(player, "UCKVStoragePlugin", "saveData", "[\"course501\",\"lastCard\",\"50112\"]")).getStatus());
        // The second save replaced the first; loadData returns the value as a JSON string, hence
        // the quotes.
        assertEquals("\"50112\"", only(call(player, "UCKVStoragePlugin", "loadData", "[\"course501\",\"lastCard\"]")).getMessage());

        // Keys are kept per space, so the same key under another space is not found.
        PluginResult otherSpace = only(call(player, "UCKVStoragePlugin", "loadData", "[\"course503\",\"lastCard\"]"));
        assertEquals(ERROR, otherSpace.getStatus());
        assertEquals("没有找到数据", json(otherSpace).getString("msg"));

        assertEquals(OK, only(call(player, "UCKVStoragePlugin", "removeData", "[\"course501\",\"lastCard\"]")).getStatus());
        // After removal, loading gives code 1 and removing again gives code 2, so the two codes
        // tell a missing key on load from one on remove.
        assertEquals(1, json(only(call(player, "UCKVStoragePlugin", "loadData", "[\"course501\",\"lastCard\"]"))).getInt("code"));
        assertEquals(2, json(only(call(player, "UCKVStoragePlugin", "removeData", "[\"course501\",\"lastCard\"]"))).getInt("code"));
        assertEquals(-7, json(only(call(player, "UCKVStoragePlugin", "saveData", "[\"course501\",\"\",\"x\"]"))).getInt("code"));
    }

    @Test
    public void undefinedAsAValueClearsTheKey() throws JSONException {
        EmbeddedWebViewActivity player = openCard();
        assertEquals(OK, only(call(player, "UCKVStoragePlugin", "saveData", "[\"course501\",\"lastCard\",\"50111\"]")).getStatus());
        // The text "undefined" as the value removes the key instead of storing it, so the load
        // after it finds nothing (code 1).
        assertEquals(OK, only(call(player, "UCKVStoragePlugin", "saveData", "[\"course501\",\"lastCard\",\"undefined\"]")).getStatus());
        assertEquals(1, json(only(call(player, "UCKVStoragePlugin", "loadData", "[\"course501\",\"lastCard\"]"))).getInt("code"));
    }

    @Test
    public void aPickedImageIsUploadedAndItsAddressGoesBackToThePage() throws Exception {
        EmbeddedWebViewActivity player = openCard();
        List<PluginResult> picked = call(player, "UCMediaSelectorPlugin", "selectMedia", "[\"image\"]");
        // selectMedia opens the Boxing picker for a result, and the plugin answers only once the
        // picker returns.
        Intent picker = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(BoxingActivity.class.getName(), picker.getComponent().getClassName());

        // the user picks a photo of the device
        byte[] photo = "JFIF photo of the answer sheet".getBytes(StandardCharsets.UTF_8);
        // The picked media's listed path does not exist; the shadow content resolver serves these
        // bytes for its content URI, so the photo can only be read through the URI.
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo));
        ArrayList<BaseMedia> chosen = new ArrayList<>();
        chosen.add(new BaseMedia("7", "/storage/emulated/0/DCIM/answer.jpg", uri));
        shadowOf(player).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(Boxing.EXTRA_RESULT, chosen));
        JSONObject media = json(only(picked));
        assertEquals("image", media.getString("mediaType"));
        // filePath is where the plugin put the bytes it read, and the upload below reads from it.
        String path = media.getString("filePath");

        List<PluginResult> upload = call(player, "UCFileTransferPlugin", "uploadFile", "[\"image\",\"" + path + "\",\"10001\",\"ucontent\"]");
        JSONObject uploaded = json(only(upload));
        // The file key is placed under the given prefix and user id: ucontent/10001/ followed by
        // the file's name.
        assertTrue(uploaded.getString("fileKey").startsWith("ucontent/10001/"));
        String address = uploaded.getString("domain") + "/" + uploaded.getString("fileKey");
        // The stored file is fetched at domain/fileKey with the app's OkHttp client and must hold
        // the picked bytes.
        try (Response stored = RepositoryManager.INSTANCE.obtainRepositoryComponent(app()).okHttpClient()
                .newCall(new Request.Builder().url(address).build()).execute()) {
            assertEquals("JFIF photo of the answer sheet", stored.body().string());
        }

        // a file that is not there is not uploaded
        List<PluginResult> missing = call(player, "UCFileTransferPlugin", "uploadFile", "[\"image\",\"/storage/emulated/0/DCIM/gone.jpg\",\"10001\",\"ucontent\"]");
        PluginResult failed = only(missing);
        // A path with no file fails with an ERROR result and the message 文件上传失败 (file upload
        // failed).
        assertEquals(ERROR, failed.getStatus());
        assertEquals("文件上传失败", json(failed).getString("msg"));
    }

    @Test
    public void aPickedVideoIsTakenFromTheDevicesVideos() throws Exception {
        EmbeddedWebViewActivity player = openCard();
        List<PluginResult> picked = call(player, "UCMediaSelectorPlugin", "selectMedia", "[\"video\"]");
        Intent picker = shadowOf(player).getNextStartedActivityForResult().intent;

        Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "8");
        shadowOf(app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("MP4 clip of the dialogue".getBytes(StandardCharsets.UTF_8)));
        ArrayList<BaseMedia> chosen = new ArrayList<>();
        chosen.add(new BaseMedia("8", "/storage/emulated/0/DCIM/dialogue.mp4", uri));
        shadowOf(player).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(Boxing.EXTRA_RESULT, chosen));
        JSONObject media = json(only(picked));
        assertEquals("video", media.getString("mediaType"));
        // The returned path holds the video's bytes, read through its content URI.
        assertEquals("MP4 clip of the dialogue", Files.readString(new File(media.getString("filePath")).toPath()));
    }

    @Test
    public void theNativeInputSendsWhatIsTypedToThePage() throws JSONException {
        EmbeddedWebViewActivity player = openCard();
        // With these arguments the native input shows the hint 请输入答案 and a number-only field.
        List<PluginResult> events = call(player, "UCTextInputPlugin", "startInput", "[\"\",1,\"请输入答案\",1,20,\"完成\"]");
        EditText input = (EditText) Screens.view(player, "et_input");
        // The confirm button's parent, the input bar, becomes visible.
        assertEquals(View.VISIBLE, ((View) Screens.view(player, "tv_confirm").getParent()).getVisibility());
        assertEquals("请输入答案", input.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType());

        input.setText("42");
        Screens.tap(player, "tv_confirm");
        Screens.idle(300);
        JSONObject typed = null;
        JSONObject done = null;
        // startInput keeps its callback and sends several events to it: type 2 carries the typed
        // text and type 4 comes on confirm, and both carry the text.
        for (PluginResult r : events) {
            JSONObject e = json(r);
            if (e.getInt("type") == 2) {
                typed = e;
            } else if (e.getInt("type") == 4) {
                done = e;
            }
        }
        assertEquals("42", typed.getString("text"));
        assertEquals("42", done.getString("text"));
    }
}
