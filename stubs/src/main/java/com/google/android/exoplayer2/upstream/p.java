/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: upstream.p = DataSource, p.a_2 = DataSource.Factory. */
package com.google.android.exoplayer2.upstream;

import java.util.Map;

/** Where media bytes come from. */
public interface p {

    /** Makes data sources; the stand-in player reads only the request headers it would send. */
    interface a_2 {
        /**
         * ExoPlayer's Factory has createDataSource instead; this one only reports headers.
         */
        Map<String, String> getRequestHeaders();
    }
}
