/*
 * Base of ApiException: an IOException whose integer code is set once in the constructor and never
 * changed afterwards.
 */
package cn.alnora.basicres.exception;

import java.io.IOException;

/**
 * An error that the server reported with a code; BaseObserver hands the code to onError.
 */
public class ServerException extends IOException {
    private final int errorCode;

    public ServerException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
