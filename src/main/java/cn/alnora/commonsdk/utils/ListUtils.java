/*
 * Makes shallow copies of lists, so the elements are shared and only the list itself is new.
 */
package cn.alnora.commonsdk.utils;

import java.util.ArrayList;
import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    /**
     * A new list with the same elements, so the caller can change it freely; null stays null.
     */
    public static <T> List<T> toList(List<T> list) {
        return list == null ? null : new ArrayList<>(list);
    }
}
