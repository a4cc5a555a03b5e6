/*
 * A ServerException subtype for a failed response envelope. The message-only constructor fixes the
 * code at 0, the value used for an envelope that could not be read.
 */
package cn.alnora.basicres.exception;

/**
 * A response envelope whose code is not a success, or that could not be read (code 0).
 */
public class ApiException extends ServerException {
    public ApiException(String message, int errorCode) {
        super(message, errorCode);
    }

    public ApiException(String message) {
        this(message, 0);
    }
}
