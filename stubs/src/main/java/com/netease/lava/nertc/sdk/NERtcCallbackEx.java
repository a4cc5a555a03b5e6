/* Stand-in for the NetEase NERtc SDK (served by no registry here): only what the app calls. */
package com.netease.lava.nertc.sdk;

import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;

/** The events of the audio/video engine, as the app overrides them. */
public interface NERtcCallbackEx {
    void onError(int errorCode);

    void onWarning(int warnCode);

    void onDisconnect(int reason);

    void onJoinChannel(int result, long channelId, long elapsed);

    void onReJoinChannel(int result, long channelId);

    void onLeaveChannel(int result);

    void onClientRoleChange(int oldRole, int newRole);

    void onUserJoined(long uid);

    void onUserLeave(long uid, int reason);

    void onUserAudioStart(long uid);

    void onUserAudioStop(long uid);

    void onUserVideoStart(long uid, int maxProfile);

    void onUserVideoStop(long uid);

    void onUserVideoProfileUpdate(long uid, int maxProfile);

    void onAudioMixingStateChanged(int reason);

    void onAudioMixingTimestampUpdate(long timestampMs);

    void onAudioEffectFinished(int effectId);

    void onLocalAudioVolumeIndication(int volume);

    void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] volumeArray, int totalVolume);

    void onAudioDeviceStateChange(int deviceType, int deviceState);

    void onAudioDeviceChanged(int selected);

    void onVideoDeviceStageChange(int deviceState);

    void onFirstVideoDataReceived(long uid);

    void onFirstVideoFrameDecoded(long uid, int width, int height);

    void onFirstAudioDataReceived(long uid);

    void onFirstAudioFrameDecoded(long uid);

    void onReconnectingStart();

    void onUserAudioMute(long uid, boolean muted);

    void onUserVideoMute(long uid, boolean muted);

    void onConnectionTypeChanged(int newConnectionType);

    void onLiveStreamState(String taskId, String pushUrl, int liveState);
}
