/*
 * A multi-type recycler adapter in which each ItemDelegate passed to addDelegate becomes one item
 * type. A row goes to a delegate by matching its class hash, and binding is handed to that
 * delegate together with the list size.
 */
package cn.alnora.learning.teacher.mvvm.view.adapter;

import android.content.Context;

import cn.alnora.basicres.adapter.baserecycler.ItemType;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.learning.teacher.adapter.item.ItemDelegate;

import java.util.List;

public class TeacherCommonAdapter<T> extends MultiItemTypeAdapter<T> {


    public TeacherCommonAdapter(Context context, List<T> datas) {
        super(context, datas);
    }

    /**
     * Each call registers another item type that wraps the delegate's layout id, matching rule and
     * binding.
     */
    public void addDelegate(ItemDelegate delegate) {
        addItemType(new ItemType<T>() {
            @Override
            public int getItemLayoutId() {
                return delegate.getLayoutId();
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Compares the item's runtime class hash with the delegate's key, so the delegate
                // must supply the hash of the exact item class.
                return item.getClass().hashCode() == delegate.itemKeyHash();
            }

            @Override
            public void convert(ViewHolder holder, T item, int position) {
                // Passes the list size (0 when the list is null) so delegates can treat first and
                // last rows differently.
                int itemSize = mDatas == null ? 0 : mDatas.size();
                delegate.bindViewHolder(holder, item, position, itemSize);
            }
        });
    }
}
