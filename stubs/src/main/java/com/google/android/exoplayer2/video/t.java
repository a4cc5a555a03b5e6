/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: video.t = video.VideoListener. */
package com.google.android.exoplayer2.video;

/** Hears the video size and the first frame. */
public interface t {
    /** onVideoSizeChanged. */
    default void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    /** onRenderedFirstFrame. */
    default void b() {
    }

    /** onSurfaceSizeChanged. */
    default void a(int width, int height) {
        s.a(this, width, height);
    }
}
