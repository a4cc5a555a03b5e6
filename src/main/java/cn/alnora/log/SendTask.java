/*
 * Base for upload steps run by LogEngine.send, which binds onFinish before each sendLog call.
 */
package cn.alnora.log;

import java.io.File;

/**
 * Receives one day's log file (a gzip stream of lines) from LogEngine.send and calls finish when
 * done with it.
 */
public abstract class SendTask {
    private Runnable onFinish;

    public abstract void sendLog(File file);

    void setOnFinish(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    /**
     * Calling finish before send has bound a callback does nothing.
     */
    public void finish() {
        if (onFinish != null) {
            onFinish.run();
        }
    }
}
