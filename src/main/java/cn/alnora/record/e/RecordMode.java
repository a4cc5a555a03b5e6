/*
 * Source-retained annotation holding int constants for PCM and stream modes.
 */
package cn.alnora.record.e;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RecordMode {
    int MODE_PCM = 0;
    int MODE_STREAM = 1;
}
