/* Stand-in for IndexableRecyclerView (served by no registry here): only what the app calls, written from its calls. */
package me.yokeyword.indexview;

import java.text.Collator;
import java.util.Locale;

/**
 * Turns Chinese characters into their pinyin initials (lower case), so that they sort and
 * group among Latin letters. Without a pinyin table, a Han character's initial is found by its
 * place in the Chinese collation among the first characters of each initial. Other characters
 * are kept as they are, and so is a Han character the collation places after the last initial.
 */
public class PinyinUtil {
    /** The first character of each initial in the Chinese (pinyin) collation; none start with i, u, v. */
    private static final String FIRSTS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    private static final String INITIALS = "abcdefghjklmnopqrstwxyz";
    /** The last character of the last initial (z). */
    private static final String LAST = "座";
    private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);

    public static String getPingYin(String text) {
        return getPingYin(text, 0);
    }

    /** Converts only the first count characters (all of them when count is 0 or less). */
    public static String getPingYin(String text, int count) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        int done = 0;
        for (int i = 0; i < text.length() && (count <= 0 || done < count); done++) {
            int c = text.codePointAt(i);
            String ch = new String(Character.toChars(c));
            i += ch.length();
            out.append(Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN ? initial(ch) : ch);
        }
        return out.toString();
    }

    private static String initial(String han) {
        synchronized (COLLATOR) {
            if (COLLATOR.compare(han, LAST) > 0) {
                return han;
            }
            for (int k = FIRSTS.length() - 1; k > 0; k--) {
                if (COLLATOR.compare(han, FIRSTS.substring(k, k + 1)) >= 0) {
                    return INITIALS.substring(k, k + 1);
                }
            }
            return INITIALS.substring(0, 1);
        }
    }
}
