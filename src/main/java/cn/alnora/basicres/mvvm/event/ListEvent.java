/*
 * Event posted by list view models. type selects error, list or empty, mode and code come from the
 * caller, and list and data carry the payload.
 */
package cn.alnora.basicres.mvvm.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * ListViewModel 与目标交互的数据
 */
public class ListEvent<T> {
    public static final int TYPE_ERROR = 1;
    public static final int TYPE_LIST = 2;
    public static final int TYPE_EMPTY = 3;

    public int type;
    public int mode;
    public int code;
    public List list;
    @Nullable
    public T data;

    public ListEvent(@NonNull int type) {
        this.type = type;
    }

    public ListEvent(@NonNull int type, @Nullable T data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Used by showList; mode and code stay 0 until they are set on the object.
     */
    public ListEvent(int type, @Nullable T data, List list) {
        this.type = type;
        this.data = data;
        this.list = list;
    }
}
