/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: t0 = Player, t0.d_2 = Player.EventListener. */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.n;

/** A player; d_2 hears its events (all optional, as in ExoPlayer). */
public interface t0 {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface d_2 {
        /** onPlayerError. */
        default void onPlayerError(c0 error) {
        }

        /** onLoadingChanged. */
        default void a(boolean isLoading) {
        }

        /** onPlayerStateChanged(playWhenReady, playbackState): playbackState is one of STATE_*. */
        default void a(boolean playWhenReady, int playbackState) {
        }

        /** onSeekProcessed. */
        default void a() {
        }

        /** onShuffleModeEnabledChanged. */
        default void b(boolean shuffleModeEnabled) {
        }

        /** onIsPlayingChanged. */
        default void c(boolean isPlaying) {
            u0.a(this, isPlaying);
        }

        /** onTimelineChanged(timeline, reason). */
        default void a(e1 timeline, int reason) {
            // Goes to u0, which always passes a null manifest; ExoPlayer 2.11's default passes the
            // manifest of a one-window timeline.
            u0.a(this, timeline, reason);
        }

        /** onTimelineChanged(timeline, manifest, reason). */
        default void a(e1 timeline, Object manifest, int reason) {
        }

        /** onPositionDiscontinuity. */
        default void a(int reason) {
            u0.a(this, reason);
        }

        /** onPlaybackSuppressionReasonChanged. */
        default void b(int reason) {
        }

        /** onPlaybackParametersChanged. */
        default void a(r0 playbackParameters) {
        }

        /** onTracksChanged. */
        default void a(TrackGroupArray trackGroups, n trackSelections) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }
    }
}
