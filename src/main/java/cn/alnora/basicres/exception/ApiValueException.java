/*
 * Extends CustomException, so the failed envelope's value travels with its message and code to
 * whoever calls getValue.
 */
package cn.alnora.basicres.exception;

/**
 * A failed response envelope that has a "value".
 */
public class ApiValueException extends CustomException {
    public ApiValueException(String message, int errorCode, Object value) {
        super(message, errorCode, value);
    }
}
