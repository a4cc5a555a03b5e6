/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: source.a1 = SingleSampleMediaSource, a1.d_2 = its Factory. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.p;

/** A side track such as a subtitle file. The stand-in player does not render it. */
public class a1 extends j0 {
    private final Format format;

    a1(Uri uri, p.a_2 factory, Format format) {
        super(uri, factory);
        this.format = format;
    }

    public Format getFormat() {
        return format;
    }

    @Override
    public Uri getPlayableUri() {
        return null;
    }

    public static class d_2 {
        private final p.a_2 factory;

        public d_2(p.a_2 factory) {
            this.factory = factory;
        }

        /** createMediaSource(uri, format, durationUs). */
        public a1 a(Uri uri, Format format, long durationUs) {
            return new a1(uri, factory, format);
        }
    }
}
