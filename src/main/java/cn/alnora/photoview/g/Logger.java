/*
 * Logging contract with Android-style level methods (d, e, i, v, w) and Throwable-taking variants,
 * each returning an int as android.util.Log methods do.
 */
package cn.alnora.photoview.g;

public interface Logger {
    int assertWithThrowable(String tag, String msg, Throwable tr);

    int errorWithThrowable(String tag, String msg, Throwable tr);

    int wtfWithThrowable(String tag, String msg, Throwable tr);

    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);

    int i(String tag, String msg);

    int v(String tag, String msg);

    int w(String tag, String msg);
}
