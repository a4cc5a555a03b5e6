/*
 * Plain message from a view model to its screen. The fields are public and mutable, and code can
 * only be set directly, because neither constructor takes it.
 */
package cn.alnora.basicres.mvvm.event;

/**
 * What a view model asks its screen to do: 1 show loading, 2 loading with a tip, 3 hide it,
 * 4 toast data, 5 start the Intent in data (code 7 finishes the screen too), 6 start it for a
 * result with code as request code, 7 finish.
 */
public class ViewEvent<T> {
    public int type;
    public int code;
    public T data;

    public ViewEvent(int type) {
        this.type = type;
    }

    public ViewEvent(int type, T data) {
        this.type = type;
        this.data = data;
    }
}
