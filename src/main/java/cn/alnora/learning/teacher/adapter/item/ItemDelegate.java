/*
 * Base class for one kind of list row. Subclasses supply the layout id and the binding, and the
 * constructor captures their type argument as the row's key, which itemType and itemKeyHash
 * expose.
 */
package cn.alnora.learning.teacher.adapter.item;

import cn.alnora.basicres.adapter.baserecycler.ViewHolder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

abstract public class ItemDelegate<T> {
    private Type itemKey;

    public ItemDelegate() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("ParameterizedType objects must be instantiated with a type parameter. Ex: new ParameterizedType<MyModel<MyOtherModel>>() { }");
        }

        // For DailyRecordContentItem the key is DailyInfo. A subclass of that class would throw
        // instead, because its generic superclass is a plain Class.
        itemKey = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public int itemKeyHash() {
        return itemKey.hashCode();
    }
    public Type itemType() { return itemKey; }
    abstract public void bindViewHolder(ViewHolder holder, T data, int position, int itemCount);

    abstract public int getLayoutId();

}
