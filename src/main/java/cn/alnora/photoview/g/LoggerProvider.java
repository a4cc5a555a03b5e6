/*
 * Holds one process-wide Logger, starting as DefaultLogger; setInstance replaces it for later
 * getInstance callers.
 */
package cn.alnora.photoview.g;

public final class LoggerProvider {
    private static Logger instance = new DefaultLogger();

    public static void setInstance(Logger logger) {
        instance = logger;
    }

    public static Logger getInstance() {
        return instance;
    }
}
