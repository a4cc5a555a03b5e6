/*
 * Builds a single-list screen on top of BaseLoadActivity. createSuccessView inflates the layout,
 * and bindViews finds the list and the bottom views. setupAdapter then wraps the subclass adapter
 * in a LoadMoreWrapper with an optional header, footer and loading row. Results reach showResult
 * either directly through onSuccess or through the ListEvent observer added in onCreate, and
 * failures reach onRequestFailed. Both branch on mode and share loadingPager, data and
 * loadMoreWrapper. Header and footer views are read only once, while the adapter is set up.
 */
package cn.alnora.basicres.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.R;
import cn.alnora.basicres.adapter.LoadMoreWrapper;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.diff.BaseDiffCallback;
import cn.alnora.basicres.exception.DataException;
import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.mvvm.event.ListEvent;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.basicres.view.CommonOverScrollRecyclerView;
import cn.alnora.basicres.view.LoadingPager;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * Base screen that shows one list, loaded in modes 101, 102 and 103. Views are built in
 * createSuccessView, and results arrive through the view model's list events. Subclasses
 * supply the adapter and may add a header, a footer, load-more, diff and a bottom bar.
 */
public abstract class BaseRecyclerLoadActivity<T, VM extends BaseListLoadViewModel> extends BaseLoadActivity<T, VM> implements LoadMoreWrapper.OnLoadMoreListener {

    private static final String TAG = BaseRecyclerLoadActivity.class.getSimpleName();

    private View rootView;
    private RecyclerView recyclerView;
    private FrameLayout bottomContainer;
    private Button bottomButton;
    private MultiItemTypeAdapter adapter;
    /**
     * This wrapper, not adapter, is what the RecyclerView holds. It stays null until bindViews
     * runs; applyListData checks for that, but onRequestFailed and showResult in mode 103 use it
     * without a check.
     */
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * Read only in setupAdapter, so a header or footer set after the views are bound is never
     * added to the list.
     */
    private View headerView;
    private View footerView;

    /**
     * 设置覆盖滚动的类型
     *
     * @param type 设置覆盖滚动的类型
     */
    public void setRecyclerOverScrollType(@IntRange(from = -1, to = 2) int type) {
        // Does nothing before bindViews has set recyclerView, or when the layout from
        // getLayoutResId puts a plain RecyclerView under rv_list.
        if (recyclerView != null && recyclerView instanceof CommonOverScrollRecyclerView) {
            ((CommonOverScrollRecyclerView) recyclerView).setOverScrollType(type);
        }
    }

    @Override
    protected View createSuccessView() {
        // Inflated with no parent, so layout_ attributes on the layout's root are not applied
        // here. A replacement layout must still contain rv_list, which bindViews uses at once; the
        // two bottom views may be absent and then reach bindBottomContainer as null.
        rootView = LayoutInflater.from(this).inflate(getLayoutResId(), null);
        bindViews(rootView);
        return rootView;
    }

    /**
     * 子类可以重写，设置自定义的 layout
     *
     * @return 子类可以重新指定用 平时布局
     */
    protected int getLayoutResId() {
        return R.layout.base_activity_recycler;
    }

    /**
     * 获取列表控件
     *
     * @return 列表控件
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 获得适配器的包装器，适配器
     *
     * @return 适配器的包装器，适配器
     */
    public LoadMoreWrapper getLoadMoreWrapper() {
        return loadMoreWrapper;
    }

    @Override
    public void onRequestFailed(String msg, int code, int mode) {

        // A subclass returning true takes over the failure entirely, so none of the branches below
        // run, including the one that ends a pull.
        if (interceptError(msg, code, mode)) {
            return;
        }

        // Mode 101 puts the whole pager into its error state. Mode 102 keeps the list, shows msg
        // (or the default refresh-error string when msg is null or empty) and ends the pull. Mode
        // 103 reports a failed page to the wrapper with a null list. Any other mode is ignored.
        if (101 == mode) {
            loadingPager.setStatus(LoadingPager.Status.ERROR);
        } else if (102 == mode) {
            final String show = TextUtils.isEmpty(msg) ? UiUtils.getStringById(R.string.base_load_refresh_error) : msg;
            showToast(show);
            refreshComplete();
        } else if (103 == mode) {
            loadMoreWrapper.handleLoadResult((List) null, false);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-to-refresh needs all five checks: refresh enabled, a vertical offset of zero, pager
        // status 4 or 5, the library's default pull-down check, and UiUtils.canScrollUp reporting
        // false for the list.
        return isRefreshEnabled() && getVerticalOffset() == 0 &&
                (loadingPager.getStatus() == 4 || loadingPager.getStatus() == 5) &&
                PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) &&
                !UiUtils.canScrollUp(recyclerView);
    }

    @Override
    public void onLoadMore() {
        // Runs as the wrapper's load-more listener and only forwards to onLoadMoreRequested, which
        // is empty by default. A subclass that enables load-more fetches the next page there and
        // reports it with mode 103.
        onLoadMoreRequested();
    }

    /**
     * 子类可以重写，设置 底部布局
     *
     * @param footerView 底部布局视图
     */
    protected void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    /**
     * 子类可以重写，设置 头布局
     *
     * @param headerView 头布局视图
     */
    protected void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * 绑定相关视图，之后可以获取到
     *
     * @param rootView 根布局视图
     */
    protected void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv_list);
        bottomContainer = rootView.findViewById(R.id.fl_bottom_container);
        bottomButton = rootView.findViewById(R.id.bt_bottom);

        // A subclass overriding bindViews without calling super leaves recyclerView and
        // loadMoreWrapper null, and later calls that use them without a check then fail.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setupAdapter();
        bindBottomContainer(bottomContainer, bottomButton);
    }

    /**
     * 初始化视图，内部使用，处理头部、尾部加载更多各种视图的适配情况
     */
    private void setupAdapter() {
        // createAdapter runs once per success view, and its result reaches the list only through
        // the wrapper.
        adapter = createAdapter(recyclerView);
        loadMoreWrapper = new LoadMoreWrapper(adapter);
        if (headerView != null) {
            loadMoreWrapper.addHeaderView(headerView);
        }
        if (footerView != null) {
            loadMoreWrapper.addFooterView(footerView);
        }

        if (isLoadMoreEnabled()) {
            // Inflating against recyclerView with attach false gives the row the list's layout
            // params without adding it; the wrapper places it.
            View loadingMoreView = LayoutInflater.from(this).inflate(R.layout.base_page_default_loading_more, recyclerView, false);
            loadMoreWrapper.attachLoadMoreView(loadingMoreView, 1);
        } else {
            loadMoreWrapper.setLoadState(-1);
        }
        recyclerView.setAdapter(loadMoreWrapper);
        // The wrapper reports the end of the list to onLoadMore on this class.
        loadMoreWrapper.setOnLoadMoreListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is the lifecycle owner, so events are delivered only while it is started.
        // With a null viewModel, only direct calls to onSuccess or showResult update the list.
        if (viewModel != null) {
            viewModel.getListEvents().observe(this, new ActivityLoadObserver());
        }
    }

    /**
     * 展示成功
     *
     * @param data 实体对象
     * @param mode 加载模式
     */
    @Override
    public void onSuccess(T data, int mode) {
        // The same object is passed both as the whole result and as the list. Any other type
        // throws DataException with code 1001, so a non-list T has to call showResult with its own
        // list.
        if (data instanceof List) {
            List lvData = (List) data;
            showResult(data, lvData, mode);
        } else {
            throw new DataException(" data not list data , link:showSuccess(T data, List lvData, int mode)",
                    1001);
        }
    }

    /**
     * 刷新之后的数据或者加载更多的数据回来之后刷新 adapter
     *
     * @param data   实体对象
     * @param lvData 列表对象
     * @param mode   加载模式
     */
    public void showResult(T data, List lvData, int mode) {
        // Interception returns before any state changes, so a subclass that takes over also has to
        // end a pull or a load-more itself.
        if (interceptData(data, mode)) {
            return;
        }

        // The result is stored first. A null or empty list also goes through setData and
        // showStatusView. A non-empty list only switches the pager to SUCCEED and is not passed to
        // the adapter here.
        if (101 == mode) {
            this.data = data;

            if (lvData == null || lvData.size() == 0) {
                setData(data);
                showStatusView();
            } else {
                loadingPager.setStatus(LoadingPager.Status.SUCCEED);
            }
        } else if (102 == mode) {
            // Mode 102 stores the result through setData even when the list is empty. With pager
            // status 4 the pager is switched to SUCCEED; otherwise the wrapper's items are updated
            // through applyListData, and either way the pull ends.
            setData(data);
            if (lvData == null || lvData.size() <= 0) {
                showStatusView();
            } else {
                if (loadingPager.getStatus() == 4) {
                    loadingPager.setStatus(LoadingPager.Status.SUCCEED);
                } else {
                    applyListData(lvData);
                }
            }
            refreshComplete();
        } else if (103 == mode) {
            // A page is handed to the wrapper with success true, and the data field is left
            // untouched, so it keeps the last 101 or 102 result.
            loadMoreWrapper.handleLoadResult(lvData, true);
        }
    }

    /**
     * 将列表数据交给适配器：Diff 刷新、头部插入或整体替换，然后结束刷新
     *
     * @param lvData 列表对象
     */
    public void applyListData(List lvData) {
        if (loadMoreWrapper == null) { // 视图还没加载好
            return;
        }
        // Diff takes priority: when isDiffEnabled is true, isPrepend is never checked.
        // getDiffCallback is called once to test for null and again to take the value. Without an
        // override, a DiffItemCallback is built from lvData and forwards each comparison to the
        // three hooks below.
        if (isDiffEnabled()) {
            BaseDiffCallback callback = getDiffCallback() != null ? getDiffCallback() : new DiffItemCallback(lvData);
            loadMoreWrapper.applyDiff(callback);
        } else if (isPrepend()) {
            // Inserts the whole new list at index 0, ahead of the current items; for example 3
            // current items plus 2 new ones give the 2 new ones first, then the 3 old ones.
            loadMoreWrapper.insertData(0, lvData);
        } else {
            loadMoreWrapper.replaceData(lvData);
        }
        // The pull also ends here, so callers other than showResult stop the refresh indicator
        // too.
        refreshComplete();
    }

    /**
     * 子类可以重写此方法
     *
     * @param data 实体对象
     */
    @Override
    protected void setData(T data) {
        // Mode 102 stores its result only through this method, so an override needs to keep this
        // assignment or call super.
        this.data = data;
    }

    /**
     * 子类可以重写，返回一个比较器对象
     *
     * @return 比较器对象
     */
    protected BaseDiffCallback getDiffCallback() {
        // A non-null return replaces DiffItemCallback, and then this class no longer consults
        // isSameItem, isSameContent or getChangePayload.
        return null;
    }


    /**
     * 子类可以重写此方法，是否使用 Diff 算法
     *
     * @return true 使用 Diff 算法，否则不使用
     */
    protected boolean isDiffEnabled() {
        return false;
    }

    /**
     * 判断是否应该插入到列表头部
     *
     * @return true 插入到列表头部，否则不是
     */
    protected boolean isPrepend() {
        return false;
    }

    /**
     * 判断是否支持加载更多
     *
     * @return true 支持加载更多，否则不支持
     */
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    /**
     * 到了触发加载更多的条目的时候会走这个回调，子类可以重写
     */
    protected void onLoadMoreRequested() {
    }

    /**
     * 创建适配器，子类必须重写
     *
     * @param recyclerView 列表控件
     * @return 条目适配器
     */
    protected abstract MultiItemTypeAdapter createAdapter(RecyclerView recyclerView);


    /**
     * 子类可以重写方法，用来绑定底部布局，看需求吧
     *
     * @param bottomContainer 底部容器
     * @param bottomButton    底部布局的按钮
     */
    protected void bindBottomContainer(FrameLayout bottomContainer, Button bottomButton) {
    }

    /**
     * 函数回调
     *
     * @param oldItem 老的对象
     * @param newItem 新的对象
     * @return 是否为同一个条目
     */
    protected boolean isSameItem(@NonNull Object oldItem, @NonNull Object newItem) {
        // Answers false for every pair by default, so unless it is overridden the built-in
        // callback treats no old and new item as the same.
        return false;
    }

    /**
     * 函数回调
     *
     * @param oldItem 老的对象
     * @param newItem 新的对象
     * @return 同一个条目的数据是否相等，即是否需要刷新，false 需要刷新，否则不需要
     */
    protected boolean isSameContent(@NonNull Object oldItem, @NonNull Object newItem) {
        return false;
    }

    /**
     * 函数回调
     *
     * @param oldItem 老的条目对象
     * @param newItem 新的条目对象
     * @return 有变化的数据，用于增量刷新
     */
    protected Object getChangePayload(@NonNull Object oldItem, @NonNull Object newItem) {
        // The null default offers no partial payload for a changed item.
        return null;
    }

    /**
     * An inner class, so every comparison reaches the activity's current overrides of the three
     * hooks.
     */
    class DiffItemCallback extends BaseDiffCallback {

        public DiffItemCallback(@Nullable List<T> mOldData) {
            super(mOldData);
        }

        @Override
        protected boolean isSameItem(@NonNull Object oldItem, @NonNull Object newItem) {
            return BaseRecyclerLoadActivity.this.isSameItem(oldItem, newItem);
        }

        @Override
        protected boolean isSameContent(@NonNull Object oldItem, @NonNull Object newItem) {
            return BaseRecyclerLoadActivity.this.isSameContent(oldItem, newItem);
        }

        @Nullable
        @Override
        protected Object getChangePayload(@NonNull Object oldItem, @NonNull Object newItem) {
            return BaseRecyclerLoadActivity.this.getChangePayload(oldItem, newItem);
        }
    }

    /**
     * Type 1 goes to onRequestFailed with data cast to the message, type 2 to showResult with data
     * and the separate list field, and type 3 only ends the pull; any other type is ignored.
     * Unlike onSuccess, type 2 does not require data itself to be a List.
     */
    class ActivityLoadObserver implements Observer<ListEvent> {

        @Override
        public void onChanged(@Nullable ListEvent changed) {
            switch (changed.type) {
                case 1:
                    onRequestFailed((String) changed.data, changed.code, changed.mode);
                    break;
                case 2:
                    showResult((T) changed.data, changed.list, changed.mode);
                    break;
                case 3:
                    refreshComplete();
                    break;
            }
        }
    }
}
