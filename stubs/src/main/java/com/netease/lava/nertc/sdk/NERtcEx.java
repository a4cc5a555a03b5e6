/* Stand-in for the NetEase NERtc SDK (served by no registry here): only what the app calls. */
package com.netease.lava.nertc.sdk;

import android.content.Context;

/**
 * The audio/video engine. No media server is reachable here: a join reports a failed result
 * (nonzero) through onJoinChannel, so no channel is ever entered and no volume is ever reported.
 */
public class NERtcEx {
    private static final int JOIN_NOT_AVAILABLE = -1;
    private static final NERtcEx INSTANCE = new NERtcEx();

    private NERtcCallbackEx callback;

    private NERtcEx() {
    }

    public static NERtcEx getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String appKey, NERtcCallbackEx callback, Object options) {
        this.callback = callback;
    }

    public synchronized void release() {
        callback = null;
    }

    public void enableAudioVolumeIndication(boolean enable, int interval) {
    }

    public void enableLocalAudio(boolean enable) {
    }

    public void joinChannel(String token, String channelName, long uid) {
        NERtcCallbackEx current;
        synchronized (this) {
            current = callback;
        }
        if (current != null) {
            current.onJoinChannel(JOIN_NOT_AVAILABLE, 0L, 0L);
        }
    }

    public void leaveChannel() {
    }
}
