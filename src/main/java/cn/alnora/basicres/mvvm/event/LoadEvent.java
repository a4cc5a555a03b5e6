/*
 * Event posted by load view models, carrying an error or data type, the caller's mode and code,
 * and an optional payload. The constructors differ only in which fields they fill, and unfilled
 * fields stay 0 or null.
 */
package cn.alnora.basicres.mvvm.event;

/**
 * LoadViewModel 与目标交互的数据
 */
public class LoadEvent<T> {
    public static final int TYPE_ERROR = 1;
    public static final int TYPE_DATA = 2;

    public int type;
    public int mode;
    public int code;
    public T data;

    public LoadEvent(int type) {
        this.type = type;
    }

    public LoadEvent(int type, T data) {
        this.type = type;
        this.data = data;
    }

    public LoadEvent(int type, int code, T data) {
        this.type = type;
        this.code = code;
        this.data = data;
    }

    public LoadEvent(int type, int code, int mode, T data) {
        this.type = type;
        this.code = code;
        this.mode = mode;
        this.data = data;
    }
}
