/*
 * Holds the item types of a multi-type list keyed by viewType and, for each item, picks and binds
 * the first type whose isForViewType accepts it. getItemViewType and bindView run the same scan,
 * so an item binds with the type that chose its viewType. Both throw IllegalArgumentException when
 * no type matches.
 */
package cn.alnora.basicres.adapter.baserecycler;

import android.util.SparseArray;

/**
 * 多类型列表的条目类型表：viewType 到 {@link ItemType} 的映射，按数据选出类型并绑定。
 */
public class ItemTypeManager<T> {
    private final SparseArray<ItemType<T>> itemTypes = new SparseArray<>();

    public int getItemTypeCount() {
        return itemTypes.size();
    }

    /**
     * 以当前类型数作为 viewType 注册
     */
    public ItemTypeManager<T> addItemType(ItemType<T> itemType) {
        // The key is the current count, so it can replace an explicit key: after addItemType(1,
        // a), the next call puts its type at key 1 and drops a.
        itemTypes.put(itemTypes.size(), itemType);
        return this;
    }

    public ItemTypeManager<T> addItemType(int viewType, ItemType<T> itemType) {
        itemTypes.put(viewType, itemType);
        return this;
    }

    /**
     * 第一个适用于该数据的类型的 viewType
     */
    public int getItemViewType(T item, int position) {
        // SparseArray walks keys in ascending order, so the smallest matching viewType wins,
        // whatever the order of registration.
        for (int i = 0; i < itemTypes.size(); i++) {
            if (itemTypes.valueAt(i).isForViewType(item, position)) {
                return itemTypes.keyAt(i);
            }
        }
        throw new IllegalArgumentException("No ItemType added that matches position=" + position + " in data source");
    }

    public void bindView(ViewHolder holder, T item, int position) {
        for (int i = 0; i < itemTypes.size(); i++) {
            ItemType<T> itemType = itemTypes.valueAt(i);
            if (itemType.isForViewType(item, position)) {
                itemType.convert(holder, item, position);
                return;
            }
        }
        throw new IllegalArgumentException("No ItemType added that matches position=" + position + " in data source");
    }

    public ItemType<T> getItemType(int viewType) {
        // Null when no type is registered under this viewType.
        return itemTypes.get(viewType);
    }
}
