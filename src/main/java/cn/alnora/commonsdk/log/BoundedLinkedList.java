/*
 * LinkedList that drops its head element whenever either add override would take it past capacity.
 */
package cn.alnora.commonsdk.log;

import java.util.LinkedList;

public class BoundedLinkedList<T> extends LinkedList<T> {

    private long capacity;

    public BoundedLinkedList(long capacity) {
        this.capacity = capacity;
    }

    @Override
    public void add(int location, T object) {
        // Inserts first, so on a full list an insert at index 0 is itself the element removed.
        super.add(location, object);
        if (size() > capacity) {
            super.removeFirst();
        }
    }

    @Override
    public boolean add(T object) {
        if (size() + 1 > capacity) {
            super.removeFirst();

        }
        return super.add(object);
    }
}
