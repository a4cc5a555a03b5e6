/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: source.smoothstreaming.SsMediaSource (real name), Factory.a = createMediaSource. */
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.source.j0;
import com.google.android.exoplayer2.upstream.p;

/** A SmoothStreaming stream (not playable through MediaPlayer). */
public class SsMediaSource extends j0 {
    SsMediaSource(Uri uri, p.a_2 factory) {
        super(uri, factory);
    }

    /** MediaPlayer does not play this kind of stream. */
    @Override
    public Uri getPlayableUri() {
        // Always null, so this source never plays; ExoPlayer's SsMediaSource does play
        // SmoothStreaming streams.
        return null;
    }

    public static final class Factory {
        private final p.a_2 factory;

        public Factory(p.a_2 factory) {
            this.factory = factory;
        }

        public SsMediaSource a(Uri uri) {
            return new SsMediaSource(uri, factory);
        }
    }
}
