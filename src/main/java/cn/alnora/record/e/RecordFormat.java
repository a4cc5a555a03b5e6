/*
 * Source-retained annotation whose int constants name the WAV, AAC and MP3 output formats.
 */
package cn.alnora.record.e;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RecordFormat {
    int FORMAT_WAV = 0;
    int FORMAT_AAC = 1;
    int FORMAT_MP3 = 2;
}
