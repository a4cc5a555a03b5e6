/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: source.hls.HlsMediaSource (real name), Factory.a = createMediaSource. */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.j0;
import com.google.android.exoplayer2.upstream.p;

/** A HLS stream (played by MediaPlayer). */
public class HlsMediaSource extends j0 {
    HlsMediaSource(Uri uri, p.a_2 factory) {
        super(uri, factory);
    }


    public static final class Factory {
        private final p.a_2 factory;

        public Factory(p.a_2 factory) {
            this.factory = factory;
        }

        public HlsMediaSource a(Uri uri) {
            return new HlsMediaSource(uri, factory);
        }
    }
}
