/*
 * RecyclerView adapter over a caller-supplied list whose rows may use different layouts. For each
 * position, the ItemTypeManager picks the first ItemType that accepts the item. That type supplies
 * the layout when a holder is created and binds the item later. replaceData, addData and
 * insertData change the list in place and each ends with a full refresh, so a list held outside
 * the adapter sees the same contents.
 */
package cn.alnora.basicres.adapter.baserecycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 多条目类型的 RecyclerView 适配器：每种类型由一个 {@link ItemType} 提供布局和绑定，
 * 条目点击通过 {@link OnItemClickListener} 回调。
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    /**
     * May be null. It is then treated as empty and is created on the first data change.
     */
    protected List<T> mDatas;
    protected ItemTypeManager<T> itemTypeManager = new ItemTypeManager<>();
    protected OnItemClickListener onItemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    @Override
    public int getItemViewType(int position) {
        if (itemTypeManager.getItemTypeCount() == 0) {
            // With no types registered, RecyclerView.Adapter's default view type of 0 is returned.
            return super.getItemViewType(position);
        }
        return itemTypeManager.getItemViewType(mDatas.get(position), position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemType returns the type registered under this viewType, which is the one
        // getItemViewType selected for the item.
        int layoutId = itemTypeManager.getItemType(viewType).getLayoutId();
        ViewHolder holder = ViewHolder.createViewHolder(mContext, parent, layoutId);
        // The click listener is set once per created holder, not on every bind.
        setListener(holder);
        return holder;
    }

    /**
     * 点击整个条目时回调监听器，position 为条目在 RecyclerView 所用适配器中的位置（含头部）
     */
    protected void setListener(final ViewHolder holder) {
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time, so a recycled holder reports its current
                    // row. It can be RecyclerView.NO_POSITION while the row is being removed.
                    onItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * The item is bound with its index in the data, as getItemViewType uses it (a wrapper's header
     * rows do not count).
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // bindView runs the same first-match search as getItemViewType, so the row is bound by the
        // type whose layout it was created with.
        itemTypeManager.bindView(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return sizeOf(mDatas);
    }

    public List<T> getData() {
        return mDatas;
    }

    public int getDataSize() {
        return sizeOf(mDatas);
    }

    /**
     * 列表的条目数，null 为 0
     */
    public int sizeOf(List<?> list) {
        return list == null ? 0 : list.size();
    }

    /**
     * 用新数据替换当前数据并刷新（就地修改原列表，保持外部持有的引用有效）
     */
    public void replaceData(Collection<? extends T> data) {
        // When data is the adapter's own list, clearing it would also empty the source, so only
        // the refresh runs. Otherwise, with current data [a, b] and new data [c], the list becomes
        // [c].
        if (mDatas != data) {
            dataList().clear();
            if (data != null) {
                mDatas.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> data) {
        if (data != null) {
            dataList().addAll(data);
        }
        notifyDataSetChanged();
    }

    public void insertData(int index, Collection<? extends T> data) {
        if (data != null) {
            // index must lie between 0 and the data size, or addAll throws
            // IndexOutOfBoundsException.
            dataList().addAll(index, data);
        }
        notifyDataSetChanged();
    }

    private List<T> dataList() {
        if (mDatas == null) {
            // Creates the list on first use, so adds and inserts work on an adapter built with
            // null data.
            mDatas = new ArrayList<>();
        }
        return mDatas;
    }

    public MultiItemTypeAdapter<T> addItemType(ItemType<T> itemType) {
        itemTypeManager.addItemType(itemType);
        return this;
    }

    public MultiItemTypeAdapter<T> addItemType(int viewType, ItemType<T> itemType) {
        // An explicit viewType replaces any type already under that key, including one
        // auto-numbered by addItemType.
        itemTypeManager.addItemType(viewType, itemType);
        return this;
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemType<T> itemType) {
        return addItemType(itemType);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
