/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: upstream.w = DefaultDataSourceFactory. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

/** Reads files, assets and http(s) addresses, sending the given User-Agent. */
public class w implements p.a_2 {
    private final Context context;
    private final String userAgent;

    public w(Context context, String userAgent) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        // Reads no bytes itself; ExoPlayer's factory builds data sources that fetch them.
        return userAgent == null ? Collections.emptyMap() : Collections.singletonMap("User-Agent", userAgent);
    }
}
