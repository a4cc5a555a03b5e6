/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: trackselection.n = TrackSelectionArray. */
package com.google.android.exoplayer2.trackselection;

/** The selected tracks; the stand-in reports none. */
public class n {
}
