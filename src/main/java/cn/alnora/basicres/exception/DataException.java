/*
 * Unchecked, unlike the IOException-based errors here, so it can be thrown without being declared.
 * It keeps an integer code for the caller.
 */
package cn.alnora.basicres.exception;

/**
 * Data handed to a list screen that does not fit it.
 */
public class DataException extends RuntimeException {
    private final int errorCode;

    public DataException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
