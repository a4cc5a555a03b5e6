/*
 * Declares three int tab-state constants, 0 to 2, on a source-retained annotation.
 */
package cn.alnora.test.student.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TabType {
    int TAB_NOT_START = 0;
    int TAB_IN_PROGRESS = 1;
    int TAB_DONE = 2;
}
