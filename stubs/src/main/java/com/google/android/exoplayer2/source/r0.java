/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: source.r0 = ProgressiveMediaSource, r0.a_2 = its Factory (a = createMediaSource). */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.p;

/** A plain media file (mp3, mp4, ...). */
public class r0 extends j0 {
    r0(Uri uri, p.a_2 factory) {
        super(uri, factory);
    }

    public static class a_2 {
        private final p.a_2 factory;

        public a_2(p.a_2 factory) {
            this.factory = factory;
        }

        public r0 a(Uri uri) {
            return new r0(uri, factory);
        }
    }
}
