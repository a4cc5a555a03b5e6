/*
 * Source-retained annotation listing submission state codes, which start at 1 rather than 0.
 */
package cn.alnora.test.teacher.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SubmitState {
    int STATE_DRAFT = 1;
    int STATE_SUBMITTED = 2;
    int STATE_GRADING = 3;
    int STATE_DONE = 4;
}
