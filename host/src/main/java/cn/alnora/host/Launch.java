package cn.alnora.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;

import cn.alnora.stubserver.CorsEndpoints;
import cn.alnora.stubserver.LoginEndpoints;
import cn.alnora.stubserver.Store;
import cn.alnora.stubserver.StubServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's host here, a phone and its user: starts the stand-in backend and the app under
 * Robolectric from its launcher activity, the way a phone starts it, on a phone-sized screen
 * (robolectric.properties), then plays the steps given in the system property "steps" (separated
 * by ';', README "Start the program"). After the start and after each step it prints what the
 * screen shows and saves a screenshot (property "shots", default "target/screen-N.png").
 * <p>
 * As the system, it runs the app's activities (ActivityStack) and started services
 * (StartedServices), asks the user for the permissions the app requests, keeps the shared
 * storage's media (Album), plays media (Robolectric's MediaPlayer, told each source's length),
 * and delivers push messages as the JPush service would. It does nothing the app does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /** How long a medium whose length the host can't read plays, in milliseconds. */
    private static final int UNREAD_MEDIA_LENGTH = 5000;

    private Application app;
    private ActivityStack stack;
    private StartedServices services;
    private final Screen screen = new Screen();
    private Store store;
    /** The permission request the user has not answered yet, and the requests seen per activity. */
    private Activity asking;
    private ShadowActivity.PermissionsRequest request;
    private boolean promptPaused;
    private final Map<Activity, ShadowActivity.PermissionsRequest> requests = new HashMap<>();
    /** The digits of the image captcha that came last, and the last ones seen of each kind. */
    private String captcha;
    private String loginCaptcha;
    private String checkCaptcha;

    public static void main(String[] args) throws IOException {
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(cn.alnora.repository.ServerRedirect.SERVER_PROPERTY, "http://127.0.0.1:" + free.getLocalPort());
        }
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(URI.create(System.getProperty(cn.alnora.repository.ServerRedirect.SERVER_PROPERTY)).getPort());
        store = server.store();
        app = RuntimeEnvironment.getApplication();
        stack = new ActivityStack(app);
        services = new StartedServices(app);
        System.out.println("started " + app.getClass().getName());
        // What a phone has before any app runs: a WebView engine (whose creation makes
        // CookieSyncManager usable), the media store, and media of a known length.
        CookieSyncManager.createInstance(app);
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(Launch::mediaInfo);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        if (launchers.isEmpty()) {
            System.out.println("no launcher activity in the manifest yet");
            return;
        }
        launch.setClassName(app, launchers.get(0).activityInfo.name);
        stack.launch(launch);
        settle();
        show("start");
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.isBlank()) {
                play(step.trim());
                settle();
                show(step.trim());
            }
        }
        server.stop();
    }

    /** Runs the main looper and what the app asked of the system until nothing is left. */
    private void settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            screen.printToasts(app);
            watchPermissions();
            watchCaptchas();
            if (!(stack.settle() | services.settle())) {
                return;
            }
        }
    }

    private void show(String after) throws IOException {
        String prompt = request == null ? null
                : "permission prompt: allow " + String.join(", ", request.requestedPermissions) + "? (allow / deny)";
        screen.show(after, stack.top(), prompt);
    }

    /** Plays a step; one ending in '?' (e.g. dismissing a prompt that may show) is skipped when its view is not on the screen. */
    private void play(String step) throws Exception {
        boolean optional = step.endsWith("?");
        try {
            act(optional ? step.substring(0, step.length() - 1) : step);
        } catch (NoSuchElementException e) {
            if (!optional) {
                throw e;
            }
            System.out.println("  (" + e.getMessage() + ": skipped)");
        }
    }

    private void act(String step) throws Exception {
        String[] parts = step.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        if (request != null && !parts[0].equals("allow") && !parts[0].equals("deny") && !parts[0].equals("wait")) {
            throw new IllegalStateException("the permission prompt covers the screen: allow or deny first");
        }
        Activity top = stack.top();
        if (top == null && !parts[0].equals("wait") && !parts[0].equals("photo") && !parts[0].equals("push")) {
            throw new IllegalStateException("the app has no activity left for " + step);
        }
        switch (parts[0]) {
            case "tap":
                Touches.tap(Touches.find(Screen.top(top, false), arg));
                break;
            case "type":
                String[] nameText = arg.split("=", 2);
                Touches.type(Touches.find(Screen.top(top, false), nameText[0]), received(nameText[1]));
                break;
            case "drag":
                Touches.drag(Touches.find(Screen.top(top, false), arg));
                break;
            case "back":
                View focused = Screen.top(top, true);
                focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                // the app's clock runs at least this far, and the server gets at least this long
                long millis = Long.parseLong(arg);
                long end = System.currentTimeMillis() + millis;
                for (long ran = 0; ran < millis || System.currentTimeMillis() < end; ran += 50) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    settle();
                    Thread.sleep(20);
                }
                break;
            case "allow":
            case "deny":
                answer(parts[0].equals("allow"));
                break;
            case "photo":
                photo(arg);
                break;
            case "push":
                push(new JSONObject(arg));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** What the user types: {code} is the last code an SMS or e-mail brought, {captcha} the digits of the last image captcha. */
    private String received(String text) {
        synchronized (store) {
            String code = LoginEndpoints.lastCode(store, null);
            return text.replace("{code}", Objects.toString(code, "")).replace("{captcha}", Objects.toString(captcha, ""));
        }
    }

    private void watchCaptchas() {
        synchronized (store) {
            String login = LoginEndpoints.lastCaptchaAnswer(store);
            String check = CorsEndpoints.lastCaptchaCode(store, null);
            if (login != null && !login.equals(loginCaptcha)) {
                captcha = login;
            }
            if (check != null && !check.equals(checkCaptcha)) {
                captcha = check;
            }
            loginCaptcha = login;
            checkCaptcha = check;
        }
    }

    /**
     * A new permission request: the system answers at once what needs no prompt (permissions
     * granted before are granted, ones the manifest doesn't list are denied), else it prompts
     * the user over the activity, which pauses until the answer.
     */
    private void watchPermissions() throws PackageManager.NameNotFoundException {
        for (Activity activity : stack.activities()) {
            ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
            if (r != null && requests.put(activity, r) != r) {
                asking = activity;
                request = r;
                PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
                List<String> declared = info.requestedPermissions == null ? List.of() : Arrays.asList(info.requestedPermissions);
                boolean prompt = false;
                for (String permission : r.requestedPermissions) {
                    prompt |= declared.contains(permission) && app.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
                }
                if (!prompt) {
                    answer(false);
                } else if (activity == stack.top()) {
                    stack.controllerOf(activity).pause();
                    promptPaused = true;
                }
            }
        }
    }

    /** The user's answer to the prompt (or the system's, for what needs none); the activity then resumes. */
    private void answer(boolean allow) {
        if (request == null) {
            throw new NoSuchElementException("no permission prompt on the screen");
        }
        String[] permissions = request.requestedPermissions;
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            if (allow) {
                shadowOf(app).grantPermissions(permissions[i]);
            }
            results[i] = app.checkSelfPermission(permissions[i]);
        }
        Activity activity = asking;
        int code = request.requestCode;
        asking = null;
        request = null;
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // as the permission controller's result comes back: Activity.dispatchRequestPermissionsResult
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", code, Activity.RESULT_OK, answer);
        ActivityController<? extends Activity> controller = stack.controllerOf(activity);
        if (promptPaused && controller != null && activity == stack.top()) {
            controller.resume();
        }
        promptPaused = false;
    }

    /** A picture taken with the phone's camera: copied into the pictures folder and listed in the media store. */
    private void photo(String path) throws IOException {
        File source = new File(path);
        if (!source.isAbsolute()) {
            source = new File(System.getProperty("utalk.root", ".."), path);
        }
        if (!source.isFile()) {
            throw new IllegalArgumentException("no file " + source);
        }
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), size);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, source.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(source.getName()));
        values.put(MediaStore.MediaColumns.SIZE, source.length());
        values.put(MediaStore.MediaColumns.WIDTH, size.outWidth);
        values.put(MediaStore.MediaColumns.HEIGHT, size.outHeight);
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(Files.readAllBytes(source.toPath()));
        }
        System.out.println("  album: " + uri + " " + source.getName());
    }

    /**
     * A custom message as the JPush service hands it to the app: a broadcast to the app's receiver
     * with its title, message and extras ({"title", "message", "extras": {...}}).
     */
    private void push(JSONObject message) {
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .addCategory(app.getPackageName())
                .setPackage(app.getPackageName());
        intent.putExtra("cn.jpush.android.TITLE", message.optString("title"));
        intent.putExtra("cn.jpush.android.MESSAGE", message.optString("message"));
        JSONObject extras = message.optJSONObject("extras");
        intent.putExtra("cn.jpush.android.EXTRA", extras == null ? "" : extras.toString());
        app.sendBroadcast(intent);
    }

    /** What the phone's media engine reads of a source: its length (of audio files it can read), ready at once. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String where = ReflectionHelpers.getField(source, "dataSource");
        int length = UNREAD_MEDIA_LENGTH;
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(new File(where.startsWith("file:") ? URI.create(where).getPath() : where));
            length = (int) (format.getFrameLength() * 1000L / (long) format.getFormat().getFrameRate());
        } catch (Exception e) {
            // not a file, or not one the host can read
        }
        return new ShadowMediaPlayer.MediaInfo(length, 0);
    }
}
