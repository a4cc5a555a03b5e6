/*
 * Source-retained annotation whose constants 0 to 2 name the filter values: all, active and
 * closed.
 */
package cn.alnora.test.teacher.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FilterType {
    int FILTER_ALL = 0;
    int FILTER_ACTIVE = 1;
    int FILTER_CLOSED = 2;
}
