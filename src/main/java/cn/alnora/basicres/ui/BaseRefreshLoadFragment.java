/*
 * Places subclass content under a pull-to-refresh frame, with a LoadingPager for which this
 * fragment is the PagerCallback: createContentView returns the subclass view and onRetry reloads
 * in first-load mode. onCreateView inflates the frame, and initViews installs the pager and starts
 * the first load. A pull that passes checkCanDoRefresh goes through onRefreshBegin to a
 * refresh-mode load. Results come back as LoadEvents observed from onCreate and land in
 * onLoadError or onDataLoaded, which set the pager state and end the pull.
 */
package cn.alnora.basicres.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import cn.alnora.basicres.R;
import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.basicres.view.LoadingPager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class BaseRefreshLoadFragment<T, VM extends BaseLoadViewModel> extends BaseFragment<VM>
        implements PtrHandler, LoadingPager.PagerCallback {

    private static final String TAG = BaseRefreshLoadFragment.class.getSimpleName();

    protected FrameLayout contentContainer;
    protected PtrClassicFrameLayout refreshLayout;
    /**
     * Kept across view rebuilds: it is created only while null, and later rebuilds reuse the same
     * instance.
     */
    protected LoadingPager loadingPager;
    /**
     * 泛型初始化有可能为空
     */
    protected T data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_activity_refresh, container, false);
        initViews(view, inflater, container);
        return view;
    }

    /**
     * 绑定相关视图，之后可以获取到
     *
     * @param rootView 根布局视图
     */
    private void initViews(View rootView, LayoutInflater inflater, ViewGroup container) {
        refreshLayout = rootView.findViewById(R.id.pt_refresh);
        contentContainer = rootView.findViewById(R.id.fl_refresh_content);

        if (loadingPager == null) {
            loadingPager = new LoadingPager(getContext(), this);
        }
        // The pager is detached from any earlier container first, since addView fails for a view
        // that still has a parent.
        UiUtils.removeFromParent(loadingPager);
        contentContainer.removeAllViews();
        contentContainer.addView(loadingPager);

        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setPtrHandler(this);
        // Every onCreateView starts a load, including after a view rebuild. The result handlers
        // compare mode against 101 and 102 directly.
        loadData(CODE_LOAD);
    }

    /**
     * 自动触发下拉刷新
     */
    protected void triggerPullRefresh() {
        // Does nothing before onCreateView has set refreshLayout.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * 完成下拉刷新操作
     */
    protected void completeRefresh() {
        // Needs onCreateView to have run, because refreshLayout is assigned only in initViews.
        refreshLayout.refreshComplete();
    }

    /**
     * 获取全局性组件加载容器控件
     *
     * @return 全局性组件加载容器控件
     */
    public LoadingPager getLoadingPager() {
        return loadingPager;
    }

    /**
     * 做刷新相关的操作，这里只是执行，至于什么条件刷新，请看 {@link #checkCanDoRefresh(PtrFrameLayout, View, View)} 方法
     */
    protected void doRefresh() {
        // Runs for each accepted pull through onRefreshBegin.
        loadData(CODE_REFRESH);
    }

    /**
     * 获取空视图下面的文案，子类可以重写，但是一般不用
     *
     * @param container 根局视图
     * @return 空视图下面的文案
     */
    protected String getEmptyTip(FrameLayout container) {
        // Read through the app-wide context holder rather than the fragment's own context.
        return AppContextHolder.getAppContext().getString(R.string.base_empty_data_tip);
    }

    /**
     * 检测是否下拉刷新
     *
     * @param frame   本布局视图
     * @param content 目标布局视图
     * @param header  本布局头部视图
     * @return true 可以，否则不可以
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Three checks: isRefreshEnabled (false by default, so pulling is off unless overridden),
        // UiUtils.canScrollUp reporting false for the content, and pager status 4 or 5.
        return isRefreshEnabled() && !UiUtils.canScrollUp(content)
                && (loadingPager.getStatus() == 4 || loadingPager.getStatus() == 5);
    }

    /**
     * 重新重进的回调
     */
    @Override
    public void onRetry() {
        // Retry uses first-load mode, so a second failure shows the pager's error state again
        // rather than a toast.
        loadData(CODE_LOAD);
    }

    @Override
    public View createContentView() {
        return onCreateContentView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Events are delivered only while the fragment is started, which comes after onCreateView
        // has built loadingPager and refreshLayout.
        if (viewModel != null) {
            viewModel.getLoadEvents().observe(this, new StatusObserver());
        }
    }

    /**
     * 下拉刷新
     *
     * @param frame 本布局视图
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        doRefresh();
    }

    public void onLoadError(String msg, int code, int mode) {
        // Interception also skips ending the pull, so an interceptor handling a refresh error ends
        // it itself.
        if (shouldInterceptError(msg, code, mode)) {
            return;
        }

        // Mode 101 puts the pager into error. Mode 102 ends the pull and shows msg, or the default
        // refresh-error string when msg is null or empty. Other modes do nothing.
        if (101 == mode) {
            loadingPager.setStatus(LoadingPager.Status.ERROR);
        } else if (102 == mode) {
            refreshLayout.refreshComplete();
            final String show = TextUtils.isEmpty(msg) ? UiUtils.getStringById(R.string.base_load_refresh_error) : msg;
            showToast(show);
        }
    }

    /**
     * 刷新完成之后，对数据回来之后的处理
     *
     * @param data 实体对象
     * @param mode 加载模式
     */
    public void onDataLoaded(T data, int mode) {
        if (shouldInterceptData(data, mode)) {
            return;
        }
        // For null data, a custom empty view ends handling here after ending any pull, leaving the
        // pager state as it was. Otherwise the tip and code are shown and handling continues.
        if (data == null) {
            View view = getEmptyView(contentContainer);
            String tip = getEmptyTip(contentContainer);
            int code = getEmptyCode(contentContainer);
            if (view != null) {
                loadingPager.showEmptyView(view);
                if (102 == mode) {
                    refreshLayout.refreshComplete();
                }
                return;
            } else {
                loadingPager.showEmptyMessageAndImage(tip, code);
            }
        } else {
            this.data = data;
        }

        // A refresh only ends the pull and leaves the pager as it is. Every other mode, including
        // 101 from a retry, sets SUCCEED, and this also follows the empty tip shown for null data.
        // Null data never overwrites the stored data.
        if (102 == mode) {
            refreshLayout.refreshComplete();
        } else {
            loadingPager.setStatus(LoadingPager.Status.SUCCEED);
        }
    }

    /**
     * 创建内容展示视图，子类必须实现此方法
     *
     * @return 内容展示视图
     */
    protected abstract View onCreateContentView();

    /**
     * 子类可以重写此方法，控制是否支持下拉刷新，默认不支持
     *
     * @return true 支持下拉刷新，否则不支持
     */
    protected boolean isRefreshEnabled() {
        return false;
    }

    /**
     * 子类可以重写此方法，获取空状态的图片编码
     *
     * @param container 内容容器
     * @return 空状态的图片编码
     */
    protected int getEmptyCode(FrameLayout container) {
        // Passed with the tip to showEmptyMessageAndImage when getEmptyView returns null.
        return -1;
    }

    /**
     * 子类可以重写此方法，用来拦截处理服务端或者系统返回的数据
     *
     * @param data 实体对象
     * @param mode 加载模式
     * @return 是否拦截数据的处理，true 拦截，否则不拦截
     */
    protected boolean shouldInterceptData(T data, int mode) {
        return false;
    }

    /**
     * 是否拦截错误的返回
     *
     * @param msg  错误的消息
     * @param code 错误的编码
     * @param mode 模式
     * @return 是否拦截错误的返回，true 拦截，否则不拦截
     */
    protected boolean shouldInterceptError(String msg, int code, int mode) {
        return false;
    }

    /**
     * 子类可以重写，设置空布局视图
     *
     * @param container 内容容器
     * @return 空布局视图
     */
    protected View getEmptyView(FrameLayout container) {
        // A non-null view is shown instead of the tip and code and ends the handling of null data
        // early.
        return null;
    }

    /**
     * 按模式加载数据，101 为首次加载，102 为下拉刷新
     *
     * @param mode 模式
     */
    protected abstract void loadData(int mode);

    class StatusObserver implements Observer<LoadEvent> {

        @Override
        public void onChanged(@Nullable LoadEvent changed) {
            // Type 1 carries the error message in data and type 2 carries the result; other types
            // are ignored.
            switch (changed.type) {
                case 1:
                    onLoadError((String) changed.data, changed.code, changed.mode);
                    break;
                case 2:
                    onDataLoaded((T) changed.data, changed.mode);
                    break;
            }
        }
    }
}
