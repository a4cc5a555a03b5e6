/* Stand-in for the NetEase NOS upload SDK (served by no registry here): only what the app calls. */
package com.netease.yunxin.nos.extra;

import java.net.URLConnection;

/** a(path): the content type guessed from the file name, or null when unknown. */
public class StringUtil {
    public static String a(String path) {
        return path == null ? null : URLConnection.guessContentTypeFromName(path);
    }
}
