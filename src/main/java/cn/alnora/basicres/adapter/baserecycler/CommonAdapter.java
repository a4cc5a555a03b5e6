/*
 * Specialises the multi-type adapter to one layout by registering a single item type that accepts
 * every item and forwards binding to the overridable convert and bindItem.
 */
package cn.alnora.basicres.adapter.baserecycler;

import android.content.Context;

import java.util.List;

/**
 * 单一布局的列表适配器，子类在 {@link #convert} 或 {@link #bindItem} 中绑定每条数据。
 */
public class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        // Registered first, this type gets viewType 0 and matches every item, so any type added
        // later is never chosen.
        addItemType(new ItemType<T>() {
            @Override
            public int getLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T item, int position) {
                CommonAdapter.this.convert(holder, item, position);
            }
        });
    }

    /**
     * 绑定一条数据，默认交给 {@link #bindItem}
     */
    protected void convert(ViewHolder holder, T item, int position) {
        bindItem(holder, item, position);
    }

    /**
     * Left empty, so a subclass that overrides neither method shows its rows unbound.
     */
    protected void bindItem(ViewHolder holder, T item, int position) {
    }
}
