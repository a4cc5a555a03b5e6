/*
 * Builds URL query strings from string maps.
 */
package cn.alnora.aics.util;

import android.net.Uri;

import java.util.Map;

/**
 * Query-string helpers.
 */
public final class QueryUtils {
    private QueryUtils() {
    }

    /**
     * "a=1&b=x%20y" from the map, in its order, keys and values URL-encoded.
     */
    public static String toQueryString(Map<String, String> params) {
        // An empty map gives an empty string. The '&' goes only before the second and later pairs,
        // and Uri.encode writes a space as %20, not '+'. Pass a LinkedHashMap when the order of
        // the pairs matters.
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        return query.toString();
    }
}
