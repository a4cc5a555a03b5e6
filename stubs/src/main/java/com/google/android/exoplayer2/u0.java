/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: u0 = the default bodies of Player.EventListener's methods. */
package com.google.android.exoplayer2;

/** The default behaviour of t0.d_2's methods, callable from overrides. */
public final class u0 {
    private u0() {
    }

    /** onIsPlayingChanged: nothing by default. */
    public static void a(t0.d_2 listener, boolean isPlaying) {
    }

    /** onTimelineChanged(timeline, reason): passes on without a manifest. */
    public static void a(t0.d_2 listener, e1 timeline, int reason) {
        // The manifest is always null here, unlike ExoPlayer 2.11, which passes a one-window
        // timeline's manifest.
        listener.a(timeline, null, reason);
    }

    /** onPositionDiscontinuity: nothing by default. */
    public static void a(t0.d_2 listener, int reason) {
    }
}
