/*
 * Implements Logger by forwarding each call to the android.util.Log method of the same level and
 * returning that method's int result unchanged.
 */
package cn.alnora.photoview.g;

import android.util.Log;

/**
 * Logger backed by android.util.Log.
 */
public class DefaultLogger implements Logger {

    @Override
    public int assertWithThrowable(String tag, String msg, Throwable tr) {
        // Log has no assert-level call that takes a Throwable, so the stack trace is appended to
        // the message after a newline and printed at ASSERT.
        return Log.println(Log.ASSERT, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    @Override
    public int errorWithThrowable(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }

    @Override
    public int wtfWithThrowable(String tag, String msg, Throwable tr) {
        // Goes to Log.wtf, the platform's report for conditions that should never happen, not to
        // an ASSERT-level println.
        return Log.wtf(tag, msg, tr);
    }

    @Override
    public int d(String tag, String msg) {
        return Log.d(tag, msg);
    }

    @Override
    public int d(String tag, String msg, Throwable tr) {
        return Log.d(tag, msg, tr);
    }

    @Override
    public int e(String tag, String msg) {
        return Log.e(tag, msg);
    }

    @Override
    public int e(String tag, String msg, Throwable tr) {
        return Log.e(tag, msg, tr);
    }

    @Override
    public int i(String tag, String msg) {
        return Log.i(tag, msg);
    }

    @Override
    public int v(String tag, String msg) {
        return Log.v(tag, msg);
    }

    @Override
    public int w(String tag, String msg) {
        return Log.w(tag, msg);
    }
}
