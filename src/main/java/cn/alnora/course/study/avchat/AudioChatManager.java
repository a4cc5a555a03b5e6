/*
 * Bridges the NIM messaging SDK and the NERtc audio SDK to one Cordova callback. Login status,
 * channel results, remote joins and leaves, custom notifications and volume levels all go through
 * sendCallback as JSON with type and content. It is a lazily created singleton and is itself the
 * NERtc callback, so join and leave results arrive in onJoinChannel and onLeaveChannel. The calls
 * run in this order: initNim, setAccount, login (which registers observers and starts RTC),
 * joinChannel and leaveChannel, then logout. A join requested while a channel is active is queued
 * and replayed once the leave completes.
 */
package cn.alnora.course.study.avchat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import cn.alnora.basicres.config.AppContextHolder;

import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioChatManager implements NERtcCallbackEx {

    private static final String TAG = "AudioChatManager";

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile AudioChatManager instance;

    /**
     * Last status seen by statusObserver; it is replayed to that observer when login runs while
     * the observers are already registered.
     */
    private StatusCode status = StatusCode.UNLOGIN;

    private static final String APP_KEY = "YOUR_NIM_APP_KEY";

    private static final String EVENT_CONNECT = "connect";
    private static final String EVENT_DISCONNECT = "disconnect";
    private static final String EVENT_ERROR = "error";
    private static final String EVENT_JOIN_SUCCESS = "joinChannelSuccess";
    private static final String EVENT_JOIN_FAIL = "joinChannelFail";
    private static final String EVENT_REMOTE_JOIN = "remoteJoin";
    private static final String EVENT_REMOTE_LEAVE = "remoteLeave";
    private static final String EVENT_CUSTOM_MSG = "receiveCustomSysMsg";
    private static final String EVENT_LOCAL_VOLUME = "getLocalAudioVolume";
    private static final String EVENT_REMOTE_VOLUME = "getRemoteAudioVolume";

    /**
     * observing is true only after login registers the observers. logout does nothing while it
     * is false.
     */
    private boolean observing;
    /**
     * True from a successful onJoinChannel until onLeaveChannel or the next login; joinChannel
     * uses it to choose between joining at once and leaving first.
     */
    private boolean inChannel;

    /**
     * Set when a join is requested, not when it succeeds. Cleared in onLeaveChannel, on a failed
     * join and on logout.
     */
    private volatile String currentChannel;

    /**
     * Cordova context for every event; while it is null, sendCallback only logs and the event is
     * dropped.
     */
    private CallbackContext callbackContext;

    /**
     * Forwards each custom notification's content as a receiveCustomSysMsg event; it is registered
     * and unregistered together with statusObserver.
     */
    private Observer<CustomNotification> customMsgObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification notification) {
            sendCallback(EVENT_CUSTOM_MSG, notification.getContent());
        }
    };

    private AudioChatManager() {

    }

    /**
     * The unsynchronized first check skips the class lock once the instance exists; the second
     * check stops two racing threads from both creating one.
     */
    public static AudioChatManager getInstance() {
        if (instance == null) {
            synchronized (AudioChatManager.class) {
                if (instance == null) {
                    instance = new AudioChatManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registers this object as the NERtc callback; a throw here is handled by login.
     */
    private void initRtc() throws Exception {
        NERtcEx.getInstance().init(AppContextHolder.getAppContext(), APP_KEY, this, null);
    }

    /**
     * Credentials for the next login; login passes them as stored, so setAccount has to run first.
     */
    String account, token;

    public void setAccount(String account, String token) {
        this.account = account;
        this.token = token;
    }

    /**
     * Observers are registered before the NIM login is sent, so the resulting status change
     * reaches statusObserver. If RTC init throws, the engine is released and init is tried once
     * more; a second failure is only printed.
     */
    public void login() {
        Log.d(TAG, "login() called");

        // 注册登录状态监听
        setObserverEnabled(true);

        LoginInfo info = new LoginInfo(account, token);
        NIMClient.getService(AuthService.class).login(info);

        try {
            initRtc();
        } catch (Exception e) {
            try {
                NERtcEx.getInstance().release();
                initRtc();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
        }

        // A freshly started engine is in no channel; this stays false until onJoinChannel reports
        // success.
        inChannel = false;
    }

    /**
     * The observing guard makes a logout before any login, or a second logout, do nothing. The
     * steps run in order: leave the channel, release the RTC engine, clear the channel name,
     * unregister the observers, then log out of NIM.
     */
    public void logout() {
        Log.d(TAG, "logout() called");
        if (!observing) {
            return;
        }
        leaveChannel();
        try {
            NERtcEx.getInstance().release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentChannel = null;
        setObserverEnabled(false);
        NIMClient.getService(AuthService.class).logout();
    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onWarning(int warnCode) {

    }

    @Override
    public void onDisconnect(int reason) {
        Log.i(TAG, "onDisconnect reason: " + reason);
    }

    @Override
    public void onJoinChannel(int result, long channelId, long elapsed) {

        Log.d(TAG, "onJoinChannel() called with: result = [" + result + "], channelId = [" + channelId + "], elapsed = [" + elapsed + "]");
        // A result of 0 reports joinChannelSuccess with the channel id, turns on volume indication
        // with interval 500 and sets inChannel. Any other result clears currentChannel so the same
        // name can be tried again, then reports joinChannelFail with empty content.
        if (result == 0) {
            JSONObject pushData = new JSONObject();
            try {
                pushData.put("channelId", channelId);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to create JSONObject", e);
            }
            sendCallback(EVENT_JOIN_SUCCESS, pushData);
            NERtcEx.getInstance().enableAudioVolumeIndication(true, 500);
            inChannel = true;
        } else {
            currentChannel = null;
            sendCallback(EVENT_JOIN_FAIL, "");

        }
    }

    @Override
    public void onReJoinChannel(int i, long l) {

    }

    @Override
    public void onLeaveChannel(int errorCode) {
        Log.d(TAG, "onLeaveChannel() called with: result = [" + errorCode + "]");
        // currentChannel is cleared before the queued join runs, so the repeated joinChannel call
        // passes its duplicate-name check. The pending join runs at most once.
        NERtcEx.getInstance().enableAudioVolumeIndication(false, 500);
        inChannel = false;
        currentChannel = null;
        // The replayed joinChannel sees inChannel false, so it joins directly and queues nothing
        // new; clearing the field afterwards loses no request.
        if (pendingJoin != null) {
            pendingJoin.run();
            pendingJoin = null;
        }
    }

    @Override
    public void onClientRoleChange(int i, int i1) {

    }

    /**
     * Only the event type is sent; the uid is logged but not passed to the callback.
     */
    @Override
    public void onUserJoined(long uid) {
        Log.d(TAG, "onUserJoined() called with: uid = [" + uid + "]");
        sendCallback(EVENT_REMOTE_JOIN, "");
    }

    @Override
    public void onUserLeave(long uid, int event) {
        // The uid and leave reason are only logged; the callback gets empty content.
        Log.d(TAG, "onUserLeave() called with: uid = [" + uid + "], reason = [" + event + "]");
        sendCallback(EVENT_REMOTE_LEAVE, "");
    }

    @Override
    public void onUserAudioStart(long l) {

    }

    @Override
    public void onUserAudioStop(long l) {

    }

    @Override
    public void onUserVideoStart(long l, int i) {

    }

    @Override
    public void onUserVideoStop(long l) {

    }

    @Override
    public void onUserVideoProfileUpdate(long l, int i) {

    }

    @Override
    public void onAudioMixingStateChanged(int i) {

    }

    @Override
    public void onAudioMixingTimestampUpdate(long l) {

    }

    @Override
    public void onAudioEffectFinished(int i) {

    }

    /**
     * Arrives at the indication interval set on a successful join; sendCallback leaves these
     * events out of the log.
     */
    @Override
    public void onLocalAudioVolumeIndication(int volume) {
        sendCallback(EVENT_LOCAL_VOLUME, volume);
    }

    /**
     * Only the first entry's volume is reported; other speakers and the total volume are ignored,
     * and a null or empty array sends nothing.
     */
    @Override
    public void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] neRtcAudioVolumeInfos, int i) {
        if (neRtcAudioVolumeInfos != null && neRtcAudioVolumeInfos.length > 0) {
            NERtcAudioVolumeInfo info = neRtcAudioVolumeInfos[0];
            sendCallback(EVENT_REMOTE_VOLUME, info.volume);
        }
    }

    @Override
    public void onAudioDeviceStateChange(int i, int i1) {

    }

    @Override
    public void onAudioDeviceChanged(int i) {

    }

    @Override
    public void onVideoDeviceStageChange(int i) {

    }

    @Override
    public void onFirstVideoDataReceived(long l) {

    }

    @Override
    public void onFirstVideoFrameDecoded(long l, int i, int i1) {

    }

    @Override
    public void onFirstAudioDataReceived(long l) {

    }

    @Override
    public void onFirstAudioFrameDecoded(long l) {

    }

    @Override
    public void onReconnectingStart() {

    }

    @Override
    public void onUserAudioMute(long l, boolean b) {

    }

    @Override
    public void onUserVideoMute(long l, boolean b) {

    }

    @Override
    public void onConnectionTypeChanged(int i) {

    }

    @Override
    public void onLiveStreamState(String s, String s1, int i) {

    }

    public CallbackContext getCallbackContext() {
        return callbackContext;
    }

    /**
     * Turns local audio off, asks NERtc to leave and sets the audio mode back to normal. Channel
     * state is reset later in onLeaveChannel, not here.
     */
    public void leaveChannel() {
        Log.d(TAG, "leaveChannel() called");
        NERtcEx.getInstance().enableLocalAudio(false);
        NERtcEx.getInstance().leaveChannel();
        AudioManager audioManager = (AudioManager) AppContextHolder.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    public void setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    /**
     * Log lines are skipped when the type or the content text mentions volume, since those events
     * repeat at every interval. A JSONException is only logged and the partly filled object is
     * still sent. Keep-callback leaves the Cordova callback open so later events can reuse the
     * same context.
     */
    private void sendCallback(String type, Object content) {
        if (!(type.contains("Volume") || (content != null && content.toString().contains("volume")))) {
            Log.d(TAG, "callBack: " + type + "  " + content);
        }
        if (callbackContext != null) {
            JSONObject pushData = new JSONObject();
            try {
                pushData.put("type", type);
                pushData.put("content", content);
            } catch (JSONException e) {
                LOG.e(TAG, "Failed to create JSONObject", e);
            }
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, pushData);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
        }
    }

    /**
     * Builds the options for NIMClient.init: app key, status-bar notification settings, a storage
     * root under external storage named after the package, preloaded attachments, and a thumbnail
     * size of half the screen width (a 1080-pixel-wide screen gives 540). The user info provider
     * returns null for every lookup.
     */
    private SDKOptions buildSdkOptions(Context context) {
        SDKOptions options = new SDKOptions();
        options.appKey = APP_KEY;
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.ledARGB = Color.GREEN;
        config.ledOnMs = 1000;
        config.ledOffMs = 1500;
        config.notificationSound = "android.resource://com.netease.nim.demo/raw/msg";
        options.statusBarNotificationConfig = config;
        options.sdkStorageRootPath = Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + "/nim";
        options.preloadAttach = true;

        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        options.thumbnailSize = metric.widthPixels / 2;
        options.userInfoProvider = new UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String account) {
                return null;
            }

            @Override
            public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
                return null;
            }

            @Override
            public Bitmap getAvatarForMessageNotifier(SessionTypeEnum sessionType, String sessionId) {
                return null;
            }

            @Override
            public String getDisplayTitleForMessageNotifier(IMMessage imMessage) {
                return null;
            }
        };
        return options;
    }

    /**
     * synchronized so two concurrent calls cannot both pass the duplicate-name check. A request
     * for the name already in currentChannel is ignored, whether that join is still pending or
     * done. While a channel is active, the request is stored as pendingJoin and the current
     * channel is left, and onLeaveChannel replays it.
     */
    public synchronized void joinChannel(final long uid, final String channelName, final String channelToken) {
        Log.d(TAG, "joinChannel() called with: uid = [" + uid + "], channelName = [" + channelName + "]");

        if (currentChannel != null && currentChannel.equals(channelName)) {
            return;
        }
        // Set before the branch, so a repeat call for this name while the leave is pending is
        // dropped. A later call with another name replaces pendingJoin, so only the newest queued
        // request survives.
        currentChannel = channelName;
        if (inChannel) {
            pendingJoin = new PendingJoin() {
                @Override
                public void run() {
                    joinChannel(uid, channelName, channelToken);
                }
            };

            Log.d(TAG,"上个房间没退出？给我退！！");
            leaveChannel();
            return;

        }
        // Local audio is turned back on here because leaveChannel turned it off.
        NERtcEx.getInstance().enableLocalAudio(true);
        NERtcEx.getInstance().joinChannel(channelToken, channelName, uid);
    }

    /**
     * Sends a P2P custom notification to the given account, with the session id set to that
     * account and delivery not limited to online users. Success, failure and exceptions are only
     * logged.
     */
    public void sendCustomMessage(String account, String content) {
        String sessionId = account;
        SessionTypeEnum sessionType = SessionTypeEnum.P2P;
        CustomNotification notification = new CustomNotification();
        notification.setSessionId(sessionId);
        notification.setSessionType(sessionType);
        notification.setContent(content);
        notification.setSendToOnlineUserOnly(false);
        NIMClient.getService(MsgService.class).sendCustomNotification(notification).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                Log.d(TAG, "sendTextMsg : Success " + content);
            }

            @Override
            public void onFailed(int code) {
                Log.d(TAG, "sendTextMsg : Failed " + code + "  " + content);

            }

            @Override
            public void onException(Throwable exception) {
                Log.d(TAG, "sendTextMsg : Exception " + content);

            }
        });
    }

    /**
     * Enabling while already enabled does not register twice; it replays the stored status to
     * statusObserver so the caller gets a fresh connect or disconnect event. Any other call stores
     * the flag and registers or unregisters both observers with NIM.
     */
    void setObserverEnabled(boolean enable) {

        if (observing && enable) {
            statusObserver.onEvent(status);
        } else {
            observing = enable;
            NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, enable);
            NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customMsgObserver, enable);
        }
    }

    /**
     * Join queued by joinChannel while a channel is active; onLeaveChannel runs it and then clears
     * it.
     */
    private PendingJoin pendingJoin;

    interface PendingJoin {
        void run();
    }

    /**
     * Initialises NIM with the options from buildSdkOptions; login and the observer registration
     * then use NIMClient services.
     */
    public void initNim(Context context) {
        NIMClient.init(context, null, buildSdkOptions(context));
    }

    /**
     * Stores each status, then maps it to an event. LOGINED sends connect and NET_BROKEN sends
     * disconnect, both with empty content. A kick-out, a ban or a password error sends disconnect
     * with the status code as content. UNLOGIN and any other code sends nothing.
     */
    Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            Log.d(TAG, "登录状态：" + code);
            status = code;
            if (code == StatusCode.LOGINED) {
                sendCallback(EVENT_CONNECT, "");
            } else if (code == StatusCode.NET_BROKEN) {
                sendCallback(EVENT_DISCONNECT, "");
            } else if (code == StatusCode.KICKOUT || code == StatusCode.KICK_BY_OTHER_CLIENT
                    || code == StatusCode.FORBIDDEN || code == StatusCode.PWD_ERROR) {
                // 被踢出或者被禁止
                sendCallback(EVENT_DISCONNECT, code);
            } else if (code == StatusCode.UNLOGIN) {
            }
            code.wontAutoLogin();
        }
    };

    /**
     * Written by PhoneCallStateObserver, 2 on idle and 1 on ringing or off-hook; this class never
     * reads it.
     */
    public static int phoneCallState;
}
