/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: e1 = Timeline. */
package com.google.android.exoplayer2;

/** The timeline of what is playing; this stand-in plays one item and carries no windows. */
public class e1 {
    public static final e1 EMPTY = new e1();
}
