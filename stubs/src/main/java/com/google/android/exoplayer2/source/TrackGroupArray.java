/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: source.TrackGroupArray (real name). */
package com.google.android.exoplayer2.source;

/** The tracks of what is playing; the stand-in reports none. */
public class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray();
}
