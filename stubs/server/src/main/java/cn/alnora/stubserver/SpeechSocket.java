// Part of the stand-in backend server: the speech evaluation WebSocket (speech.example /speech/proxy/wss).
package cn.alnora.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import io.netty.util.ReferenceCountUtil;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The speech evaluation socket, one handler per connection of the WebSocket front. The client sends
 * text messages by msgType: 1 auth {app: {applicationId, sig, timestamp}}, checked against the
 * speech applications of the "cors" section (sig = sha1(applicationId + secretKey + timestamp), at
 * most {@link #SIG_LIFE} ms old; else code 1004); 2 param {tokenId, audio: {audioType, sampleRate,
 * sampleBytes}, request: {rank, apiName, transcript}} opens an evaluation, whose binary frames are its
 * audio; 3 stop answers {code:0, msg, finalResult: {uuid: tokenId, ...}} computed from that audio;
 * 4 cancel drops it; 6 (a param re-sent after a reconnect, the audio having ended) answers the result
 * of the audio already received for its tokenId. Pronunciation is not judged here: the score is the
 * share of voiced 20 ms frames (16-bit PCM whose RMS reaches {@link #VOICED_RMS}) times rank.
 */
final class SpeechSocket extends ChannelInboundHandlerAdapter {
    static final String PATH = "/speech/proxy/wss";
    static final long SIG_LIFE = 10 * 60 * 1000L;
    static final int VOICED_RMS = 500;
    static final int SESSION_EXPIRED = 1004;
    static final int BAD_MESSAGE = 1002;

    /** One evaluation: what the param message said and the audio received for it. */
    static final class Evaluation {
        String tokenId, applicationId, apiName, transcript, audioType;
        int rank, sampleRate;
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        JsonObject result;
    }

    private final Store store;
    private WebSocketServerHandshaker handshaker;
    /** The application of a passed auth message. */
    private String applicationId;
    private Evaluation current;
    /** Whether the connection was found to be socket.io's, and socket.io's handlers were told it is active. */
    private boolean socketIo;

    SpeechSocket(Store store) {
        this.store = store;
    }

    static Map<String, Evaluation> evaluations(Store store) {
        return store.module("speech", HashMap::new);
    }

    /**
     * Held back until the first request shows whose connection this is: socket.io's handlers, told
     * of a speech socket, would close it as one that sent them nothing (first data timeout).
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) {
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (handshaker == null) {
            if (!(msg instanceof FullHttpRequest req) || !new QueryStringDecoder(req.uri()).path().equals(PATH)) {
                if (!socketIo) {
                    socketIo = true;
                    ctx.fireChannelActive();
                }
                ctx.fireChannelRead(msg);
                return;
            }
            handshaker = new WebSocketServerHandshakerFactory("ws://speech.example" + PATH, null, false).newHandshaker(req);
            if (handshaker == null) {
                WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
            } else {
                handshaker.handshake(ctx.channel(), req);
            }
            req.release();
            return;
        }
        try {
            if (msg instanceof CloseWebSocketFrame close) {
                handshaker.close(ctx.channel(), close.retain());
            } else if (msg instanceof PingWebSocketFrame ping) {
                ctx.writeAndFlush(new PongWebSocketFrame(ping.content().retain()));
            } else if (msg instanceof TextWebSocketFrame text) {
                JsonObject answer;
                synchronized (store) {
                    answer = message(JsonParser.parseString(text.text()).getAsJsonObject());
                }
                if (answer != null) {
                    ctx.writeAndFlush(new TextWebSocketFrame(StubServer.GSON.toJson(answer)));
                }
            } else if (msg instanceof BinaryWebSocketFrame audio && current != null) {
                ByteBuf bytes = audio.content();
                synchronized (store) {
                    bytes.readBytes(current.audio, bytes.readableBytes());
                }
            }
        } catch (Exception e) {
            ctx.writeAndFlush(new TextWebSocketFrame(StubServer.GSON.toJson(error(BAD_MESSAGE, String.valueOf(e)))));
        } finally {
            ReferenceCountUtil.release(msg);
        }
    }

    /** The answer to one text message, or null when it needs none. */
    private JsonObject message(JsonObject m) {
        int type = m.get("msgType").getAsInt();
        if (type == 1) {
            return auth(m.getAsJsonObject("app"));
        }
        if (applicationId == null) {
            return error(SESSION_EXPIRED, "未鉴权");
        }
        if (type == 2 || type == 6) {
            String tokenId = m.get("tokenId").getAsString();
            Evaluation kept = evaluations(store).get(tokenId);
            if (type == 6) {
                current = null;
                return kept == null || !kept.applicationId.equals(applicationId) ? error(BAD_MESSAGE, "评测不存在：" + tokenId) : result(kept);
            }
            current = new Evaluation();
            current.tokenId = tokenId;
            current.applicationId = applicationId;
            JsonObject audio = m.getAsJsonObject("audio");
            current.audioType = audio.get("audioType").getAsString();
            current.sampleRate = audio.get("sampleRate").getAsInt();
            JsonObject request = m.getAsJsonObject("request");
            current.apiName = request.get("apiName").getAsString();
            current.transcript = request.get("transcript").getAsString();
            current.rank = request.has("rank") ? request.get("rank").getAsInt() : 100;
            evaluations(store).put(tokenId, current);
            return null;
        }
        if (current == null) {
            return error(BAD_MESSAGE, "没有进行中的评测");
        }
        Evaluation done = current;
        current = null;
        if (type == 4) {
            evaluations(store).remove(done.tokenId);
            return null;
        }
        return result(done);
    }

    private JsonObject auth(JsonObject a) {
        applicationId = null;
        String appId = a.get("applicationId").getAsString();
        long timestamp = Long.parseLong(a.get("timestamp").getAsString());
        CorsEndpoints.SpeechApp known = CorsEndpoints.state(store).seed.speechApps.stream()
                .filter(s -> s.applicationId.equals(appId)).findFirst().orElse(null);
        if (known == null || !CorsEndpoints.sha1(appId + known.secretKey + timestamp).equals(a.get("sig").getAsString())
                || Math.abs(store.now() - timestamp * 1000) > SIG_LIFE) {
            return error(SESSION_EXPIRED, "签名无效或已过期");
        }
        applicationId = appId;
        return null;
    }

    /** The evaluation's result, made once from its audio. */
    private static JsonObject result(Evaluation e) {
        if (!"wav".equals(e.audioType)) {
            return error(BAD_MESSAGE, "不支持的音频格式：" + e.audioType);
        }
        if (e.result == null) {
            byte[] pcm = e.audio.toByteArray();
            int frame = e.sampleRate / 50 * 2;
            int frames = pcm.length / frame, voiced = 0;
            for (int f = 0; f < frames; f++) {
                double sum = 0;
                for (int i = f * frame; i < (f + 1) * frame; i += 2) {
                    double s = (short) ((pcm[i] & 0xFF) | pcm[i + 1] << 8);
                    sum += s * s;
                }
                voiced += Math.sqrt(sum / (frame / 2)) >= VOICED_RMS ? 1 : 0;
            }
            e.result = new JsonObject();
            e.result.addProperty("uuid", e.tokenId);
            e.result.addProperty("apiName", e.apiName);
            e.result.addProperty("transcript", e.transcript);
            e.result.addProperty("rank", e.rank);
            e.result.addProperty("duration", pcm.length * 500L / e.sampleRate);
            e.result.addProperty("voicedFrames", voiced);
            e.result.addProperty("frames", frames);
            e.result.addProperty("score", frames == 0 ? 0 : Math.round((double) e.rank * voiced / frames));
        }
        JsonObject answer = error(0, "");
        answer.add("finalResult", e.result);
        return answer;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }
}
