/*
 * Carries started services, which Robolectric only records, through their lifecycle. settle has to
 * run between steps: it first applies the queued starts, then the queued stops, then destroys
 * services that stopped themselves. Services are keyed by the resolved class name, so repeated
 * starts reach the same instance until it is destroyed.
 */
package cn.alnora.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

/**
 * The services the app starts (startService), run as the system runs them: created on the first
 * start, onStartCommand for each start with the next startId (an IntentService then works on its
 * own thread), destroyed when stopService names them or they stop themselves after their latest
 * start. Bound services are Robolectric's own (robolectric.bindRealServices).
 */
final class StartedServices {
    private static final class Running {
        final ServiceController<? extends Service> controller;
        /**
         * The startId of the latest onStartCommand; ids count 1, 2, 3 per instance and start again
         * from 1 when the service is created anew.
         */
        int lastStartId;

        Running(ServiceController<? extends Service> controller) {
            this.controller = controller;
        }
    }

    private final Application app;
    /**
     * Insertion-ordered, so the self-stop check visits services in the order they were first
     * started.
     */
    private final Map<String, Running> running = new LinkedHashMap<>();

    StartedServices(Application app) {
        this.app = app;
    }

    /** Carries out the starts and stops since the last call; returns whether anything changed. */
    boolean settle() throws ClassNotFoundException {
        boolean changed = false;
        // All starts run before any stop, so a start and a stop in the same step create the
        // service and then destroy it.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; changed = true) {
            start(intent);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; changed = true) {
            String name = nameOf(intent);
            // A stop naming a service that isn't running is ignored.
            Running r = name == null ? null : running.remove(name);
            if (r != null) {
                r.controller.destroy();
            }
        }
        for (Iterator<Running> it = running.values().iterator(); it.hasNext(); ) {
            Running r = it.next();
            ShadowService shadow = shadowOf(r.controller.get());
            // Takes the larger id given to stopSelf or stopSelfResult: started with ids 1 and 2, a
            // stop with id 1 leaves it running, while id 2, or id 0, destroys it.
            int id = Math.max(shadow.getStopSelfId(), shadow.getStopSelfResultId());
            if (shadow.isStoppedBySelf() && (id == 0 || id == r.lastStartId)) {
                it.remove();
                r.controller.destroy();
                changed = true;
            }
        }
        return changed;
    }

    private void start(Intent intent) throws ClassNotFoundException {
        String name = nameOf(intent);
        if (name == null) {
            System.out.println("  (no service of the app takes " + intent + ")");
            return;
        }
        Running r = running.get(name);
        if (r == null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
            // Built with the first start's intent and created once; later starts reuse this
            // instance.
            r = new Running(Robolectric.buildService(type, intent).create());
            running.put(name, r);
        }
        // lastStartId is incremented before delivery, so the first start gets 1.
        r.controller.get().onStartCommand(ActivityStack.parcelled(intent, app), 0, ++r.lastStartId);
    }

    private String nameOf(Intent intent) {
        // Explicit and implicit intents both resolve through the package manager; with no match, a
        // start is reported and a stop ignored.
        ResolveInfo resolved = app.getPackageManager().resolveService(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolved == null ? null : resolved.serviceInfo.name;
    }
}
