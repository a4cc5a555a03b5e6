/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: source.p0 = MergingMediaSource. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

/** Several sources played together; the stand-in plays the first playable one. */
public class p0 extends j0 {
    private final j0[] sources;

    public p0(j0... sources) {
        super(sources.length > 0 ? sources[0].getUri() : null, sources.length > 0 ? sources[0].getDataSourceFactory() : null);
        this.sources = sources;
    }

    @Override
    public Uri getPlayableUri() {
        for (j0 source : sources) {
            Uri uri = source.getPlayableUri();
            if (uri != null) {
                return uri;
            }
        }
        return null;
    }
}
