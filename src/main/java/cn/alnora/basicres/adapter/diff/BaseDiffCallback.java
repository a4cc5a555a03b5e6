/*
 * Adapts two lists to DiffUtil. The new list is fixed at construction, and the adapter sets the
 * old one just before calculating the diff. The position-based callbacks look up both items and
 * pass them to the item-level methods that subclasses implement. The adapter then reads getNewData
 * to install the new list.
 */
package cn.alnora.basicres.adapter.diff;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * DiffUtil 比较回调：构造时传入新数据，适配器比较前设入当前的旧数据，
 * 子类按条目判断是否同一条目、内容是否相同以及增量数据。
 */
public abstract class BaseDiffCallback<T> extends DiffUtil.Callback {
    private List<T> oldData;
    private final List<T> newData;

    public BaseDiffCallback(@Nullable List<T> newData) {
        this.newData = newData;
    }

    public void setOldData(@Nullable List<T> oldData) {
        this.oldData = oldData;
    }

    public List<T> getNewData() {
        return newData;
    }

    @Override
    public int getOldListSize() {
        // A null list counts as empty, so DiffUtil never asks for an item from it.
        return oldData == null ? 0 : oldData.size();
    }

    @Override
    public int getNewListSize() {
        return newData == null ? 0 : newData.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil passes only positions within the two sizes reported above.
        return isSameItem(oldData.get(oldItemPosition), newData.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return isSameContent(oldData.get(oldItemPosition), newData.get(newItemPosition));
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return getChangePayload(oldData.get(oldItemPosition), newData.get(newItemPosition));
    }

    protected abstract boolean isSameItem(@NonNull T oldItem, @NonNull T newItem);

    protected abstract boolean isSameContent(@NonNull T oldItem, @NonNull T newItem);

    @Nullable
    protected Object getChangePayload(@NonNull T oldItem, @NonNull T newItem) {
        return null;
    }
}
