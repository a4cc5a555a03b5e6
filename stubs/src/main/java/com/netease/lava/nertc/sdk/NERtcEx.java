/* Stand-in for the NetEase NERtc SDK (served by no registry here): only what the app calls. */
package com.netease.lava.nertc.sdk;

import android.content.Context;

/**
 * The audio/video engine, with this device alone in each channel: once initialised, a join enters
 * the named channel (onJoinChannel result 0 with the channel's id), a leave leaves it
 * (onLeaveChannel 0), and release forgets the callback. No other member joins, so no remote volume
 * is ever reported.
 */
public class NERtcEx {
    private static final NERtcEx INSTANCE = new NERtcEx();

    private NERtcCallbackEx callback;
    private String channel;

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
        channel = null;
    }

    public void enableAudioVolumeIndication(boolean enable, int interval) {
    }

    public void enableLocalAudio(boolean enable) {
    }

    public void joinChannel(String token, String channelName, long uid) {
        NERtcCallbackEx current;
        synchronized (this) {
            current = callback;
            channel = current == null ? null : channelName;
        }
        if (current != null) {
            // Reported at once on the calling thread, with an id taken from the name's hash (a
            // hash of -1 gives 4294967295); NERtc reports a join later, with the server's channel
            // id.
            current.onJoinChannel(0, channelName.hashCode() & 0xFFFFFFFFL, 0L);
        }
    }

    public void leaveChannel() {
        NERtcCallbackEx current;
        synchronized (this) {
            current = channel == null ? null : callback;
            channel = null;
        }
        if (current != null) {
            current.onLeaveChannel(0);
        }
    }
}
