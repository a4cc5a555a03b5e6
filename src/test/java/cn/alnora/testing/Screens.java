/*
 * Plays the app's screens as Robolectric objects. Activities are built and taken through their
 * lifecycle, and the next one the app started is read from the shadow application and created the
 * same way. The main looper is advanced in small steps while real time passes, so replies from the
 * stub server's threads can post back and run. Views are found by their resource id name or by the
 * exact text they show, by walking the view tree.
 */
package cn.alnora.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import cn.alnora.commonsdk.utils.PreferenceUtils;
import cn.alnora.course.study.localserver.InitWebServerAssetsService;
import cn.alnora.login.mvvm.view.activity.SplashActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app's screens as a phone would: the activities the app starts are created in turn,
 * the main looper runs while the stand-in server answers, views are found by their id names.
 */
public final class Screens {
    private Screens() {
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible before it
     * is returned.
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(ApplicationProvider.getApplicationContext(), type));
    }

    /**
     * The program as a signed-in user finds it: the launcher (consent given before) starts the
     * modules and opens the main screen, which is returned.
     */
    public static Activity home(String login) {
        // The session is written before the launcher starts, so the launcher finds a signed-in
        // user.
        StubBackend.signIn(login);
        PreferenceUtils.putBoolean("user_agreement", true);
        start(SplashActivity.class);
        // Gives the launcher time for its delays and module start-up before the screen it opened
        // is taken from the started intents.
        idle(1500);
        Activity main = next();
        idle(1000);
        return main;
    }

    /** The H5 package the app ships, installed from its assets as its first launch does. */
    public static void installWebPackage() {
        Intent install = new Intent(ApplicationProvider.getApplicationContext(), InitWebServerAssetsService.class);
        // Runs the service's whole life on this thread: create, handle the one intent
        // synchronously, then destroy. The package is installed by the time this returns.
        Robolectric.buildIntentService(InitWebServerAssetsService.class, install).create().handleIntent().destroy();
    }

    /** The intent of the next activity the app started, or null. */
    public static Intent nextIntent() {
        // getNextStartedActivity removes the intent it returns, so each started activity is handed
        // out once, and a second call gives the one after it or null.
        return shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
    }

    /** Creates the activity the app started last (it must be one), as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity next() {
        Intent intent = nextIntent();
        // An intent without a component cannot be turned into a class here, so it counts as no
        // activity started.
        if (intent == null || intent.getComponent() == null) {
            throw new AssertionError("no activity started");
        }
        try {
            // The app's own intent is passed on, so the created activity sees the extras it was
            // given.
            return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper while answers come back: for about this long, and its clock at least
     * this far (a busy machine must not shorten the app's own delays).
     */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The loop keeps going while either limit is unmet. On a quick machine, idle(1000) runs
        // about 50 rounds of roughly 20 ms real time each, moving the looper clock about 2500 ms.
        // On a slow machine it still makes at least 20 rounds, a full 1000 ms of clock.
        for (long ran = 0; ran < millis || System.currentTimeMillis() < end; ran += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real sleep gives the server's threads time to answer and post their replies
                // between looper steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static View view(View root, String idName) {
        // getIdentifier gives 0 for an unknown name. Both that case and an id missing from this
        // tree fail with the id name.
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + idName);
        }
        return view;
    }

    public static View view(Activity activity, String idName) {
        return view(activity.getWindow().getDecorView(), idName);
    }

    public static void tap(Activity activity, String idName) {
        view(activity, idName).performClick();
    }

    /** Types into the view, or into the first text field inside it (the app's compound inputs). */
    public static void type(Activity activity, String idName, String text) {
        EditText field = field(view(activity, idName));
        if (field == null) {
            throw new AssertionError("no text field in " + idName);
        }
        field.setText(text);
    }

    /**
     * Depth-first with children in order, so the first EditText in layout order wins. Null when
     * the subtree has none.
     */
    private static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText child = field(((ViewGroup) view).getChildAt(i));
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /** The first visible view under the root that shows exactly this text, or null. */
    public static View text(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree from the search, even children that
        // are marked visible.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters, so spans or the CharSequence type don't matter. The
        // whole text must match, not a part of it.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text where a finger would: the nearest view around it that handles clicks. */
    public static void tapText(View root, String text) {
        View view = text(root, text);
        if (view == null) {
            throw new AssertionError("no text " + text);
        }
        // Climbs to the first ancestor with a click listener. At the top of the tree it stops, and
        // that root gets the click even without a listener.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The dialog showing now, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be closed, so it is returned only while it is still
        // showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The visible texts under the view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Pre-order walk: a TextView's text comes before its children's, and siblings come in child
     * order. Empty texts and hidden subtrees are skipped. Tests match runs such as "a\nb\n"
     * against this output, so the order matters.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
