/*
 * Source-retained annotation holding int constants for microphone and file sources.
 */
package cn.alnora.record.e;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RecordSource {
    int SOURCE_MIC = 0;
    int SOURCE_FILE = 1;
}
