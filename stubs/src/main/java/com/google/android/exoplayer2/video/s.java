/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: video.s = the default bodies of VideoListener's methods. */
package com.google.android.exoplayer2.video;

/** The default behaviour of t's methods, callable from overrides. */
public final class s {
    private s() {
    }

    /** onSurfaceSizeChanged: nothing by default. */
    public static void a(t listener, int width, int height) {
    }
}
