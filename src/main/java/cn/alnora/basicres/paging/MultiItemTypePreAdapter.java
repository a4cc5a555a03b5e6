/*
 * PagedListAdapter that chooses row layouts through an ItemTypeManager. getItemViewType asks the
 * manager for a type per item, onCreateViewHolder inflates that type's layout and wires click
 * listeners, and onBindViewHolder hands the item to the manager to bind. Item types must be
 * registered with addItemType before rows are created. Clicks and long clicks go to one
 * ItemClickListener along with the holder's current adapter position.
 */
package cn.alnora.basicres.paging;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.ItemType;
import cn.alnora.basicres.adapter.baserecycler.ItemTypeManager;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;

public class MultiItemTypePreAdapter<T> extends PagedListAdapter<T, ViewHolder> {
    protected Context context;
    public static final String TAG = "MultiItemTypePreAdapter";
    protected ItemClickListener itemClickListener;
    protected ItemTypeManager typeManager;

    public interface ItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    public MultiItemTypePreAdapter(Context context, @NonNull DiffUtil.ItemCallback<T> diffCallback) {
        // PagedListAdapter uses diffCallback to compare each submitted list with the previous one.
        super(diffCallback);
        this.context = context;
        typeManager = new ItemTypeManager<T>();
    }

    public void bindItem(ViewHolder holder, T item) {
        // The manager gets the holder's adapter position rather than the position passed to
        // onBindViewHolder.
        typeManager.bindView(holder, item, holder.getAdapterPosition());
    }

    @Override
    public int getItemViewType(int position) {
        // With no registered types, the RecyclerView default of 0 is returned.
        if (!hasItemTypes()) {
            return super.getItemViewType(position);
        }
        // 多布局需要调用getItem获取数据
        return typeManager.getItemViewType(getItem(position), position);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    protected boolean isItemClickable(int viewType) {
        return true;
    }

    protected void setupClickListeners(ViewGroup parent, final ViewHolder viewHolder, int viewType) {
        // View types that are not clickable get neither a click nor a long-click listener.
        if (!isItemClickable(viewType)) return;
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                com.bytedance.applog.q.a_2.a(v);
                if (itemClickListener != null) {
                    // The position is read at click time rather than when the holder is created,
                    // because holders are reused for other rows. It can be
                    // RecyclerView.NO_POSITION (-1) while a row is being removed.
                    int position = viewHolder.getAdapterPosition();
                    itemClickListener.onItemClick(v, viewHolder, position);
                }
            }
        });

        viewHolder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    // Returning true tells Android the long click was handled. With no listener,
                    // false lets the event continue.
                    return itemClickListener.onItemLongClick(v, viewHolder, position);
                }
                return false;
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, and the manager maps it back to the ItemType whose
        // layout is inflated.
        ItemType itemType = typeManager.getItemType(viewType);
        int layoutId = itemType.getLayoutId();
        ViewHolder holder = ViewHolder.createViewHolder(context, parent, layoutId);
        // This hook runs before the click listeners are attached.
        onItemViewCreated(holder, holder.getConvertView());
        setupClickListeners(parent, holder, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getItem on a paged list also tells the PagedList that this position was accessed, which
        // can trigger loading of nearby pages.
        bindItem(holder, getItem(position));
    }

    public void onItemViewCreated(ViewHolder holder, View itemView) {
    }

    /**
     * Returns this so that registrations can be chained.
     */
    public MultiItemTypePreAdapter addItemType(ItemType<T> itemType) {
        typeManager.addItemType(itemType);
        return this;
    }

    public MultiItemTypePreAdapter addItemType(int type, ItemType<T> itemType) {
        typeManager.addItemType(type, itemType);
        return this;
    }

    protected boolean hasItemTypes() {
        return typeManager.getItemTypeCount() > 0;
    }
}
