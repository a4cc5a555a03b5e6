/*
 * Source-retained annotation listing sort order codes: 0 ascending, 1 descending, 2 none.
 */
package cn.alnora.test.teacher.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SortOrder {
    int ORDER_ASC = 0;
    int ORDER_DESC = 1;
    int ORDER_NONE = 2;
}
