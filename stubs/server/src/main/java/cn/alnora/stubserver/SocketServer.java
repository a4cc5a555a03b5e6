// Part of the stand-in backend server: its WebSocket front (socket.io study time, speech evaluation), on a port of its own.
package cn.alnora.stubserver;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;

import io.netty.channel.ChannelPipeline;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The WebSocket connections the app opens (the server setting sends every WebSocket upgrade here),
 * on netty-socketio, which speaks the protocol of the app's socket.io client:
 * <ul>
 * <li>content.example, socket.io path {@value #STUDY_PATH}, namespace {@value #STUDY_NAMESPACE}: the
 * study time. A socket whose uni-ticket query names no signed-in user is refused. A connect or
 * disconnect tells the user's other sockets how many of them are open (r_Hi / r_Bye
 * {concurrent}); a "kick" {module, moduleGroup, url, duration, client} is kept as studied seconds
 * and acked {code:0, concurrent}, one without its module, group or positive duration acked with an
 * error;
 * a "stop" ends the user's session and is acked {code:0}.</li>
 * <li>speech.example /speech/proxy/wss: the speech evaluation ({@link SpeechSocket}).</li>
 * </ul>
 */
public final class SocketServer {
    static final String STUDY_PATH = "/unipusio";
    static final String STUDY_NAMESPACE = "/userActivities";

    /** What a study-time socket sent: a kick's seconds, or a stop (event "stop", no seconds). */
    public static final class StudyTime {
        public String userId, event, client, module, moduleGroup, url;
        public long duration, time;
    }

    static final class State {
        final List<StudyTime> received = new ArrayList<>();
        /** The user of each open study-time socket. */
        final Map<UUID, String> open = new LinkedHashMap<>();
    }

    private final SocketIOServer server;
    private final int port;

    private SocketServer(SocketIOServer server, int port) {
        this.server = server;
        this.port = port;
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    static SocketServer start(int port, Store store) throws IOException {
        if (port == 0) {
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = free.getLocalPort();
            }
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setContext(STUDY_PATH);
        config.setBossThreads(1);
        config.setWorkerThreads(2);
        // a port that the last run's connections still hold (TIME_WAIT) can be bound again
        config.getSocketConfig().setReuseAddress(true);
        config.setAuthorizationListener(data -> {
            synchronized (store) {
                return store.userByTicket(String.valueOf(data.getSingleUrlParam("uni-ticket"))) != null;
            }
        });
        SocketIOServer server = new SocketIOServer(config);
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addAfter(HTTP_ENCODER, "speech", new SpeechSocket(store));
            }
        });
        studyTime(server.addNamespace(STUDY_NAMESPACE), store);
        server.start();
        return new SocketServer(server, port);
    }

    int port() {
        return port;
    }

    void stop() {
        server.stop();
    }

    static State state(Store store) {
        return store.module("studyTime", State::new);
    }

    private static void studyTime(SocketIONamespace ns, Store store) {
        ns.addConnectListener(client -> {
            synchronized (store) {
                Store.User user = store.userByTicket(client.getHandshakeData().getSingleUrlParam("uni-ticket"));
                if (user == null) {
                    client.disconnect();
                    return;
                }
                state(store).open.put(client.getSessionId(), user.id);
                tell(ns, store, user.id, "r_Hi", client.getSessionId());
            }
        });
        ns.addDisconnectListener(client -> {
            synchronized (store) {
                String userId = state(store).open.remove(client.getSessionId());
                if (userId != null) {
                    tell(ns, store, userId, "r_Bye", client.getSessionId());
                }
            }
        });
        ns.addEventListener("kick", Map.class, (client, data, ack) -> receive(store, client, "kick", data, ack));
        ns.addEventListener("stop", Map.class, (client, data, ack) -> receive(store, client, "stop", data, ack));
    }

    /** Sends the user's open sockets but one their number. */
    private static void tell(SocketIONamespace ns, Store store, String userId, String event, UUID except) {
        int concurrent = concurrent(store, userId);
        state(store).open.forEach((id, user) -> {
            SocketIOClient other = ns.getClient(id);
            if (user.equals(userId) && !id.equals(except) && other != null) {
                other.sendEvent(event, Map.of("concurrent", concurrent));
            }
        });
    }

    private static int concurrent(Store store, String userId) {
        return (int) state(store).open.values().stream().filter(userId::equals).count();
    }

    private static void receive(Store store, SocketIOClient client, String event, Map<?, ?> data, AckRequest ack) {
        Map<String, Object> answer = new HashMap<>();
        synchronized (store) {
            String userId = state(store).open.get(client.getSessionId());
            StudyTime t = new StudyTime();
            t.userId = userId;
            t.event = event;
            t.time = store.now();
            if (event.equals("kick")) {
                t.client = text(data.get("client"));
                t.module = text(data.get("module"));
                t.moduleGroup = text(data.get("moduleGroup"));
                t.url = text(data.get("url"));
                t.duration = data.get("duration") instanceof Number n ? n.longValue() : 0;
                answer.put("concurrent", concurrent(store, userId));
            }
            if (userId == null || event.equals("kick") && (t.module.isEmpty() || t.moduleGroup.isEmpty() || t.duration <= 0)) {
                answer.put("code", ApiError.BAD_REQUEST);
                answer.put("msg", userId == null ? "未登录" : "缺少参数：module, moduleGroup, duration");
            } else {
                state(store).received.add(t);
                System.out.println("[stub study-time] " + userId + " " + event
                        + (event.equals("kick") ? " " + t.module + "/" + t.moduleGroup + " " + t.duration + " s" : ""));
                answer.put("code", 0);
                answer.put("msg", "");
            }
        }
        if (ack.isAckRequested()) {
            ack.sendAckData(answer);
        }
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    /** The kicks and stops received so far, oldest first, for tests. */
    public static List<StudyTime> studyTimes(Store store) {
        synchronized (store) {
            return List.copyOf(state(store).received);
        }
    }

    /** How many study-time sockets the user has open, for tests. */
    public static int openSockets(Store store, String userId) {
        synchronized (store) {
            return concurrent(store, userId);
        }
    }
}
