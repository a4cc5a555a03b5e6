/* Stand-in for the NetEase NERtc SDK (served by no registry here): only what the app calls. */
package com.netease.lava.nertc.sdk.stats;

/** The volume of one remote speaker. */
public class NERtcAudioVolumeInfo {
    public int volume;
}
