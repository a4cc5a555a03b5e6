/*
 * Writes engine logs to Android's Log with every tag prefixed by "clio-". Debug lines pass only
 * while the shared volatile flag is on, which init clears and setDebug may set from any thread.
 */
package cn.alnora.clio.engine.util;

import android.util.Log;

/**
 * 评测引擎日志：debug 只在调试模式下输出，info 总是输出.
 */
public class Logger {

    private static final String PREFIX = "clio-";
    private static volatile boolean debug;

    /**
     * 初始化，恢复为非调试模式.
     */
    public static void init() {
        debug = false;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }
}
