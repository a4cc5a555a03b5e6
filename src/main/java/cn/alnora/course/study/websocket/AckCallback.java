/*
 * Whichever comes first, the server's ack or the Timer firing, calls finish. The called flag lets
 * only that first one through, and it cancels the timer.
 */
package cn.alnora.course.study.websocket;

import java.util.Timer;
import java.util.TimerTask;

import io.socket.client.Ack;

/**
 * socket.io 的 ack 回调，带超时：服务端在超时前应答时以应答参数回调，
 * 超时未应答时以 null 回调，两者只回调一次。
 */
public abstract class AckCallback implements Ack {

    /**
     * Guarded by this; it turns true once, on the first of ack or timeout.
     */
    private boolean called;
    private Timer timer;

    /**
     * @param timeout 超时时长（毫秒），不大于 0 时不计时
     */
    public AckCallback(long timeout) {
        if (timeout > 0) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The cast makes args itself null, not an array holding a null, which is the
                    // timeout signal the callback sees.
                    finish((Object[]) null);
                }
            }, timeout);
        }
    }

    @Override
    public void call(Object... args) {
        finish(args);
    }

    private void finish(Object... args) {
        // Check and set happen under the lock, so an ack that races with the timeout cannot
        // trigger a second callback.
        synchronized (this) {
            if (called) {
                return;
            }
            called = true;
            if (timer != null) {
                timer.cancel();
            }
        }
        // Runs outside the lock, on the thread that won: the socket thread for an ack or the Timer
        // thread for a timeout.
        callback(args);
    }

    /**
     * 应答或超时后回调
     *
     * @param args 服务端应答的参数，超时为 null
     */
    public abstract void callback(Object... args);
}
