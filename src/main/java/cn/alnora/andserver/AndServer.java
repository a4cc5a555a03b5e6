/*
 * Fluent configuration for an HTTP server: the Builder collects port, socket timeout, pattern
 * handlers, a path mapper and a listener, its build makes an AndServer with final fields, and
 * AndServer.build turns that into a DefaultServer. Each AndServer.build call creates a new server,
 * but all of them hold the same handler map object the Builder filled.
 */
package cn.alnora.andserver;

import java.util.HashMap;
import java.util.Map;

import cn.alnora.andserver.mapper.PathMapper;

public class AndServer {

    private final int port;

    private final int timeout;

    /**
     * The Builder's map itself, not a copy; handlers added to the Builder after build also appear
     * in this map.
     */
    private final Map<String, RequestHandler> handlers;

    private final PathMapper pathMapper;

    private final Server.Listener listener;

    public Server build() {
        return new DefaultServer(port, timeout, handlers, pathMapper, listener);
    }

    /**
     * Initialize the parameter.
     * @param builder {@link Builder}
     */
    private AndServer(AndServer.Builder builder) {
        port = builder.port;
        timeout = builder.timeout;
        handlers = builder.handlers;
        pathMapper = builder.pathMapper;
        listener = builder.listener;
    }

    /**
     * Builder for {@link AndServer}.
     */
    public static final class Builder {

        /**
         * Defaults are port 8080 and a 10000 ms timeout, which ServerThread applies as the socket
         * read timeout.
         */
        private int port = 8080;

        private int timeout = 10000;

        private Map<String, RequestHandler> handlers = new HashMap<>(2);

        private PathMapper pathMapper;

        private Server.Listener listener;

        public AndServer.Builder port(int port) {
            this.port = port;
            return this;
        }

        public AndServer.Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public AndServer.Builder handler(String pattern, RequestHandler handler) {
            // A pattern given twice keeps only the last handler, since the map is a HashMap.
            this.handlers.put(pattern, handler);
            return this;
        }

        public AndServer.Builder pathMapper(PathMapper pathMapper) {
            this.pathMapper = pathMapper;
            return this;
        }

        public AndServer.Builder listener(Server.Listener listener) {
            this.listener = listener;
            return this;
        }

        public AndServer build() {
            return new AndServer(this);
        }
    }

}
