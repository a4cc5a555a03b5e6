/*
 * A generic adapter where each row type comes from a BaseItemBinder. addItemDelegate wraps a
 * binder in an ItemType that takes the layout id, the item match and the binding from that binder.
 * Each call registers one more delegate on the multi-type base adapter.
 */
package cn.alnora.learning.student.mvvm.view.adapter;

import android.content.Context;

import cn.alnora.basicres.adapter.baserecycler.ItemType;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.learning.student.study.adapter.BaseItemBinder;

import java.util.List;

public class StudentCommonAdapter<T> extends MultiItemTypeAdapter<T> {
    
    public StudentCommonAdapter(Context context, List<T> mDatas) {
        super(context, mDatas);
    }
    
    /**
     * Register binders before the list is displayed; an item that no binder's type hash matches
     * has no delegate.
     */
    public void addItemDelegate(BaseItemBinder binder) {
        addItemViewDelegate(new ItemType<T>() {
            
            @Override
            public int getItemViewLayoutId() {
                return binder.getLayoutId();
            }
            
            @Override
            public boolean isForViewType(T item, int position) {
                // items are matched to the binder by their class hash
                return item.getClass().hashCode() == binder.getTypeHash();
            }
            
            @Override
            public void convert(ViewHolder holder, T item, int position) {
                // Besides the position, the binder receives the total item count, or 0 when the
                // list is null.
                binder.bindView(holder, item, position, StudentCommonAdapter.this.mDatas == null ? 0 : StudentCommonAdapter.this.mDatas.size());
            }
        });
    }
}
