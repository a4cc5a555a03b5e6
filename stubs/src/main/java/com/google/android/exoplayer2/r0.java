/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: r0 = PlaybackParameters. */
package com.google.android.exoplayer2;

/** Playback speed and pitch. */
public class r0 {
    public final float speed;
    public final float pitch;

    public r0(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
