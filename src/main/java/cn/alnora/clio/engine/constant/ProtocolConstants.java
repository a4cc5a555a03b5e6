/*
 * Gathers the shared literals of the WebSocket evaluation protocol: JSON keys of server replies
 * and client messages, msgType values, endpoints, and the error codes that EvaluationEngine puts
 * into EvaluationError. Server replies carry code, msg and finalResult, and a finalResult's uuid
 * is the tokenId that routes it back to its session.
 */
package cn.alnora.clio.engine.constant;

public class ProtocolConstants {

    public static final String MSG_KEY = "msg";
    public static final String FINAL_RESULT_KEY = "finalResult";
    public static final String UUID_KEY = "uuid";
    public static final int STATE_READY = 1;
    public static final int STATE_RUNNING = 2;
    public static final int STATE_STOPPED = 3;
    public static final String WSS_URL = "wss://speech.example/speech/proxy/wss";
    public static final String TEST_WSS_URL = "wss://test.speech.example/speech/proxy/wss";
    /**
     * The 99xxx codes are produced by the client itself: signature, parameter, parse, connection,
     * socket, send, recording and unknown failures.
     */
    public static final int ERR_SIG_FAILED = 99601;
    public static final int ERR_PARAM_INVALID = 99603;
    public static final int ERR_RESULT_PARSE = 99702;
    public static final int ERR_CONNECTION = 99100;
    public static final int ERR_SOCKET_FAILURE = 99101;
    public static final int ERR_SEND_FAILURE = 99102;
    public static final int ERR_RECORD = 99000;
    public static final int ERR_UNKNOWN = 99001;
    /**
     * ERR_SESSION_EXPIRED is compared against the server's reply code, while ERR_TIMEOUT is issued
     * by the engine's own timers.
     */
    public static final int ERR_SESSION_EXPIRED = 1004;
    public static final int ERR_TIMEOUT = 1006;
    /**
     * msgType values sent in client JSON; 5 has no constant here, and AUDIO_END replaces PARAM
     * when a parameter message is resent after reconnecting.
     */
    public static final int MSG_TYPE_AUTH = 1;
    public static final int MSG_TYPE_PARAM = 2;
    public static final int MSG_TYPE_STOP = 3;
    public static final int MSG_TYPE_CANCEL = 4;
    public static final int MSG_TYPE_AUDIO_END = 6;
    public static final String KEY_MSG_TYPE = "msgType";
    public static final String KEY_STOP = "stop";
    public static final String KEY_CANCEL = "cancel";
    public static final String KEY_AUDIO_TYPE = "audioType";
    public static final String KEY_VAD_ENABLED = "vadEnabled";
    public static final String KEY_NS_ENABLED = "nsEnabled";
    public static final String KEY_AGC_ENABLED = "agcEnabled";
    public static final String CONNECTION_FAILURE_MSG = " connection failure ";

    public static final String CODE_KEY = "code";

    public static final String SIG_URL = "https://speech.example/speech/proxy/sig";
}
