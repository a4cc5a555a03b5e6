/*
 * Callback for LogEngine outcomes: code 0 means success, negative codes a failure.
 */
package cn.alnora.log;

/**
 * Told of each engine command (init, write, flush, send) and its result code.
 */
public interface StatusListener {
    void onStatus(String cmd, int code);
}
