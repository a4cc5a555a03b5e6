/* Stand-in for the JiaoZi video player (cn.jzvd 7.x, served by no registry here): u = JZDataSource. */
package cn.jzvd;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * What a player view plays: b maps a label to each address, a is the index of the current one,
 * d is the title and e whether the item loops.
 */
public class u {
    public int a;
    public LinkedHashMap<String, Object> b = new LinkedHashMap<>();
    public String d = "";
    public boolean e;
    public HashMap<String, String> headerMap = new HashMap<>();

    public u(String url) {
        b.put("URL_KEY_DEFAULT", url);
        a = 0;
    }

    public u(String url, String title) {
        this(url);
        d = title;
    }

    /** getCurrentUrl. */
    public Object c() {
        int i = 0;
        for (Object value : b.values()) {
            if (i++ == a) {
                return value;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "u{" + c() + ", " + d + "}";
    }
}
