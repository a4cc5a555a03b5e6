/*
 * Fixed build values for the recording library; TIMEOUT_MS is 10000 milliseconds, that is 10
 * seconds, and DEBUG is off.
 */
package cn.alnora.record;

public final class RecordConstants {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "cn.alnora.record";
    @Deprecated
    public static final String LIBRARY_PACKAGE = "cn.alnora.record";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int TIMEOUT_MS = 10000;
    public static final String VERSION_NAME = "0.0.6";
}
