/*
 * Runs speech evaluation sessions: evaluate registers a session under a random token, startSession
 * records audio and streams it over the shared WebSocket, and handleServerMessage routes the final
 * result back by that token. A session stays in sessions until it completes or fails, or until
 * stop, cancel or a later evaluate clears it. A main-looper Handler runs the timers: one fails
 * sessions if the socket has not opened within 5000 ms, and one that, after pause, reconnects at
 * 10000 ms and fails everything 5000 ms later if the server stays silent. getInstance returns null
 * until init runs.
 */
package cn.alnora.clio.engine.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;

import cn.alnora.clio.engine.ActionCallback;
import cn.alnora.clio.engine.BuildConfig;
import cn.alnora.clio.engine.EvaluationCallback;
import cn.alnora.clio.engine.EvaluationError;
import cn.alnora.clio.engine.config.EvaluationConfig;
import cn.alnora.clio.engine.constant.ProtocolConstants;
import cn.alnora.clio.engine.entity.EvaluationParam;
import cn.alnora.clio.engine.entity.SigInfo;
import cn.alnora.clio.engine.entity.WebSocketAuth;
import cn.alnora.clio.engine.entity.WebSocketParam;
import cn.alnora.clio.engine.entity.WebSocketSession;
import cn.alnora.clio.engine.status.SessionStatus;
import cn.alnora.clio.engine.util.Logger;
import cn.alnora.clio.engine.util.UuidUtil;
import cn.alnora.clio.engine.websocket.WebSocketListenerAdapter;
import cn.alnora.clio.engine.websocket.WebSocketManager;
import cn.alnora.record.RecordCallback;
import cn.alnora.record.h.RecordConfig;
import cn.alnora.record.h.RecordItem;
import cn.alnora.record.h.RecordType;
import cn.alnora.record.f.RecordException;
import cn.alnora.record.i.RecordManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationEngine {

  private static final String TAG = "a";
  private static final String PROTOCOL_WEBSOCKET = "websocket";
  private static final String SAMPLE_RATE = "16000";
  private static final String AUDIO_FORMAT_WAV = "wav";
  private static final String AUDIO_FORMAT_AAC = "aac";
  private static final String AUDIO_FORMAT_MP3 = "mp3";
  private static final String SIGN_ALGORITHM = "sha1";
  private static final int SDK_SOURCE = 4;
  private static final int WHAT_START_TIMEOUT = 1;
  private static final int WHAT_STOP_DELAY = 2;
  /**
   * Delay after pause before the socket is closed and reopened; the final result timeout adds
   * START_TIMEOUT_MS, so 10000 + 5000 = 15000 ms.
   */
  private static final int STOP_WAIT_MS = 10000;
  private static final int START_TIMEOUT_MS = 5000;

  private EvaluationConfig config;
  private Handler handler;
  private Gson jsonSerializer = new Gson();
  private Application application;
  /**
   * Live sessions keyed by tokenId; pendingSessions is only a scratch copy used while every
   * session is failed at once.
   */
  private ConcurrentHashMap<String, WebSocketSession> sessions;
  private ConcurrentHashMap<String, WebSocketSession> pendingSessions;
  private SocketListener socketListener;
  private static volatile EvaluationEngine instance;

  private EvaluationEngine(Application application, EvaluationConfig config) {
    this.application = application;
    this.config = config;
    // Bound to the main looper, so timeout failures reach callbacks on the main thread.
    this.handler = new TimeoutHandler(Looper.getMainLooper());
    this.sessions = new ConcurrentHashMap<>();
    this.pendingSessions = new ConcurrentHashMap<>();
    this.socketListener = new SocketListener();
    Logger.init();
    Logger.setDebug(config.testMode);
    WebSocketManager.getInstance().init(application);
    WebSocketManager.getInstance().setListener(socketListener);
  }

  /**
   * Sent once recording finishes; the values match MSG_TYPE_STOP and KEY_STOP, and null comes back
   * only if JSONObject.put throws.
   */
  private String buildStopMessage() {
    try {
      JSONObject json = new JSONObject();
      json.put("msgType", 3);
      json.put("stop", true);

      return json.toString();
    } catch (JSONException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * 获取单例.
   */
  public static EvaluationEngine getInstance() {

    return instance;
  }

  /**
   * Called when the socket opens; it cancels the start timeout first, then replays each waiting
   * session.
   */
  private synchronized void flushSessions() {
    handler.removeMessages(WHAT_START_TIMEOUT);

    if (sessions == null || sessions.size() == 0) {
      return;
    }

    for (Map.Entry<String, WebSocketSession> entry : sessions.entrySet()) {
      String tokenId = entry.getKey();
      WebSocketSession session = entry.getValue();

      if (null == session) {
        continue;
      }

      // PENDING sessions never started recording, so they start now; AUDIO_ENDED sessions already
      // sent all audio and only resend auth and param, with msgType 6, on the new connection.
      if (session.status == SessionStatus.PENDING) {
        startSession(session, tokenId);
      } else if (session.status == SessionStatus.AUDIO_ENDED) {
        // 重新发送鉴权和参数消息
        session.webSocketParam.msgType = ProtocolConstants.MSG_TYPE_AUDIO_END;
        boolean authSent = WebSocketManager.getInstance().sendText(jsonSerializer.toJson(session.webSocketAuth));
        boolean paramSent = WebSocketManager.getInstance().sendText(jsonSerializer.toJson(session.webSocketParam));

        if (!(authSent && paramSent)) {
          failSession(tokenId, connectionError());
        }
      }
    }
  }

  private String buildCancelMessage() {
    try {
      JSONObject json = new JSONObject();
      json.put("msgType", 4);
      json.put("cancel", true);

      return json.toString();
    } catch (JSONException e) {
      e.printStackTrace();

      return null;
    }
  }

  private EvaluationError connectionError() {

    return EvaluationError.of(ProtocolConstants.ERR_CONNECTION, ProtocolConstants.CONNECTION_FAILURE_MSG);
  }

  /**
   * Unlike stop, this keeps sessions alive and ends recording with stop, which leads to onResult;
   * removing every message first resets both timers before the 10000 ms wait begins.
   */
  public synchronized void pause(ActionCallback callback) {
    handler.removeCallbacksAndMessages(null);
    handler.sendEmptyMessageDelayed(WHAT_STOP_DELAY, STOP_WAIT_MS);
    RecordManager.getInstance(application)
            .stop(RecordType.AUDIO);

    if (callback != null) {
      callback.success(null);
    }
  }

  /**
   * Resolution order: no config gives the production URL, an empty serverUrl picks the test or
   * production URL by testMode, and otherwise serverUrl is used as given.
   */
  public String getServerUrl() {
    if (null == config) {
      return ProtocolConstants.WSS_URL;
    } else {
      if (TextUtils.isEmpty(config.serverUrl)) {

        return config.testMode ? ProtocolConstants.TEST_WSS_URL : ProtocolConstants.WSS_URL;
      } else {

        return config.serverUrl;
      }
    }
  }

  /**
   * 初始化评测引擎.
   *
   * @param application 应用
   * @param config      配置
   * @return 评测引擎实例
   */
  public static EvaluationEngine init(Application application, EvaluationConfig config) {
    // Double-checked locking on the class with a volatile field; once an instance exists, later
    // calls return it and ignore their application and config.
    if (instance == null) {
      synchronized (EvaluationEngine.class) {
        if (instance == null) {
          instance = new EvaluationEngine(application, config);
        }
      }
    }

    return instance;
  }

  public EvaluationConfig getConfig() {

    return config;
  }

  /**
   * 开始评测.
   * 异步: 成功; 失败
   *
   * @param param         参数
   * @param startCallback 成功/失败，开始录音成功/失败
   */
  public synchronized void evaluate(EvaluationParam param, final EvaluationCallback startCallback) {
    // startCallback is used with no null check, so it must be non-null; a null param or an empty
    // transcript fails immediately.
    if (param == null || TextUtils.isEmpty(param.transcript)) {
      startCallback.error(EvaluationError.of(ProtocolConstants.ERR_PARAM_INVALID, " evaluation parameter error"));
      return;
    }

    // 结束上一次录音
    if (RecordManager.getInstance(application).isRecording(RecordType.AUDIO)) {
      // stop clears every tracked session without calling its callback, then the 300 ms sleep
      // gives the recorder time to wind down before a new start.
      stop(null);
      SystemClock.sleep(300);
    }

    SigInfo info = WebSocketManager.getInstance()
            .buildSigInfo();

    if (null == info) {
      startCallback.error(EvaluationError.of(ProtocolConstants.ERR_SESSION_EXPIRED, " sig info is null "));
      return;
    }

    final String tokenId = UuidUtil.randomUuid();
    final WebSocketSession session = new WebSocketSession();
    session.evaluationParam = param;
    session.startCallback = startCallback;
    session.webSocketAuth = buildAuth(param, info);
    session.webSocketParam = buildParam(param, tokenId, info);
    session.status = SessionStatus.PENDING;
    sessions.put(tokenId, session);

    // If the socket is not connected yet, the session waits as PENDING until onOpen flushes it, or
    // until the 5000 ms timer fails all sessions.
    if (WebSocketManager.getInstance().ensureConnected()) {
      startSession(session, tokenId);
    } else {
      handler.sendEmptyMessageDelayed(WHAT_START_TIMEOUT, START_TIMEOUT_MS);
    }
  }

  /**
   * 停止录音.
   *
   * @param callback 回调
   */
  public synchronized void stop(ActionCallback callback) {
    // Drops every session silently and cancels both timers, so no timeout error fires afterwards;
    // the recorder is cancelled, not stopped, so onResult is not expected to send a stop message.
    sessions.clear();
    handler.removeCallbacksAndMessages(null);
    RecordManager.getInstance(application).cancel(RecordType.AUDIO);

    if (callback != null) {
      callback.success(null);
    }
  }

  /**
   * 取消评测.
   */
  public synchronized void cancel() {
    sessions.clear();
    handler.removeCallbacksAndMessages(null);
    // Same as stop but destroys the recorder and gives no callback.
    RecordManager.getInstance(application).destroy(RecordType.AUDIO);
  }

  /**
   * Wires the recorder's callbacks to the socket: auth and param go out once recording starts,
   * audio chunks stream as they arrive, and the stop message follows the final result.
   */
  private void startSession(final WebSocketSession session, final String tokenId) {
    RecordItem item = new RecordItem();
    item.type = RecordType.AUDIO;
    // The recorder takes fileName as the directory and filePath as the file's name.
    item.fileName = session.evaluationParam.filePath;
    item.filePath = session.evaluationParam.fileName;

    RecordManager.getInstance(application).start(item, new RecordCallback() {
      @Override
      public void onStart() {
        boolean authSent = WebSocketManager.getInstance().sendText(jsonSerializer.toJson(session.webSocketAuth));
        boolean paramSent = WebSocketManager.getInstance().sendText(jsonSerializer.toJson(session.webSocketParam));

        // success receives the tokenId, which the caller needs to match results and errors later.
        if (authSent && paramSent) {
          session.status = SessionStatus.STARTED;
          session.startCallback.success(tokenId);
        } else {
          failSession(tokenId, connectionError());
        }
      }

      @Override
      public void onResult(RecordItem item) {
        // Marking AUDIO_ENDED lets flushSessions resend auth and param if the socket reopens
        // before the result arrives.
        boolean stop = WebSocketManager.getInstance().sendText(buildStopMessage());

        if (!stop) {
          failSession(tokenId, connectionError());
        } else {
          session.status = SessionStatus.AUDIO_ENDED;
        }
      }

      @Override
      public void onError(Exception e) {
        // The cancel message is sent before failing, and its send result is not checked.
        WebSocketManager.getInstance().sendText(buildCancelMessage());

        if (e instanceof RecordException) {
          failSession(tokenId, EvaluationError
                  .of(((RecordException) e).getErrorCode(), e.getMessage()));
        } else {
          failSession(tokenId, EvaluationError.of(ProtocolConstants.ERR_RECORD, e.getMessage()));
        }
      }

      @Override
      public void onData(byte[] buffer, int length, boolean stop) {
        // A chunk flagged stop is answered with a cancel message instead of audio, and any send
        // failure fails the session.
        if (!stop) {
          if (!WebSocketManager.getInstance().sendBytes(buffer, 0, length)) {
            failSession(tokenId, connectionError());
          }
        } else {
          boolean cancel = WebSocketManager.getInstance().sendText(buildCancelMessage());

          if (!cancel) {
            failSession(tokenId, connectionError());
          }
        }
      }

      @Override
      public void onProgress(int current, int finished) {
      }
    });
  }

  private WebSocketAuth buildAuth(EvaluationParam param, SigInfo sig) {
    if (param == null || sig == null) {

      return null;
    }

    // Reads config through the singleton, so this assumes init has completed; a null config sends
    // an empty applicationId.
    EvaluationConfig config = EvaluationEngine.getInstance().getConfig();
    WebSocketAuth auth = new WebSocketAuth();
    auth.sdk = new WebSocketAuth.SdkInfo();
    auth.app = new WebSocketAuth.AppInfo();
    auth.msgType = ProtocolConstants.MSG_TYPE_AUTH;
    auth.sdk.source = SDK_SOURCE;
    auth.sdk.version = EvaluationEngine.getVersionCode();
    auth.sdk.protocol = PROTOCOL_WEBSOCKET;
    auth.app.alg = SIGN_ALGORITHM;
    auth.app.applicationId = config == null ? "" : config.applicationId;
    auth.app.sig = sig.sig;
    auth.app.timestamp = sig.timestamp;
    auth.app.userId = param.userId;

    return auth;
  }

  /**
   * Starts from wav, mono, 16000 Hz, 2 bytes per sample and overrides only from param.parameters.
   * Example: {audioType: "mp3", nsEnabled: true} gives format 2, audioType "mp3" and nsEnabled
   * true, leaving vad and agc at RecordConfig defaults.
   */
  private WebSocketParam buildParam(EvaluationParam param, String tokenId, SigInfo sig) {
    if (param == null || sig == null) {

      return null;
    }

    WebSocketParam data = new WebSocketParam();
    data.audio = new WebSocketParam.AudioInfo();
    data.tokenId = tokenId;
    data.msgType = ProtocolConstants.MSG_TYPE_PARAM;
    // 默认wav,常规16000;16bit;单声道
    data.audio.audioType = AUDIO_FORMAT_WAV;
    data.audio.channel = 1;
    data.audio.sampleRate = SAMPLE_RATE;
    data.audio.sampleBytes = 2;
    data.request = new WebSocketParam.RequestParam();
    data.request.rank = param.rank;
    data.request.apiName = param.apiName;
    data.request.transcript = param.transcript;
    data.request.userId = param.userId;
    data.request.sig = sig.sig;
    data.request.timestamp = sig.timestamp;

    if (param.parameters != null && param.parameters.size() > 0) {
      Object audioType = param.parameters.get(ProtocolConstants.KEY_AUDIO_TYPE);
      Object nsParam = param.parameters.get(ProtocolConstants.KEY_NS_ENABLED);
      Object vadParam = param.parameters.get(ProtocolConstants.KEY_VAD_ENABLED);
      Object agcParam = param.parameters.get(ProtocolConstants.KEY_AGC_ENABLED);
      RecordConfig config = new RecordConfig();

      // 录音格式: 0 wav, 1 aac, 2 mp3
      if (AUDIO_FORMAT_WAV.equals(audioType)) {
        config.format = 0;
      } else if (AUDIO_FORMAT_AAC.equals(audioType)) {
        config.format = 1;
        data.audio.audioType = AUDIO_FORMAT_AAC;
      } else if (AUDIO_FORMAT_MP3.equals(audioType)) {
        config.format = 2;
        data.audio.audioType = AUDIO_FORMAT_MP3;
      }

      // Only real Boolean values apply; a string such as "true" is ignored.
      if (nsParam instanceof Boolean) {
        config.nsEnabled = (Boolean) nsParam;
      }

      if (vadParam instanceof Boolean) {
        config.vadEnabled = (Boolean) vadParam;
      }

      if (agcParam instanceof Boolean) {
        config.agcEnabled = (Boolean) agcParam;
      }

      // The recorder config is set while the param is built, before startSession, and without
      // parameters the recorder keeps whatever config it last had.
      RecordManager.getInstance(application).setConfig(config);
    }

    return data;
  }

  private synchronized void handleServerMessage(String msg) {
    // Any server message, even an error, cancels the post-pause reconnect and result timers.
    handler.removeMessages(WHAT_STOP_DELAY);
    handler.removeMessages(WHAT_STOP_DELAY + 1);

    if (sessions == null || sessions.size() == 0) {
      return;
    }

    try {
      JSONObject json = new JSONObject(msg);
      // optInt yields 0 when code is absent, so such a message takes the success branch.
      int code = json.optInt(ProtocolConstants.CODE_KEY);
      String s = json.optString(ProtocolConstants.MSG_KEY);

      if (code == 0) {
        // If finalResult is absent, result is null and the exception lands in the catch below,
        // failing all sessions with ERR_RESULT_PARSE.
        JSONObject result = json.optJSONObject(ProtocolConstants.FINAL_RESULT_KEY);
        String tokenId = result.optString(ProtocolConstants.UUID_KEY);

        if (TextUtils.isEmpty(tokenId)) {
          return;
        }

        WebSocketSession session = sessions.remove(tokenId);

        if (session != null && session.startCallback != null) {
          session.status = SessionStatus.COMPLETED;
          session.startCallback.onEvaluationData(result.toString());
        }
      } else {
        // A nonzero code fails every session, not just one, since the reply is not matched to a
        // token here; on 1004 the signature info is reset as well.
        failAll(EvaluationError.of(code, s));

        if (code == ProtocolConstants.ERR_SESSION_EXPIRED) {
          WebSocketManager.getInstance().resetSigInfo();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      failAll(EvaluationError.of(ProtocolConstants.ERR_RESULT_PARSE, e.getMessage()));
    }
  }

  private void failAll(EvaluationError error) {
    failSession(null, error);
  }

  private void failSession(String tokenId, EvaluationError error) {
    fail(tokenId, error, true);
  }

  /**
   * With a tokenId only that session fails; with an empty one every session fails. The recorder is
   * cancelled whenever cancelRecord is true, which every caller in this class passes.
   */
  private synchronized void fail(String tokenId, EvaluationError error, boolean cancelRecord) {
    if (cancelRecord) {
      RecordManager.getInstance(application).cancel(RecordType.AUDIO);
    }

    if (!TextUtils.isEmpty(tokenId)) {
      WebSocketSession session = sessions.remove(tokenId);

      if (session != null && session.startCallback != null) {
        error.tokenId = tokenId;
        session.status = SessionStatus.FAILED;
        session.startCallback.error(error);
      }
    } else {
      if (sessions == null || sessions.size() == 0) {
        return;
      }

      // sessions is emptied before any callback runs, so a callback that calls evaluate registers
      // a new session that this loop does not fail.
      pendingSessions.clear();
      pendingSessions.putAll(sessions);
      sessions.clear();

      for (Map.Entry<String, WebSocketSession> entry : pendingSessions.entrySet()) {
        String key = entry.getKey();
        WebSocketSession session = entry.getValue();

        if (null == session) {
          continue;
        }

        // One error object is shared and its tokenId is overwritten for each session, so a
        // callback must read tokenId during its own call.
        error.tokenId = key;
        session.status = SessionStatus.FAILED;
        session.startCallback.error(error);
      }

      pendingSessions.clear();
    }
  }

  /**
   * 获取版本号.
   */
  public static int getVersionCode() {

    return BuildConfig.VERSION_CODE;
  }

  /**
   * 获取版本名称.
   */
  public static String getVersionName() {

    return BuildConfig.VERSION_NAME;
  }

  class TimeoutHandler extends Handler {

    public TimeoutHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      // START_TIMEOUT fails all sessions; WHAT_STOP_DELAY reconnects and arms WHAT_STOP_DELAY + 1,
      // which fails all if no message arrives within 5000 ms.
      if (msg.what == WHAT_START_TIMEOUT) {
        failAll(EvaluationError.of(ProtocolConstants.ERR_TIMEOUT, " evaluation start time out : " + START_TIMEOUT_MS));
      } else if (msg.what == WHAT_STOP_DELAY) {
        WebSocketManager.getInstance().closeSocket();
        WebSocketManager.getInstance().reconnect();
        handler.sendEmptyMessageDelayed(WHAT_STOP_DELAY + 1, START_TIMEOUT_MS);
      } else if (msg.what == WHAT_STOP_DELAY + 1) {
        failAll(EvaluationError.of(ProtocolConstants.ERR_TIMEOUT, " evaluation result time out : " + (STOP_WAIT_MS + START_TIMEOUT_MS)));
      }
    }
  }

  /**
   * Socket events from WebSocketManager: open replays sessions, failure fails all of them, text
   * replies are parsed, and binary frames are ignored.
   */
  class SocketListener extends WebSocketListenerAdapter {

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
      flushSessions();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
      Logger.info(TAG, " failed : " + t.getMessage());
      failAll(EvaluationError.of(ProtocolConstants.ERR_SOCKET_FAILURE, t.getMessage()));
    }

    @Override
    public void onMessage(WebSocket webSocket, final String text) {
      Logger.info(TAG, " msg : " + text);
      handleServerMessage(text);
    }

    @Override
    public void onMessage(WebSocket webSocket, okio.ByteString bytes) {
    }
  }
}
