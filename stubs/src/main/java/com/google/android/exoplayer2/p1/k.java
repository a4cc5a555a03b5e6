/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: p1.k = text.TextOutput. */
package com.google.android.exoplayer2.p1;

import java.util.List;

/** Receives the subtitle cues to show now (each cue as its text). */
public interface k {
    void a(List<CharSequence> cues);
}
