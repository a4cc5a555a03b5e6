// Part of the stand-in backend server: the routing table, keyed by service + method + path.
package cn.alnora.stubserver;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Maps each original host to a service name and each "service METHOD path" to a handler. A service
 * class registers its hosts and routes through {@link #service}:
 * <pre>
 *   Routes.Scope app = routes.service("app", "app.example");
 *   app.post("/apiv2/app/account/login", req -> store.userInfo(req.user(), req.ticket));
 * </pre>
 */
public final class Routes {
    /** Returns the data put in "rs" (a {@link Raw} is sent as it is), or throws an {@link ApiError}. */
    public interface Handler {
        Object handle(Request req);
    }

    /** A reply sent without the envelope (files, images, plain text). */
    public record Raw(int status, String contentType, byte[] body) {
    }

    private final Map<String, String> services = new HashMap<>();
    private final Map<String, Handler> table = new HashMap<>();

    /** Names a service and the hosts it answers for; the scope adds its routes. */
    public Scope service(String name, String... hosts) {
        for (String host : hosts) {
            String old = services.putIfAbsent(host, name);
            if (old != null && !old.equals(name)) {
                throw new IllegalStateException("host " + host + " already belongs to " + old);
            }
        }
        return new Scope(name);
    }

    public void add(String service, String method, String path, Handler handler) {
        String key = key(service, method, path);
        if (table.putIfAbsent(key, handler) != null) {
            throw new IllegalStateException("route registered twice: " + key);
        }
    }

    /** The service of an original host, or null. */
    public String serviceOf(String host) {
        return host == null ? null : services.get(host.toLowerCase());
    }

    public Handler find(String service, String method, String path) {
        return table.get(key(service, method, path));
    }

    /** Every route as "service METHOD path", sorted. */
    public Set<String> keys() {
        return Collections.unmodifiableSet(new TreeSet<>(table.keySet()));
    }

    private static String key(String service, String method, String path) {
        return service + " " + method.toUpperCase() + " " + path;
    }

    /** The routes of one service. */
    public final class Scope {
        public final String name;

        Scope(String name) {
            this.name = name;
        }

        public Scope post(String path, Handler handler) {
            add(name, "POST", path, handler);
            return this;
        }

        public Scope get(String path, Handler handler) {
            add(name, "GET", path, handler);
            return this;
        }

        /** GET and POST on the same path. */
        public Scope any(String path, Handler handler) {
            return get(path, handler).post(path, handler);
        }
    }
}
