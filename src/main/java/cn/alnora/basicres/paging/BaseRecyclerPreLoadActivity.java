/*
 * Builds a list screen on a RecyclerView fed by the Paging library. onCreateContentView inflates
 * the layout and sets up the adapter, then loadData builds a LiveData of PagedList from the
 * subclass's createDataSource and submits each emitted list to that adapter. A load-more wrapper
 * sits in front of the adapter and forwards load-more requests to onRetryLoad. onDataLoaded and
 * onLoadError branch on the modes 101, 102 and 103 to update the loading pager, the inherited data
 * list, or onListLoaded.
 */
package cn.alnora.basicres.paging;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.R;
import cn.alnora.basicres.adapter.LoadMoreWrapper;
import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.basicres.ui.BaseRefreshLoadActivity;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.basicres.view.LoadingPager;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于Paging分页加载的列表页面
 */
public abstract class BaseRecyclerPreLoadActivity<T, VM extends BaseLoadViewModel> extends BaseRefreshLoadActivity<T, VM> implements LoadMoreWrapper.OnLoadMoreListener {
    private static final String TAG5 = BaseRecyclerPreLoadActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private MultiItemTypePreAdapter adapter;
    private View rootView;
    private View headerView;
    private View footerView;
    private LoadMoreWrapper loadMoreWrapper;

    @Override
    protected View onCreateContentView() {
        // Inflated with no parent. initView must run after this assignment because it looks up
        // views inside rootView.
        rootView = LayoutInflater.from(this).inflate(R.layout.base_activity_recycler, null);
        initView();
        return rootView;
    }

    @Override
    protected void loadData(int mode) {
        // The observer is bound to this activity's lifecycle. adapter must already exist, which
        // holds once onCreateContentView has run. Each call builds a separate PagedList stream.
        LivePagedListBuilder<Integer, T> livePagedListBuilder =
                new LivePagedListBuilder<>(new CustomPageDataSourceFactory(), createPageConfig());
        livePagedListBuilder.build().observe(this, new Observer<PagedList<T>>() {
            @Override
            public void onChanged(@Nullable PagedList<T> pagedLists) {
                // pagedLists may be null, so the log prints "null" instead of calling size on it.
                LogUtils.verboseWithTag(TAG5, "----onChanged---- size : "
                        + (pagedLists == null ? "null" : pagedLists.size() + ""));
                // PagedListAdapter diffs the new list against the current one with the adapter's
                // DiffUtil callback on a background thread. Submitting null clears the rows.
                adapter.submitList(pagedLists);
            }
        });
    }

    /**
     * Subclasses can override this. With placeholders off, the PagedList size counts only loaded
     * rows, for example 20 after a first load that returns a full page.
     */
    protected PagedList.Config createPageConfig() {
        return new PagedList.Config.Builder()
                .setPageSize(20)
                .setInitialLoadSizeHint(20)
                .setEnablePlaceholders(false)
                .build();
    }

    /**
     * Paging calls create for every new DataSource, including after the current one is
     * invalidated. An invalidated source cannot be reused, so createDataSource must return a fresh
     * instance each time.
     */
    public class CustomPageDataSourceFactory extends DataSource.Factory<Integer, T> {
        @Override
        public DataSource<Integer, T> create() {
            return createDataSource();
        }
    }

    protected abstract DataSource<Integer, T> createDataSource();

    protected void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    protected void initView() {
        // setupAdapter uses recyclerView, so the view must be found and given a layout manager
        // first.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setupAdapter();
    }

    /**
     * Header and footer are added only if set before this runs, that is before onCreateContentView;
     * setting them later has no effect here.
     */
    private void setupAdapter() {
        // The adapter is kept in the field that loadData and notifyDataChanged use, so those work
        // only after this has run.
        adapter = createAdapter(recyclerView);
        if (this.headerView != null) {
            loadMoreWrapper.addHeaderView(headerView);
        }
        if (this.footerView != null) {
            loadMoreWrapper.addFooterView(footerView);
        }
        // The load-more footer is inflated against recyclerView without being attached, so it gets
        // RecyclerView layout params, and it is handed to the wrapper with the argument 1; when
        // load-more is off, the load state is set to -1 instead.
        if (isLoadMoreEnabled()) {
            View loadMoreFooterView = LayoutInflater.from(this).inflate(R.layout.base_page_default_loading_more, recyclerView, false);
            loadMoreWrapper.attachLoadMoreView(loadMoreFooterView, 1);
        } else {
            loadMoreWrapper.setLoadState(-1);
        }

        // The RecyclerView shows the wrapper rather than the paged adapter directly, because the
        // wrapper owns the header, footer and load-more views.
        recyclerView.setAdapter(loadMoreWrapper);
        // Requests from the wrapper reach onLoadMore and from there onRetryLoad.
        loadMoreWrapper.setOnLoadMoreListener(this);
    }

    /**
     * 是否允许加载更多
     */
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    protected abstract MultiItemTypePreAdapter createAdapter(RecyclerView recyclerView);

    /**
     * 通知数据改变并结束刷新（真正的数据改变要先操作DataSource）
     */
    public void notifyDataChanged() {
        // Rebinds every row from the adapter's current list. finishRefresh then ends the
        // pull-refresh state, which is how mode 102 results close a refresh.
        adapter.notifyDataSetChanged();
        finishRefresh();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // All three conditions must hold. For example, pager status 4 with a list that can still
        // scroll up gives false, so the pull scrolls the list instead.
        return isPullRefreshEnabled()
                &&
                (loadingPager.getStatus() == 4
                        || loadingPager.getStatus() == 5)
                && !UiUtils.canScrollUp(recyclerView);
    }

    protected void onLayoutCreated(FrameLayout layout) {
    }

    protected void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    @Override
    public void onLoadMore() {
        // Does nothing unless a subclass overrides onRetryLoad.
        onRetryLoad();
    }

    /**
     * 加载更多时回调，子类可覆盖
     */
    protected void onRetryLoad() {
    }

    /**
     * 加载更多完成后回调，子类可覆盖
     */
    public void onListLoaded(List<?> list, boolean hasMore) {
    }

    @Override
    public void onLoadError(String message, int code, int mode) {
        // When shouldInterceptError returns true, all handling below is skipped. A mode other than
        // 101, 102 or 103 changes nothing.
        if (shouldInterceptError(message, code, mode)) {
            return;
        } else if (101 == mode) {
            loadingPager.setStatus(LoadingPager.Status.ERROR);
        } else if (102 == mode) {
            // Shows the refresh-error toast, then rebinds the rows and ends the refresh.
            showToast(getString(R.string.base_load_refresh_error));
            notifyDataChanged();//刷新数据，防止数据源发生了变化
        } else if (103 == mode) {
            // Mode 103 reports the failure through onListLoaded with a null list and hasMore
            // false.
            onListLoaded(null, false);
        }
    }

    @Override
    public void onDataLoaded(T t, int mode) {
        if (shouldInterceptData(t, mode)) {
            return;
        }
        // data is the inherited field, created here as an ArrayList when missing. It must be a
        // List or null, otherwise the cast on the next line throws ClassCastException.
        if (data == null) {
            data = (T) new ArrayList<T>();
        }
        List<T> temp = (List<T>) data;
        if (101 == mode) {
            // A null t keeps the old rows, but the pager is set to SUCCEED either way.
            if (t != null) {
                temp.clear();
                temp.addAll((List<T>) t);
            }
            loadingPager.setStatus(LoadingPager.Status.SUCCEED);
        } else if (102 == mode) {
            // 重新加载会将旧的数据清空
            if (t != null) {
                // Replaces rather than appends: data [a, b] with t [c] becomes [c]. An empty
                // non-null list clears the rows and shows no empty layout.
                temp.clear();
                temp.addAll((List<T>) t);
            } else {
                // 如果没有数据，则操作空布局
                View emptyV = getEmptyView(contentContainer);
                String extraSub = getEmptyTip(contentContainer);
                int code = getEmptyCode(contentContainer);
                // A subclass-provided empty view takes priority; otherwise the pager shows the tip
                // text and code.
                if (emptyV != null) {
                    loadingPager.showEmptyView(emptyV);
                } else {
                    loadingPager.showEmptyMessageAndImage(extraSub, code);
                }
            }
            // Runs in both mode 102 branches, so the refresh always ends.
            notifyDataChanged();
        } else if (103 == mode) {
            // Mode 103 passes t straight to onListLoaded with hasMore true and leaves the data
            // list unchanged.
            onListLoaded((List<T>) t, true);
        }
    }
}
