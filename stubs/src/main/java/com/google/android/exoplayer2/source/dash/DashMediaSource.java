/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: source.dash.DashMediaSource (real name), Factory.a = createMediaSource. */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.j0;
import com.google.android.exoplayer2.upstream.p;

/** A DASH stream (not playable through MediaPlayer). */
public class DashMediaSource extends j0 {
    DashMediaSource(Uri uri, p.a_2 factory) {
        super(uri, factory);
    }

    /** MediaPlayer does not play this kind of stream. */
    @Override
    public Uri getPlayableUri() {
        return null;
    }

    public static final class Factory {
        private final p.a_2 factory;

        public Factory(p.a_2 factory) {
            this.factory = factory;
        }

        public DashMediaSource a(Uri uri) {
            return new DashMediaSource(uri, factory);
        }
    }
}
