/*
 * Public entry point that passes one line unchanged to the package-private LogEngine.write.
 */
package cn.alnora.log;

/**
 * Appends one line to today's log.
 */
public final class LogWriter {
    private LogWriter() {
    }

    public static void write(String line) {
        LogEngine.write(line);
    }
}
