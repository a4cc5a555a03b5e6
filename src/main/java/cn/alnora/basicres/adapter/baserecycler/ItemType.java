package cn.alnora.basicres.adapter.baserecycler;

/**
 * 一种条目类型：布局、是否适用于某条数据、以及数据绑定。
 * 布局 id 由 {@link #getLayoutId()} 读取，实现类可覆盖 getLayoutId、getItemLayoutId 或
 * getItemViewLayoutId 中的任意一个。
 */
public interface ItemType<T> {

    default int getLayoutId() {
        return getItemLayoutId();
    }

    default int getItemLayoutId() {
        return getItemViewLayoutId();
    }

    default int getItemViewLayoutId() {
        return 0;
    }

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T item, int position);
}
