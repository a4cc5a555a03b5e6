/*
 * A list screen built on the load fragment, with pull-to-refresh, paging, an empty view and an
 * adapter supplied by the subclass. createSuccessView inflates the list layout and wires the empty
 * view, nested scrolling, the refresh handler, the load-more listener and the adapter. Results
 * come either from onSuccess, which requires List data, or from view-model list events registered
 * in onCreate. handleResult routes them by mode: 101 marks the pager succeeded, 102 replaces the
 * adapter's items, and 103 appends a page. Header and footer must be set before createSuccessView,
 * and onAdapterReady runs once the adapter is attached.
 */
package cn.alnora.basicres.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;

import cn.alnora.basicres.R;
import cn.alnora.basicres.adapter.ListDataAdapter;
import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.exception.DataException;
import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.mvvm.event.ListEvent;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.basicres.view.LoadMoreListView;
import cn.alnora.basicres.view.LoadingPager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * Beyond the activity version, subclasses can turn off the empty view with isEmptyViewEnabled and
 * receive the attached adapter through onAdapterReady.
 */
public abstract class BaseListLoadFragment<T, VM extends BaseListLoadViewModel> extends BaseLoadFragment<T, VM>
        implements PtrHandler, LoadMoreListView.OnLoadMoreListener {
    private static final String TAG = BaseListLoadFragment.class.getSimpleName();
    private LoadMoreListView listView;
    private PtrClassicFrameLayout refreshLayout;
    private ListDataAdapter adapter;
    private View rootView;
    private View footerView;
    private View headerView;
    private RelativeLayout emptyLayout;
    private TextView emptyTip;
    private ImageView emptyImage;
    private FrameLayout bottomContainer;

    /**
     * Called from initAdapter each time createSuccessView runs. The returned adapter receives
     * every replace and append afterwards.
     */
    protected abstract ListDataAdapter createAdapter(ListView listView);

    /**
     * When false, emptyLayout is not attached to the list and keeps its layout visibility. The
     * tip, the image and the custom view are still set up.
     */
    protected boolean isEmptyViewEnabled() {
        return true;
    }

    /**
     * 布局中提供的底部容器，用于在列表底部显示相关内容
     *
     * @param bottomContainerView bottom View
     */
    protected void onBottomViewCreated(FrameLayout bottomContainerView) {

    }

    /**
     * Runs right after setAdapter, so the header, the footer and the adapter are already in place.
     */
    protected void onAdapterReady(ListView listView, BaseAdapter adapter) {

    }

    @Override
    public View createSuccessView() {
        // getContext is null while the fragment is detached. The application context is used
        // instead, and the inflated views then take the application's theme rather than the
        // activity's.
        Context context = getContext();
        if (context == null) {
            context = AppContextHolder.getContext();
        }
        rootView = LayoutInflater.from(context).inflate(R.layout.base_fragment_list, null);
        initView();
        return rootView;
    }

    /**
     * Read only once, in initAdapter. Later changes are not applied to the list.
     */
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    /**
     * Read on every pull gesture, so it may change at run time.
     */
    protected boolean isRefreshEnabled() {
        return false;
    }

    private void initAdapter() {
        adapter = createAdapter(listView);
        listView.setLoadingMoreEnabled(isLoadMoreEnabled());
        // The header and footer are added only here. setHeaderView and setFooterView therefore
        // take effect only if called before createSuccessView. Both are added before setAdapter,
        // as older ListView versions require.
        if (headerView != null) {
            listView.addHeaderView(headerView);
        }

        if (footerView != null) {
            listView.addFooterView(footerView);
        }
        listView.setAdapter(adapter);
        onAdapterReady(listView, adapter);
    }


    /**
     * 当请求成功之后，列表为空显示的提示信息
     *
     * @param parent 列表布局
     * @return 提示信息
     */
    protected String getEmptyTip(RelativeLayout parent) {
        // Returning null or an empty string hides the tip view (see the TextUtils.isEmpty check in
        // initEmptyView).
        return UiUtils.getStringById(R.string.base_empty_data_tip);
    }

    /**
     * 当请求成功之后，列表为空显示的提示图标
     *
     * @param parent parent
     */
    protected int getEmptyImageRes(RelativeLayout parent) {
        // Only positive resource ids are applied. The default -1 leaves the layout's image in
        // place.
        return -1;
    }

    /**
     * 提供一个自定义空列表的界面，会被加入emptyLayout
     *
     * @param parent 列表父布局
     * @return view
     */
    protected View getEmptyView(RelativeLayout parent) {
        // A returned view is added next to the tip and the image; it does not replace them.
        return null;
    }

    private void initEmptyView() {
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_empty);
        emptyImage = (ImageView) rootView.findViewById(R.id.iv_empty);
        emptyTip = (TextView) rootView.findViewById(R.id.tv_empty_tip);
        // Once set, the list hides itself and shows emptyLayout whenever the adapter is empty.
        // This needs listView already assigned.
        if (isEmptyViewEnabled()) {
            listView.setEmptyView(emptyLayout);
        }
        String empty = getEmptyTip(emptyLayout);
        emptyTip.setText(empty);
        emptyTip.setVisibility(TextUtils.isEmpty(empty) ? View.GONE : View.VISIBLE);
        int emptyImageRes = getEmptyImageRes(emptyLayout);
        if (emptyImageRes > 0) {
            emptyImage.setImageResource(emptyImageRes);
        }
        View view = getEmptyView(emptyLayout);
        if (view != null) {
            emptyLayout.addView(view);
        }
    }

    private void initView() {
        // listView is looked up first because initEmptyView and initAdapter both use it.
        // onBottomViewCreated runs last, so the hook sees a fully wired list.
        listView = (LoadMoreListView) rootView.findViewById(R.id.lv_list);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.pt_refresh);
        bottomContainer = (FrameLayout) rootView.findViewById(R.id.fl_bottom_container);
        initEmptyView();
        // Nested scrolling lets the list share its scroll with a nested-scrolling parent.
        ViewCompat.setNestedScrollingEnabled(listView, true);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        // Pulls that start with mostly sideways movement are ignored.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setPtrHandler(this);
        listView.finishLoading();
        listView.setOnLoadMoreListener(this);
        initAdapter();
        onBottomViewCreated(bottomContainer);
    }

    /**
     * Starts a refresh from code. The ptr layout calls onRefreshBegin, which leads to refreshData
     * and a 102 load.
     */
    protected void autoRefresh() {
        // refreshLayout is null until createSuccessView has run.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Returns null until createSuccessView has run.
     */
    public ListDataAdapter getAdapter3() {
        return adapter;
    }


    public LoadMoreListView getListView() {
        return listView;
    }

    protected void refreshData() {
        // A pulled refresh ends here, so it reaches loadData with mode 102 and its result
        // takes the 102 branches.
        loadData(CODE_REFRESH);
    }

    /**
     * Unlike the activity version, this only ends the ptr animation. The base class's
     * finishRefresh is not reached on the list paths, because this class's onSuccess goes to
     * handleResult instead.
     */
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
        refreshLayout.refreshComplete();
    }


    @Override
    public void onRequestFailed(String message, int code, int refreshType) {
        // A true return skips every branch, including the one that stops the pull spinner on 102.
        if (interceptError(message, code, refreshType)) {
            return;
        }
        if (101 == refreshType) {
            loadingPager.setStatus(LoadingPager.Status.ERROR);
        } else if (102 == refreshType) {
            // Shows a fixed resource string, not the message argument, then ends the pull through
            // notifyDataChanged.
            showToast(getContext().getString(R.string.base_load_refresh_error));
            notifyDataChanged();
        } else if (103 == refreshType) {
            // With loadMoreEnabled false, bindList sets state 2; its null-list branch is not
            // taken.
            bindList(null, false);
        }

    }

    /**
     * Hook for requesting the next page. Results with mode 103 are appended by bindList.
     */
    protected void afterLoadMore() {

    }

    @Override
    public void onLoadMore() {
        listView.setSelection(listView.getBottom());
        afterLoadMore();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Allows a pull only when enabled and UiUtils.canScrollUp reports false for the list.
        return isRefreshEnabled() && !UiUtils.canScrollUp(listView);
    }

    protected void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    protected void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Called by the ptr layout after checkCanDoRefresh has allowed the pull.
        refreshData();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already subscribed to the load events. This adds list events, so both
        // streams are observed with the fragment as lifecycle owner.
        super.onCreate(savedInstanceState);
        if (viewModel != null) {
            viewModel.getListEvents().observe(this, new ListFragmentObserver());
        }
    }

    @Override
    public void onSuccess(T data, int refreshType) {
        // Null fails this instanceof test too. Null data throws DataException 1001 instead of
        // showing the base empty-status view.
        if (!(data instanceof List)) {
            throw new DataException(" data not list data , link:showSuccess(T data, List lvData, int mode)", 1001);
        }
        @SuppressWarnings("unchecked")
        List<?> lvData = (List) data;
        // The same object is passed as the result and as the list to display.
        handleResult(data, lvData, refreshType);

    }

    /**
     * No null check on data here. For mode 101 the list is not handed to the adapter; only the
     * pager status changes. Other modes are ignored.
     */
    public void handleResult(T data, List lvData, int refreshType) {
        if (interceptData(data, refreshType)) {
            return;
        }
        if (101 == refreshType) {
            this.data = data;
            LoadingPager.Status status = LoadingPager.Status.SUCCEED;
            loadingPager.setStatus(status);
        } else if (102 == refreshType) {
            // The result is stored before the list is replaced, so data and the adapter agree when
            // notifyDataChanged runs.
            setData(data);
            updateList(lvData);
        } else if (103 == refreshType) {
            bindList(lvData, true);

        }
    }

    /**
     * Declares its own T, unrelated to the class's T. If the adapter is null, nothing happens at
     * all.
     */
    protected <T> void updateList(List<T> lvData) {
        if (adapter != null) {
            adapter.replaceItems(lvData);
            notifyDataChanged();
        }
    }

    /**
     * 绑定数据
     *
     * @param lvData          data
     * @param loadMoreEnabled 是否允许加载更多
     */
    protected void bindList(List<?> lvData, boolean loadMoreEnabled) {
        // Worked example with a page size of 20. With loadMoreEnabled false the state is 2. A null
        // list gives state 3. A list of 20 is appended and gives state 1. A list of 7, or an empty
        // list, is appended and gives state 3.
        if (!loadMoreEnabled) {
            listView.setLoadMoreState(2);
        } else {
            if (adapter != null) {
                LogUtils.debugWithTag(TAG, "onLoadMoreRequested--start");
                // 请求下一页
                if (lvData == null) {
                    // 请求失败
                    listView.setLoadMoreState(3);
                } else if (lvData.size() >= listView.getPageSize()) {
                    // 有下一页
                    adapter.appendItems(lvData);
                    listView.setLoadMoreState(1);
                } else {
                    // 没有下一页
                    adapter.appendItems(lvData);
                    listView.setLoadMoreState(3);
                }

            }
        }
    }

    @Override
    protected void setData(T data) {
        // The base setData is empty; this keeps results that arrive with mode 102 in data.
        this.data = data;
    }

    class ListFragmentObserver implements Observer<ListEvent> {

        @Override
        public void onChanged(@Nullable ListEvent event) {
            // 1: 请求失败, 2: 请求成功, 3: 刷新列表
            switch (event.type) {
                case 1:
                    onRequestFailed((String) event.data, event.code, event.mode);
                    break;
                case 2:
                    // The list comes from event.list, not from the data, so the view model may
                    // send non-list data with a separate list.
                    handleResult((T) event.data, event.list, event.mode);
                    break;
                case 3:
                    // Only redraws the adapter and ends any pull animation.
                    notifyDataChanged();
                    break;
            }
        }
    }
}
