/*
 * An IOException raised on the client side that keeps an integer code next to its message. The
 * code is fixed at construction and read through getErrorCode.
 */
package cn.alnora.basicres.exception;

import java.io.IOException;

/**
 * A request refused on this side before or after the network (no connection, missing setting, bad file).
 */
public class ChecksumException extends IOException {
    private final int errorCode;

    public ChecksumException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
