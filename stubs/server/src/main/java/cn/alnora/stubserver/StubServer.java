// Part of the stand-in backend server: the HTTP front that hands each request to its route.
package cn.alnora.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's backend on 127.0.0.1. The app sends every request for a *.example host here, with the
 * original host in {@value #HOST_HEADER}; that host picks the service, and service + method + path
 * the handler. Handlers run one at a time, holding the store's lock.
 */
public final class StubServer {
    public static final String HOST_HEADER = "X-Original-Host";
    public static final String TICKET_HEADER = "uni-ticket";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Routes routes = new Routes();
    private SocketServer sockets;

    private StubServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        SsoService.register(routes, store);
        AppService.register(routes, store);
        HomeworkEndpoints.register(routes, store);
        InteractEndpoints.register(routes, store);
        CourseEndpoints.register(routes, store);
        TrainingEndpoints.register(routes, store);
        LearningStudentEndpoints.register(routes, store);
        MyEndpoints.register(routes, store);
        LoginEndpoints.register(routes, store);
        CorsEndpoints.register(routes, store);
        LearningTeacherEndpoints.register(routes, store);
        ClassActivityEndpoints.register(routes, store);
        AicsEndpoints.register(routes, store);
        LogEndpoints.register(routes, store);
        AdEndpoints.register(routes, store);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /**
     * Starts on 127.0.0.1 with a freshly seeded store, the HTTP server on port and the WebSocket front
     * ({@link SocketServer}) on socketPort; port 0 takes a free port.
     */
    public static StubServer start(int port, int socketPort) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer server = new StubServer(http, Store.load());
        server.sockets = SocketServer.start(socketPort, server.store);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int socketPort() {
        return sockets.port();
    }

    public Store store() {
        return store;
    }

    public Routes routes() {
        return routes;
    }

    public void stop() {
        sockets.stop();
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, args.length > 1 ? Integer.parseInt(args[1]) : 8091);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.port() + " " + server.socketPort());
        System.out.flush();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst(HOST_HEADER);
            if (host == null) {
                host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            }
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getRawPath();
            String service = routes.serviceOf(host);
            Routes.Handler handler = service == null ? null : routes.find(service, method, path);
            if (handler == null) {
                send(ex, 404, "application/json;charset=utf-8",
                        error(404, "no such endpoint: " + method + " " + host + path));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Object out;
            synchronized (store) {
                try {
                    Request req = new Request(service, method, path, ex.getRequestURI().getRawQuery(),
                            ex.getRequestHeaders(), body, store);
                    CorsEndpoints.responseHeaders(store, req, ex.getResponseHeaders());
                    if (store.upgradeNotice != null && !"sso".equals(service)) {
                        throw new ApiError(ApiError.SERVER_UPGRADE, store.upgradeNotice);
                    }
                    out = handler.handle(req);
                    if (!(out instanceof Routes.Raw)) {
                        JsonObject ok = new JsonObject();
                        ok.addProperty("code", 0);
                        ok.addProperty("msg", "");
                        ok.add("rs", GSON.toJsonTree(out));
                        out = GSON.toJson(ok);
                    }
                } catch (ApiError e) {
                    out = GSON.toJson(e.toJson());
                }
            }
            if (out instanceof Routes.Raw raw) {
                send(ex, raw.status(), raw.contentType(), raw.body());
            } else {
                send(ex, 200, "application/json;charset=utf-8", (String) out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=utf-8", error(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static String error(int code, String msg) {
        return GSON.toJson(new ApiError(code, msg).toJson());
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
