/*
 * An IOException holding an integer code and an arbitrary value object, both set once in the
 * constructor and exposed read-only.
 */
package cn.alnora.basicres.exception;

import java.io.IOException;

/**
 * A server error that carries a value besides its code; BaseObserver hands it to onCustomError.
 */
public class CustomException extends IOException {
    private final int errorCode;
    /**
     * Declared as Object, so readers must cast it to the type they expect, and it is null when the
     * constructor was given null.
     */
    private final Object value;

    public CustomException(String message, int errorCode, Object value) {
        super(message);
        this.errorCode = errorCode;
        this.value = value;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Object getValue() {
        return value;
    }
}
