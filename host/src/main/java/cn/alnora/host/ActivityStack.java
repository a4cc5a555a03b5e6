/*
 * Keeps the app's task under Robolectric as a deque of entries, top first, each with its activity
 * controller, the entry that started it for a result, and the results waiting for it. launch and
 * settle send each start to start, which does one of three things: it answers intents meant for
 * other apps (with the gallery or a cancel), reuses an existing instance for singleTask or
 * singleTop, or builds, pushes and sets up a new activity, pausing and then stopping the one
 * below. settle then destroys finished activities. handResult queues a finished activity's result
 * on its caller, and resume delivers it just before onResume. Starts and finishes are only carried
 * out when settle is called, so the host calls it after every step.
 */
package cn.alnora.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcel;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's task as a phone's activity manager keeps it. An activity the app starts gets its own
 * (parcelled) copy of the intent and goes on top; the one below is paused and stopped. A finished
 * activity is destroyed wherever it stands; when the top one goes, the one below resumes. An
 * activity started for a result hands that result (also parcelled) to the activity that started
 * it, which gets it in onActivityResult just before it resumes. launchMode singleTask brings an
 * existing instance back to the top, closing those above it, and singleTop reuses an instance
 * on top; both get onNewIntent. An intent no activity of the app takes opens another app: it is
 * printed, and a result it was started for comes back cancelled, unless the phone's gallery
 * answers it (a picture picked, Album.pick, or cropped, Album.crop). (The permission prompt is the
 * host's own: Launch.)
 */
final class ActivityStack {
    /** An activity of the task, and who started it for a result (caller null: not for a result). */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry caller;
        final int requestCode;
        /**
         * Result deliveries for this activity. handResult adds them and resume runs and clears
         * them before the controller resumes, so onActivityResult always comes before onResume.
         */
        final List<Runnable> results = new ArrayList<>();

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Application app;
    /** Top first. */
    private final Deque<Entry> task = new ArrayDeque<>();

    ActivityStack(Application app) {
        this.app = app;
    }

    /** The activity on top, or null when the app has no activity left. */
    Activity top() {
        // The emptiness check is needed because peek gives null on an empty deque, and activity()
        // would then throw.
        return task.isEmpty() ? null : task.peek().activity();
    }

    List<Activity> activities() {
        List<Activity> all = new ArrayList<>();
        for (Entry e : task) {
            all.add(e.activity());
        }
        return all;
    }

    /**
     * Matches by identity against the activities still in the task, so it gives null for one that
     * has been destroyed and removed.
     */
    ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (Entry e : task) {
            if (e.activity() == activity) {
                return e.controller;
            }
        }
        return null;
    }

    /** Starts the activity of a launcher icon. */
    void launch(Intent intent) throws ClassNotFoundException, IOException {
        start(intent, null, -1);
    }

    /**
     * Carries out what the app asked for since the last call: the activities it started, then the
     * finished ones. Returns whether anything changed.
     */
    boolean settle() throws ClassNotFoundException, IOException {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        // Adding each at index 0 reverses the order in which the shadow hands out the queued
        // starts.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            started.add(0, r);
        }
        // The plain queue is drained too, so the next settle does not see starts that were already
        // carried out.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the same starts, also kept without their request codes
        }
        // Every start since the last settle is charged to the activity on top now. It is read
        // before any start pushes a new entry, so a result goes back to the activity that was
        // running.
        Entry caller = task.peek();
        for (ShadowActivity.IntentForResult r : started) {
            start(r.intent, caller, r.requestCode);
        }
        // The non-short-circuit | makes destroyFinished run even when something was started.
        return !started.isEmpty() | destroyFinished();
    }

    private void start(Intent intent, Entry caller, int requestCode) throws ClassNotFoundException, IOException {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // the system's permission prompt, which the host shows and the user answers
        }
        // MATCH_DEFAULT_ONLY resolves the intent as an implicit start would. No match, or a match
        // in another package, counts as opening another app.
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolved == null || !app.getPackageName().equals(resolved.activityInfo.packageName)) {
            // String.valueOf turns a null type into "null", so startsWith cannot throw.
            boolean pick = Intent.ACTION_PICK.equals(intent.getAction()) && String.valueOf(intent.getType()).startsWith("image/");
            Intent answer = Album.ACTION_CROP.equals(intent.getAction()) ? Album.crop(app, intent) : pick ? Album.pick(app) : null;
            System.out.println("  (opens another app: " + intent + (answer == null ? ")" : pick ? ", the user picks " + answer.getData() + " in the gallery)" : ", the gallery crops the picture)"));
            // A result comes back only if one was asked for and its caller is still on top. The
            // caller is paused, gets RESULT_OK with the gallery's intent or RESULT_CANCELED with
            // null, and then resumes, as on returning from another app.
            if (requestCode >= 0 && caller != null && caller == task.peek()) {
                caller.controller.pause();
                int code = answer != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
                shadowOf(caller.activity()).internalCallDispatchActivityResult(null, requestCode, code, answer);
                caller.controller.resume();
            }
            return;
        }
        ActivityInfo info = resolved.activityInfo;
        Class<?> type = Class.forName(info.name);
        // The new activity gets a parcelled copy, so later changes the caller makes to its own
        // intent object do not reach it.
        Intent copy = parcelled(intent, app);
        Entry existing = null;
        for (Entry e : task) {
            if (e.activity().getClass() == type) {
                existing = e;
                break;
            }
        }
        // singleTask reuses an instance anywhere in the task, and singleTop reuses one only on
        // top. Anything else pushes a new instance. Example: with A (singleTask), B, C (top),
        // starting A closes C and then B, and A gets the intent.
        boolean reuse = existing != null && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && existing == task.peek());
        if (reuse) {
            boolean onTop = existing == task.peek();
            // Only the top activity is running and has to be paused before onNewIntent. A lower
            // one is already stopped, so resume restarts it.
            if (onTop) {
                existing.controller.pause();
            }
            // Only the first entry popped was on top, so only it is paused in close. Each one is
            // marked finished before it is destroyed.
            for (boolean first = true; task.peek() != existing; first = false) {
                Entry above = task.pop();
                above.activity().finish();
                close(above, first);
            }
            existing.controller.newIntent(copy);
            resume(existing, !onTop);
            return;
        }
        // The one below is paused before the new activity is set up and stopped only after the new
        // one has resumed.
        Entry below = task.peek();
        if (below != null) {
            below.controller.pause();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityType = (Class<? extends Activity>) type;
        // The caller is kept only when a result was requested. A requestCode of -1, as from
        // launch, means no result.
        Entry entry = new Entry(Robolectric.buildActivity(activityType, copy), requestCode >= 0 ? caller : null, requestCode);
        task.push(entry);
        entry.controller.setup();
        if (below != null) {
            below.controller.stop();
        }
    }

    /** Destroys the finished activities; resumes the one that comes to the top. */
    private boolean destroyFinished() {
        // First pass: finished entries below the top are removed without resuming anything.
        // Second: a finished top is paused, its result queued, the new top resumed (which delivers
        // that result), and only then is the old top stopped and destroyed.
        boolean changed = false;
        Entry top = task.peek();
        for (Iterator<Entry> it = task.iterator(); it.hasNext(); ) {
            Entry e = it.next();
            // Iterator.remove keeps the iteration valid. The top is skipped here so that the step
            // below can also resume the entry under it.
            if (e != top && e.activity().isFinishing()) {
                it.remove();
                close(e, false);
                changed = true;
            }
        }
        if (top != null && top.activity().isFinishing()) {
            task.pop();
            top.controller.pause();
            handResult(top);
            if (!task.isEmpty()) {
                resume(task.peek(), true);
            }
            top.controller.stop().destroy();
            changed = true;
        }
        return changed;
    }

    /** Destroys an activity that leaves the task (paused first if it was on top). */
    private void close(Entry e, boolean onTop) {
        if (onTop) {
            e.controller.pause();
        }
        handResult(e);
        e.controller.stop().destroy();
    }

    /** A finished activity started for a result: its result waits for its caller to resume. */
    private void handResult(Entry e) {
        // There is no result when the activity was not started for one, or when its caller has
        // already left the task, for example when it was removed earlier in the same
        // destroyFinished pass.
        if (e.caller == null || !task.contains(e.caller)) {
            return;
        }
        ShadowActivity finished = shadowOf(e.activity());
        int code = finished.getResultCode();
        // The result data is parcelled like any intent handed between activities. A null result
        // intent stays null.
        Intent data = finished.getResultIntent() == null ? null : parcelled(finished.getResultIntent(), app);
        Activity caller = e.caller.activity();
        e.caller.results.add(() -> shadowOf(caller).internalCallDispatchActivityResult(null, e.requestCode, code, data));
    }

    /** Brings a paused (or stopped) activity back: its waiting results first, then onResume. */
    private void resume(Entry e, boolean stopped) {
        if (stopped) {
            // A stopped activity goes through restart (onRestart and onStart) before its results
            // and onResume.
            e.controller.restart();
        }
        for (Runnable r : e.results) {
            r.run();
        }
        // Results are cleared after running so that a later resume does not deliver them again.
        e.results.clear();
        e.controller.resume();
    }

    /** What the system hands another activity: a copy of the intent made through a Parcel. */
    static Intent parcelled(Intent intent, Context context) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // The position is rewound to 0 so the copy is read from the start of what was written.
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // The app's class loader lets extras that hold the app's own Parcelable classes be
            // read from the copy.
            copy.setExtrasClassLoader(context.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }
}
