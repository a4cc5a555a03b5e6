/*
 * Plain event holder with a numeric type, a code, an extra int and a nullable payload. Each
 * constructor sets the type and optionally the data and code, leaving unset ints at 0.
 */
package cn.alnora.basicres.mvvm.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StatusEvent<T> {
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;

    public int type;
    public int code;
    public int extra;
    @Nullable
    public T data;

    public StatusEvent(@NonNull int type) { this.type = type; }

    public StatusEvent(@NonNull int type, @Nullable T data) { this.type = type; this.data = data; }

    public StatusEvent(int type, int code, @Nullable T data) {
        this.type = type;
        this.code = code;
        this.data = data;
    }
}
