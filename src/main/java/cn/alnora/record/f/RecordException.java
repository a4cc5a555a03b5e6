/*
 * Checked exception for recording failures; getErrorCode returns the code given at construction,
 * letting callbacks tell the failing stage apart.
 */
package cn.alnora.record.f;

/**
 * 录音异常，带错误码（见 cn.alnora.record.g.RecordConstants 的 ERROR_*）.
 */
public class RecordException extends Exception {

    private final int errorCode;

    public RecordException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
