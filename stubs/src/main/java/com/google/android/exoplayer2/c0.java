/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: c0 = ExoPlaybackException. */
package com.google.android.exoplayer2;

/** A playback failure; type tells where it arose. */
public class c0 extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    public c0(int type, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
    }
}
