/*
 * Wraps one item together with a public selected flag and a public position.
 */
package cn.alnora.basicres.paging;

public class PageItem<T> {
    private T item;
    public boolean selected;
    public int position;

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }
}
