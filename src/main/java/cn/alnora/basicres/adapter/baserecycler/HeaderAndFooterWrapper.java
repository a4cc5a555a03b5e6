/*
 * Wraps a MultiItemTypeAdapter so that header views come before its rows and footer views come
 * after them. Wrapper positions become inner-data indices by subtracting the header count. Headers
 * and footers have view types from their own ranges; their holders are made from the stored views
 * and are never bound. Every other view type, every bind and every data change goes to the inner
 * adapter. This adapter sends the notifications, shifting positions by the header count when it
 * applies a diff.
 */
package cn.alnora.basicres.adapter.baserecycler;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.diff.BaseDiffCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 在内部适配器的条目前后加上头部和尾部视图的包装适配器，数据的替换、追加、插入和 Diff 刷新
 * 都作用于内部适配器的数据并由本适配器通知刷新。
 */
public class HeaderAndFooterWrapper extends RecyclerView.Adapter<ViewHolder> {
    /**
     * The nth header gets type 100000+n and the nth footer 200000+n. The inner adapter's view
     * types must stay outside these ranges, or onCreateViewHolder would take them for a header or
     * footer.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 100000;
    private static final int BASE_ITEM_TYPE_FOOTER = 200000;

    private final SparseArray<View> headerViews = new SparseArray<>();
    private final SparseArray<View> footerViews = new SparseArray<>();

    protected MultiItemTypeAdapter innerAdapter;

    public HeaderAndFooterWrapper(MultiItemTypeAdapter adapter) {
        this.innerAdapter = adapter;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header and footer view types map straight to their stored views. Any other type was
        // produced by the inner adapter, which creates its own holder.
        View view = headerViews.get(viewType);
        if (view == null) {
            view = footerViews.get(viewType);
        }
        if (view != null) {
            return new ViewHolder(view);
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderViewPos(position)) {
            // Keys grow with each add and SparseArray keeps them sorted, so keyAt follows the
            // order of adding: position 1 is the second header added, with type 100001.
            return headerViews.keyAt(position);
        } else if (isFooterViewPos(position)) {
            // Example: with 1 header and 3 items, position 4 gives footer index 4 - 1 - 3 = 0,
            // which is type 200000.
            return footerViews.keyAt(position - getHeadersCount() - getRealItemCount());
        }
        // With one header, position 1 is data index 0.
        return innerAdapter.getItemViewType(position - getHeadersCount());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (isHeaderViewPos(position) || isFooterViewPos(position)) {
            // Header and footer views already hold their content and receive no binding.
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - getHeadersCount());
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + getFootersCount() + getRealItemCount();
    }

    /**
     * 网格布局中头部和尾部占满一行
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The previous lookup is captured so that ordinary rows keep their own span sizes.
            // This wrapping only happens if the layout manager is set before the adapter is
            // attached.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeaderViewPos(position) || isFooterViewPos(position)) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return spanSizeLookup.getSpanSize(position);
                }
            });
        }
    }

    private int getRealItemCount() {
        return innerAdapter.getItemCount();
    }

    public boolean isHeaderViewPos(int position) {
        return position < getHeadersCount();
    }

    public boolean isFooterViewPos(int position) {
        // Any position at or past headers plus items is a footer, e.g. position 5 or more with 2
        // headers and 3 items.
        return position >= getHeadersCount() + getRealItemCount();
    }

    public void addHeaderView(View view) {
        // The first header added gets key 100000 and the next one 100001.
        headerViews.put(headerViews.size() + BASE_ITEM_TYPE_HEADER, view);
    }

    public void addFooterView(View view) {
        footerViews.put(footerViews.size() + BASE_ITEM_TYPE_FOOTER, view);
    }

    public int getHeadersCount() {
        return headerViews.size();
    }

    public int getFootersCount() {
        return footerViews.size();
    }

    public void replaceData(Collection data) {
        innerAdapter.replaceData(data);
        // Positions here include the headers, so the whole list is refreshed rather than a range.
        notifyDataSetChanged();
    }

    public void addData(Collection data) {
        innerAdapter.addData(data);
        notifyDataSetChanged();
    }

    public void insertData(int index, Collection data) {
        innerAdapter.insertData(index, data);
        notifyDataSetChanged();
    }

    /**
     * 按回调比较当前数据与回调中的新数据，换成新数据后只刷新有变化的条目
     */
    public void applyDiff(BaseDiffCallback callback) {
        // A copy is taken because replaceData clears and refills the adapter's list in place,
        // which would otherwise change the callback's old list under it. Null data counts as an
        // empty list.
        List oldData = innerAdapter.getData() == null ? new ArrayList() : new ArrayList(innerAdapter.getData());
        callback.setOldData(oldData);
        // The diff runs synchronously, before the data is swapped.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
        // This call also fires the inner adapter's own full refresh.
        innerAdapter.replaceData(callback.getNewData());
        result.dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                // Diff positions are data indices, and adding the header count turns them into
                // wrapper positions: with 2 headers, an insert at index 0 is notified at position
                // 2.
                notifyItemRangeInserted(position + getHeadersCount(), count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position + getHeadersCount(), count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition + getHeadersCount(), toPosition + getHeadersCount());
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                notifyItemRangeChanged(position + getHeadersCount(), count, payload);
            }
        });
    }
}
