/*
 * Sorts items by a string key that a subclass supplies: compare trims each key, converts it to
 * pinyin, and compares the results. Empty keys sort first; otherwise the first differing character
 * decides, and if one string is a prefix of the other, the shorter one comes first.
 */
package cn.alnora.commonsdk.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Comparator;

import me.yokeyword.indexview.PinyinUtil;

public abstract class PinyinComparator<T> implements Comparator<T> {

    /**
     * Must not return null, because compare calls trim on the result.
     */
    @NonNull
    public abstract String toSortKey(T item);

    private int comparePinyin(String lhs, String rhs) {
        // Empty or null pinyin sorts before any non-empty value.
        if (TextUtils.isEmpty(lhs) && TextUtils.isEmpty(rhs)) {
            return 0;
        } else if (TextUtils.isEmpty(lhs)) {
            return -1;
        } else if (TextUtils.isEmpty(rhs)) {
            return 1;
        } else if (lhs.equals(rhs)) {
            return 0;
        } else {
            char[] charArray0 = lhs.toCharArray();
            char[] charArray1 = rhs.toCharArray();
            char char0 = charArray0[0];
            char char1 = charArray1[0];
            int index = 0;

            // 逐字符比较，直到出现不同的字符
            for(int minLength = Math.min(charArray0.length, charArray1.length); index < minLength - 1 && char0 == char1; char1 = charArray1[index]) {
                ++index;
                char0 = charArray0[index];
            }

            if (char0 == char1) {
                // Equal up to the shorter length, so the length difference decides: "ab" vs "abc"
                // gives 2-3 = -1, and the shorter string comes first.
                return charArray0.length - charArray1.length;
            } else  {
                // Comparing one-character strings gives the same sign as the difference of the two
                // chars.
                return String.valueOf(char0).compareTo(String.valueOf(char1));
            }
        }
    }

    @Override
    public int compare(T first, T second) {
        // Trimming first keeps leading or trailing spaces from changing the order.
        String pingYin0 = PinyinUtil.getPingYin(this.toSortKey(first).trim());
        String pingYin1 = PinyinUtil.getPingYin(this.toSortKey(second).trim());
        return this.comparePinyin(pingYin0, pingYin1);
    }
}
