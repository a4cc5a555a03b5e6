/*
 * Runs as a single JUnit test under Robolectric. main picks two free loopback ports, stores them
 * as system properties, runs the test and exits with its outcome. run starts StubServer on those
 * ports, creates the activity stack, services, permission prompt and phone, installs what a phone
 * provides, launches the launcher activity, and then takes each step through act, settle and show.
 * settle keeps running the main looper and handing the app's requests to those parts until a round
 * changes nothing. Standing "whenever" steps are tried after every step and during waits.
 */
package cn.alnora.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;

import cn.alnora.stubserver.StubServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app's host here, a phone and its user: starts the stand-in backend and the app under
 * Robolectric from its launcher activity, the way a phone starts it, on a phone-sized screen
 * (robolectric.properties), then plays the steps given in the system property "steps" (separated
 * by ';', README "Start the program"). After the start and after each step it prints what the
 * screen shows and saves a screenshot (property "shots", default "target/screen-N.png"); after the
 * last step (or a failed one) it ends.
 * <p>
 * As the system, it runs the app's activities (ActivityStack) and started services
 * (StartedServices), prompts for the permissions the app requests (PermissionPrompt), keeps the
 * shared storage's media (Album), and is the rest of the user's phone (Phone: codes received,
 * camera pictures, push messages, media lengths). The user's touches are Touches, what the user
 * sees is Screen; the app's threads sleep on PhoneClock. It does nothing the app does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhoneClock.class)
public class Launch {
    private Application app;
    private ActivityStack stack;
    private StartedServices services;
    private final Screen screen = new Screen();
    private PermissionPrompt prompt;
    private Phone phone;
    /** The standing steps, played whenever their view shows. */
    private final List<String> whenever = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        // Port 0 lets the system pick a free port. Holding both sockets open at once makes the two
        // ports differ, and both close before the server binds them.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                ServerSocket socketFree = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(cn.alnora.repository.ServerRedirect.SERVER_PROPERTY, "http://127.0.0.1:" + free.getLocalPort());
            System.setProperty(cn.alnora.repository.ServerRedirect.WEBSOCKET_PROPERTY, "http://127.0.0.1:" + socketFree.getLocalPort());
        }
        // runClasses runs run under RobolectricTestRunner, which gives it the Android environment.
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Reached only when run returns or throws before its own exit, such as with no launcher
        // activity or a failure before the launch.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(URI.create(System.getProperty(cn.alnora.repository.ServerRedirect.SERVER_PROPERTY)).getPort(),
                URI.create(System.getProperty(cn.alnora.repository.ServerRedirect.WEBSOCKET_PROPERTY)).getPort());
        app = RuntimeEnvironment.getApplication();
        stack = new ActivityStack(app);
        services = new StartedServices(app);
        prompt = new PermissionPrompt(app, stack);
        phone = new Phone(app, server.store());
        System.out.println("started " + app.getClass().getName());
        // What a phone has before any app runs: a WebView engine (whose creation makes
        // CookieSyncManager usable), the media store, media of a known length, and a microphone.
        CookieSyncManager.createInstance(app);
        // Registered under MediaStore.AUTHORITY, so media Uris from the app and from Album.pick
        // and Album.crop reach Album.
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(Phone::mediaInfo);
        Microphone.install();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        if (launchers.isEmpty()) {
            System.out.println("no launcher activity in the manifest yet");
            return;
        }
        // The class is set explicitly so ActivityStack resolves exactly that activity. The first
        // launcher found is the one used.
        launch.setClassName(app, launchers.get(0).activityInfo.name);
        int status = 0;
        try {
            stack.launch(launch);
            settle();
            show("start");
            // An empty property splits into one blank step, which isBlank skips. Steps starting
            // with "whenever:" are stored, not played.
            for (String step : System.getProperty("steps", "").split(";")) {
                if (step.trim().startsWith("whenever:")) {
                    whenever.add(step.trim().substring("whenever:".length()));
                } else if (!step.isBlank()) {
                    act(step.trim());
                    settle();
                    show(step.trim());
                    reactWhenever();
                }
            }
        } catch (Throwable failure) {
            failure.printStackTrace();
            status = 1;
        }
        // After the last step the phone is switched off: the command ends here, whatever the app and
        // the stand-in server still run (the local web server, sockets, executors: non-daemon threads)
        // and however long their shutdown and the runner's teardown would take.
        System.out.flush();
        System.exit(status);
    }

    /** Runs the main looper and what the app asked of the system until nothing is left. */
    private void settle() throws Exception {
        // At most 50 rounds. This bounds the loop when every round keeps changing something.
        for (int round = 0; round < 50; round++) {
            // Each round first runs whatever is due on the clock now, then lets the prompt, phone
            // and page react.
            PhoneClock.pass(0);
            screen.printToasts(app);
            prompt.watch();
            phone.watchCaptchas();
            if (stack.top() != null) {
                Page.poll(Screen.top(stack.top(), false));
            }
            // Using | instead of || makes services.settle run even when the stack changed.
            if (!(stack.settle() | services.settle())) {
                return;
            }
        }
    }

    private void show(String after) throws IOException {
        screen.show(after, stack.top(), prompt.showing());
    }

    /**
     * Plays the standing steps (whenever:<step>) whose view shows now, as a user deals with a
     * prompt that comes up at no foreseeable moment.
     */
    private void reactWhenever() throws Exception {
        for (String step : whenever) {
            // allow and deny answer the prompt, so they play while it shows. Other standing steps
            // wait until no prompt covers the screen.
            boolean answer = step.equals("allow") || step.equals("deny");
            if ((prompt.showing() == null || answer) && stack.top() != null) {
                try {
                    act(step);
                } catch (NoSuchElementException e) {
                    continue; // not on the screen
                }
                settle();
                show("whenever " + step);
            }
        }
    }

    private void act(String step) throws Exception {
        // A limit of 2 keeps any later colons in the argument. For example, "type:name=a:b" gives
        // the argument "name=a:b".
        String[] parts = step.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        // While the prompt shows, only allow, deny and wait may run.
        if (prompt.showing() != null && !parts[0].equals("allow") && !parts[0].equals("deny") && !parts[0].equals("wait")) {
            throw new IllegalStateException("the permission prompt covers the screen: allow or deny first");
        }
        Activity top = stack.top();
        // photo, push and wait work without an activity, since they act on the phone or the clock.
        if (top == null && !parts[0].equals("wait") && !parts[0].equals("photo") && !parts[0].equals("push")) {
            throw new IllegalStateException("the app has no activity left for " + step);
        }
        switch (parts[0]) {
            case "tap":
                // "@x,y" taps at coordinates, for example "tap:@100,200". Anything else names a
                // view for Touches.find.
                if (arg.matches("@\\d+,\\d+")) {
                    String[] xy = arg.substring(1).split(",");
                    Touches.tapAt(Screen.top(top, false), Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                } else {
                    Touches.tap(Touches.find(Screen.top(top, false), arg));
                }
                break;
            case "type":
                // The argument has to be name=text, split at the first '='. The text goes through
                // phone.typed before it is typed.
                String[] nameText = arg.split("=", 2);
                Touches.type(Touches.find(Screen.top(top, false), nameText[0]), phone.typed(nameText[1]));
                break;
            case "drag":
                Touches.drag(Touches.find(Screen.top(top, false), arg));
                break;
            case "pull":
                Touches.pull(Touches.find(Screen.top(top, false), arg));
                break;
            case "back":
                View focused = Screen.top(top, true);
                // A down event followed by an up event, as a hardware back press delivers them.
                focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                // the app's clock runs at least this far, and the server gets at least this long
                long millis = Long.parseLong(arg);
                long end = System.currentTimeMillis() + millis;
                // The loop ends only when 50 ms clock steps have covered millis and that much wall
                // time has passed. Example: wait:120 runs at least three steps, so the clock moves
                // 150 ms. The 20 ms sleep gives the server's threads real time.
                for (long ran = 0; ran < millis || System.currentTimeMillis() < end; ran += 50) {
                    PhoneClock.pass(50);
                    settle();
                    reactWhenever();
                    Thread.sleep(20);
                }
                break;
            case "allow":
            case "deny":
                prompt.answer(parts[0].equals("allow"));
                break;
            case "photo":
                phone.photo(arg);
                break;
            case "push":
                phone.push(new JSONObject(arg));
                break;
            case "page":
                Page.act(Screen.top(top, false), arg);
                break;
            case "say":
                // The file is spoken and then waited out for its length, so the app's recording
                // gets all of it.
                act("wait:" + Microphone.say(arg));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }
}
