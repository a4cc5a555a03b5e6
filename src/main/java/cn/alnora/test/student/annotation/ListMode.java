/*
 * Declares three int list-mode constants, 0 to 2, on a source-retained annotation.
 */
package cn.alnora.test.student.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ListMode {
    int MODE_DEFAULT = 0;
    int MODE_FIRST = 1;
    int MODE_SECOND = 2;
}
