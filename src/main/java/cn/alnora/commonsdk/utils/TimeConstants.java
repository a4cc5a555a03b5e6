/*
 * Holds millisecond counts per time unit, e.g. DAY = 24 × HOUR = 86,400,000, for converting
 * durations.
 */
package cn.alnora.commonsdk.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 时间常量工具类
 */
public class TimeConstants {

    public static final int MSEC = 1;
    public static final int SEC  = 1000;
    public static final int MIN  = 60000;
    public static final int HOUR = 3600000;
    public static final int DAY  = 86400000;

    /**
     * A source-only annotation with no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TimeDef {
    }
}
