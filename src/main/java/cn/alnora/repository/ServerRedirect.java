/*
 * Adds a host-rewriting interceptor to an OkHttp builder only when the server property is
 * non-empty; otherwise the builder comes back untouched. The websocket property defaults to the
 * server value, so both kinds of request go to one server unless it is set separately.
 */
package cn.alnora.repository;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The server setting: the system property {@value #SERVER_PROPERTY} (empty by default), e.g.
 * {@code http://127.0.0.1:8090}, points every request for the code's {@code *.example} hosts at
 * that server. Path and query are kept and the original host goes along in the
 * {@value #ORIGINAL_HOST_HEADER} header. WebSocket connections (a request asking for the
 * {@code websocket} upgrade) go to the server that {@value #WEBSOCKET_PROPERTY} names, when it is
 * set. Each place that builds a network client applies it last.
 */
public final class ServerRedirect implements Interceptor {
    public static final String SERVER_PROPERTY = "utalk.server";
    public static final String WEBSOCKET_PROPERTY = "utalk.websocket";
    public static final String ORIGINAL_HOST_HEADER = "X-Original-Host";

    private final HttpUrl server;
    private final HttpUrl webSocketServer;

    private ServerRedirect(HttpUrl server, HttpUrl webSocketServer) {
        this.server = server;
        this.webSocketServer = webSocketServer;
    }

    public static OkHttpClient.Builder apply(OkHttpClient.Builder client) {
        // The property is read on each apply call, so changing it affects only clients built
        // afterwards.
        String server = System.getProperty(SERVER_PROPERTY, "");
        if (!server.isEmpty()) {
            // HttpUrl.get throws IllegalArgumentException on a malformed value, so a bad property
            // fails while the client is being built, not on individual requests.
            client.addInterceptor(new ServerRedirect(HttpUrl.get(server),
                    HttpUrl.get(System.getProperty(WEBSOCKET_PROPERTY, server))));
        }
        return client;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        // Only the host suffix is checked: a host ending in ".example" is rewritten, while any
        // other host, including a bare "example", passes through unchanged.
        if (!url.host().endsWith(".example")) {
            return chain.proceed(request);
        }
        // The Upgrade header is compared case-insensitively, so "WebSocket" also selects the
        // websocket server.
        HttpUrl server = "websocket".equalsIgnoreCase(request.header("Upgrade")) ? webSocketServer : this.server;
        return chain.proceed(request.newBuilder()
                .url(url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build())
                .header(ORIGINAL_HOST_HEADER, url.host())
                .build());
    }
}
