/*
 * Runs a single-list fragment on the same plan as the activity version. createSuccessView inflates
 * the layout, and bindViews binds the list and the bottom views. setupAdapter wraps the subclass
 * adapter with a header, a footer and an optional loading row. Results come through onSuccess or
 * the observed ListEvents and land in showResult, and failures land in onRequestFailed. Both
 * switch on mode and share loadingPager, data and loadMoreWrapper. Header and footer views take
 * effect only if they are set before the adapter is set up.
 */
package cn.alnora.basicres.ui;

import android.content.Context;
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
import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.exception.DataException;
import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.mvvm.event.ListEvent;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.basicres.view.CommonOverScrollRecyclerView;
import cn.alnora.basicres.view.LoadingPager;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * Fragment version of the list screen, with the same mode rules: 101 for the first load, 102 for
 * refresh, 103 for load-more. Views are built in createSuccessView, and results come from the view
 * model's list events.
 */
public abstract class BaseRecyclerLoadFragment<T, VM extends BaseListLoadViewModel> extends BaseLoadFragment<T, VM>
        implements LoadMoreWrapper.OnLoadMoreListener {

    private static final String TAG = BaseRecyclerLoadFragment.class.getSimpleName();

    private View rootView;
    private RecyclerView recyclerView;
    private FrameLayout bottomContainer;
    private Button bottomButton;
    private MultiItemTypeAdapter adapter;
    /**
     * The RecyclerView holds this wrapper rather than adapter. It is null until bindViews has run;
     * applyListData checks for that, but the 103 branches of showResult and onRequestFailed do
     * not.
     */
    private LoadMoreWrapper loadMoreWrapper;
    /**
     * headerView and footerView are read only in setupAdapter; setting either one later has no
     * effect on the list.
     */
    private View headerView;
    private View footerView;

    @Override
    protected View createSuccessView() {
        Context context = getContext();
        // Falls back to the app-wide context when the fragment returns no context of its own.
        rootView = LayoutInflater.from(context == null ? AppContextHolder.getAppContext() : context)
                .inflate(getLayoutResId(), null);
        bindViews(rootView);
        return rootView;
    }

    /**
     * 子类可以重写此方法，配置列表的 layout
     *
     * @return 列表的 layout
     */
    protected int getLayoutResId() {
        return R.layout.base_fragment_recycler;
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
     * 获取适配器的包装器，适配器
     *
     * @return 适配器的包装器，适配器
     */
    public LoadMoreWrapper getLoadMoreWrapper() {
        return loadMoreWrapper;
    }

    @Override
    public void onRequestFailed(String msg, int code, int mode) {

        // Returning true skips every branch below, so the interceptor also owns ending a pull or
        // failing a load-more page.
        if (interceptError(msg, code, mode)) {
            return;
        }

        // Mode 101 shows the pager's error state. Mode 102 keeps the list, shows msg (or the
        // default refresh-error string when msg is null or empty) and ends the pull. Mode 103
        // reports a failed page with a null list. Other modes are ignored.
        if (101 == mode) {
            loadingPager.setStatus(LoadingPager.Status.ERROR);
        } else if (102 == mode) {
            final String show = TextUtils.isEmpty(msg) ? UiUtils.getStringById(R.string.base_load_refresh_error) : msg;
            showToast(show);
            finishRefresh();
        } else if (103 == mode) {
            loadMoreWrapper.handleLoadResult((List) null, false);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // All five must hold: canPullToRefresh, a vertical offset of zero, pager status 4 or 5,
        // the library's default pull-down check, and UiUtils.canScrollUp returning false for the
        // list.
        return canPullToRefresh() && getVerticalOffset() == 0 &&
                (loadingPager.getStatus() == 4 || loadingPager.getStatus() == 5) &&
                PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) &&
                !UiUtils.canScrollUp(recyclerView);
    }

    @Override
    public void onLoadMore() {
        // Runs as the wrapper's load-more listener. The default hook is empty, so enabling
        // load-more also means overriding onLoadMoreRequested and reporting the page with mode
        // 103.
        onLoadMoreRequested();
    }

    /**
     * 允许子类设置底部布局视图
     *
     * @param footerView 底部布局视图
     */
    protected void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (viewModel != null) {
            // The observer is tied to the fragment, not its view lifecycle, so it lives from
            // onCreate to onDestroy across view rebuilds and gets events only while the fragment
            // is started.
            viewModel.getListEvents().observe(this, new FragmentLoadObserver());
        }
    }

    /**
     * 子类可以重写此方法，设置头布局视图
     *
     * @param headerView 头布局视图
     */
    protected void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * 初始化视图
     *
     * @param rootView 根布局视图
     */
    protected void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.rv_list);
        bottomContainer = rootView.findViewById(R.id.fl_bottom_container);
        bottomButton = rootView.findViewById(R.id.bt_bottom);

        // rv_list has to exist in the layout from getLayoutResId, since it is used at once;
        // missing bottom views reach bindBottomContainer as null.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        setupAdapter();
        bindBottomContainer(bottomContainer, bottomButton);
    }

    /**
     * 初始化视图，内部使用，处理头部、尾部加载更多各种视图的适配情况
     */
    private void setupAdapter() {
        // A new adapter and wrapper are made each time the success view is built, replacing any
        // earlier pair.
        adapter = createAdapter(recyclerView);
        loadMoreWrapper = new LoadMoreWrapper(adapter);
        if (headerView != null) {
            loadMoreWrapper.addHeaderView(headerView);
        }
        if (footerView != null) {
            loadMoreWrapper.addFooterView(footerView);
        }

        if (isLoadMoreEnabled()) {
            // Inflated against recyclerView with attach false, so the row gets the list's layout
            // params but is placed by the wrapper.
            View loadingMoreView = LayoutInflater.from(getContext())
                    .inflate(R.layout.base_page_default_loading_more, recyclerView, false);
            loadMoreWrapper.attachLoadMoreView(loadingMoreView, 1);
        } else {
            loadMoreWrapper.setLoadState(-1);
        }
        recyclerView.setAdapter(loadMoreWrapper);
        // The wrapper reports the end of the list to onLoadMore on this fragment.
        loadMoreWrapper.setOnLoadMoreListener(this);
    }

    /**
     * 设置覆盖滚动的类型
     *
     * @param type 设置覆盖滚动的类型
     */
    public void setRecyclerOverScrollType(@IntRange(from = -1, to = 2) int type) {
        // No effect before bindViews or when the list in the layout is not a
        // CommonOverScrollRecyclerView.
        if (recyclerView != null && recyclerView instanceof CommonOverScrollRecyclerView) {
            ((CommonOverScrollRecyclerView) recyclerView).setOverScrollType(type);
        }

    }

    /**
     * 重写父类的方法即可
     *
     * @param data 实体对象
     * @param mode 加载模式
     */
    @Override
    public void onSuccess(T data, int mode) {
        // A List result serves as both the data and the list. Anything else throws DataException
        // with code 1001, so a non-list T calls showResult with its own list instead.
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
        // An interceptor returning true leaves data, the pager and any pull untouched.
        if (interceptData(data, mode)) {
            return;
        }

        // Mode 101 stores the result. A null or empty list also runs setData and showStatusView. A
        // non-empty list only moves the pager to SUCCEED and is not handed to the adapter here.
        if (101 == mode) {
            this.data = data;
            if (lvData == null || lvData.size() == 0) {
                setData(data);
                showStatusView();
            } else {
                loadingPager.setStatus(LoadingPager.Status.SUCCEED);
            }
        } else if (102 == mode) {
            // The result is stored through setData even when the list is empty. With pager status
            // 4 the pager switches to SUCCEED; otherwise applyListData updates the wrapper, and
            // the pull is ended in every case.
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
            finishRefresh();
        } else if (103 == mode) {
            // A page goes to the wrapper with success true, and data keeps the last 101 or 102
            // result.
            loadMoreWrapper.handleLoadResult(lvData, true);
        }
    }

    /**
     * 将列表数据交给适配器：Diff 刷新、头部插入或整体替换，然后结束刷新
     *
     * @param lvData 列表对象
     */
    public void applyListData(List lvData) {
        if (loadMoreWrapper == null) {
            return;
        }
        // When diff is on, isPrepend is never asked. getDiffCallback is called once for the null
        // test and again for the value; when it returns null, a DiffItemCallback over lvData
        // routes each comparison to the three hooks below.
        if (isDiffEnabled()) {
            BaseDiffCallback callback = getDiffCallback() != null ? getDiffCallback()
                    : new DiffItemCallback(lvData);
            loadMoreWrapper.applyDiff(callback);
        } else if (isPrepend()) {
            // The new list goes in front of the current items; for example 4 items plus 1 new one
            // give the new one at position 0 of the data.
            loadMoreWrapper.insertData(0, lvData);
        } else {
            loadMoreWrapper.replaceData(lvData);
        }
        // Ending the pull here covers callers that reach this method directly instead of through
        // showResult.
        finishRefresh();
    }

    /**
     * 设置列表数据
     *
     * @param data 列表数据
     */
    @Override
    protected void setData(T data) {
        // Refresh results are stored only through this method, so an override keeps the assignment
        // or calls super.
        this.data = data;
    }

    /**
     * 获取 DiffUtil 的比较回调抽象
     *
     * @return DiffUtil 的比较回调抽象，如果子类有需要，则实现此方法
     */
    protected BaseDiffCallback getDiffCallback() {
        // When this returns non-null, this class never consults the three comparison hooks below.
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
     * 刷新时新数据返回之后，是否需要插入到列表头部
     *
     * @return false 不需要插入到头部，否则需要
     */
    protected boolean isPrepend() {
        return false;
    }

    /**
     * 是否允许加载更多
     *
     * @return true 允许，否则不允许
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
     * 创建适配器，必须实现
     *
     * @param recyclerView 列表控件
     * @return 条目适配器
     */
    protected abstract MultiItemTypeAdapter createAdapter(RecyclerView recyclerView);


    /**
     * 绑定底部布局
     *
     * @param bottomContainer 底部布局容器
     * @param bottomButton    底部按钮
     */
    protected void bindBottomContainer(FrameLayout bottomContainer, Button bottomButton) {
    }

    /**
     * 函数回调
     *
     * @param oldItem 老的列表条目
     * @param newItem 新的列表条目
     * @return 新老列表条目是否是同一个条目
     */
    protected boolean isSameItem(@NonNull Object oldItem, @NonNull Object newItem) {
        // false for every pair by default, so the built-in callback matches no old item to a new
        // one unless this is overridden.
        return false;
    }

    /**
     * 函数回调
     *
     * @param oldItem 老的列表条目
     * @param newItem 新的列表条目
     * @return 新老列表相同条目的值是否一样
     */
    protected boolean isSameContent(@NonNull Object oldItem, @NonNull Object newItem) {
        return false;
    }

    /**
     * 函数回调
     *
     * @param oldItem 老的列表条目
     * @param newItem 新的列表条目
     * @return 新老列表条目的增量刷新数据
     */
    protected Object getChangePayload(@NonNull Object oldItem, @NonNull Object newItem) {
        // null means no partial payload is offered for a changed item.
        return null;
    }

    /**
     * item 是否需要更新比较的回调实现类
     * 1. isSameItem比较的是item的index，比如同一个Id 这些，返回ture就要继续比较内容，false
     * 就会认为两个item不同，直接显示新item的
     * 2. isSameContent则返回一个item是否需要更新的布尔变量，里面的一般实现是通过equals具体实现逻辑
     * 而我们的实体必须重写equals 要不对比永远是false
     */
    class DiffItemCallback extends BaseDiffCallback {

        /**
         * 构造方法
         *
         * @param mOldData 老的列表数据
         */
        public DiffItemCallback(@Nullable List<T> mOldData) {
            super(mOldData);
        }

        @Override
        protected boolean isSameItem(@NonNull Object oldItem, @NonNull Object newItem) {
            return BaseRecyclerLoadFragment.this.isSameItem(oldItem, newItem);
        }

        @Override
        protected boolean isSameContent(@NonNull Object oldItem, @NonNull Object newItem) {
            return BaseRecyclerLoadFragment.this.isSameContent(oldItem, newItem);
        }

        @Nullable
        @Override
        protected Object getChangePayload(@NonNull Object oldItem, @NonNull Object newItem) {
            return BaseRecyclerLoadFragment.this.getChangePayload(oldItem, newItem);
        }
    }

    /**
     * Type 1 calls onRequestFailed with data cast to the message, type 2 calls showResult with
     * data and the separate list field, and type 3 only ends the pull; other types are ignored.
     * Type 2 does not need data itself to be a List.
     */
    class FragmentLoadObserver implements Observer<ListEvent> {

        @Override
        public void onChanged(@Nullable ListEvent changed) {
            // Each event type is logged at verbose level before dispatch.
            LogUtils.verboseWithTag(TAG, " onChanged status : " + changed.type);
            switch (changed.type) {
                case 1:
                    onRequestFailed((String) changed.data, changed.code, changed.mode);
                    break;
                case 2:
                    showResult((T) changed.data, changed.list, changed.mode);
                    break;
                case 3:
                    finishRefresh();
                    break;
            }
        }
    }
}
