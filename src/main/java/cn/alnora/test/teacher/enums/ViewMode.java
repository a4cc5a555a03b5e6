/*
 * Source-retained annotation with two mode codes: 0 for read, 1 for write.
 */
package cn.alnora.test.teacher.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ViewMode {
    int MODE_READ = 0;
    int MODE_WRITE = 1;
}
