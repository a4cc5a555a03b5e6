/* Stand-in for ExoPlayer 2.11 (served by no registry here), under the shrunk names the app calls: q1.r0 = util.Util. */
package com.google.android.exoplayer2.q1;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

/** Helpers: c = getUserAgent, a = inferContentType. */
public final class r0 {
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    private r0() {
    }

    /** getUserAgent: "name/version (Linux;Android release) ExoPlayerLib/2.11". */
    public static String c(Context context, String applicationName) {
        String version;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            version = "?";
        }
        return applicationName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.11";
    }

    /** inferContentType: TYPE_DASH, TYPE_SS, TYPE_HLS or TYPE_OTHER from the URI's path. */
    public static int a(Uri uri) {
        String path = uri.getPath();
        if (path == null) {
            return TYPE_OTHER;
        }
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".mpd")) {
            return TYPE_DASH;
        } else if (p.endsWith(".m3u8")) {
            return TYPE_HLS;
        } else if (p.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?")) {
            return TYPE_SS;
        }
        return TYPE_OTHER;
    }
}
