/*
 * An IOException carrying an immutable integer code next to its message, read back with
 * getErrorCode once the exception is caught.
 */
package cn.alnora.basicres.exception;

import java.io.IOException;

/**
 * A queued request task that cannot be sent; the code is stored with the task.
 */
public class RequestException extends IOException {
    private final int errorCode;

    public RequestException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
