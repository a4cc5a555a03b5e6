/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: source.j0 = MediaSource. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.p;

/**
 * Something to play. The stand-in player (d1) plays it through android.media.MediaPlayer:
 * getPlayableUri is the address it hands over, null when MediaPlayer cannot play this kind.
 */
public abstract class j0 {
    private final Uri uri;
    private final p.a_2 dataSourceFactory;

    protected j0(Uri uri, p.a_2 dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public Uri getUri() {
        return uri;
    }

    public p.a_2 getDataSourceFactory() {
        return dataSourceFactory;
    }

    public Uri getPlayableUri() {
        return uri;
    }
}
