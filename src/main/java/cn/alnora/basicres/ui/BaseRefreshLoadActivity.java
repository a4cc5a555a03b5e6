package cn.alnora.basicres.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * Screen with a PTR frame around a LoadingPager. Mode 101 is the first load and 102 is a pull
 * refresh. Results arrive through the view model's load events.
 */
public abstract class BaseRefreshLoadActivity<T, VM extends BaseLoadViewModel> extends BaseActivity<VM> implements PtrHandler, LoadingPager.PagerCallback {

    private static final String TAG = BaseRefreshLoadActivity.class.getSimpleName();

    protected FrameLayout contentContainer;
    protected PtrClassicFrameLayout refreshLayout;
    protected LoadingPager loadingPager;
    /**
     * 泛型初始化有可能为空
     */
    protected T data;

    /**
     * 自动触发下拉刷新
     */
    protected void triggerPullRefresh() {
        if (refreshLayout != null) {
            // Before createContentView2 has built the frame this does nothing. Otherwise a pull is
            // started in code, which ends in onRefreshBegin.
            refreshLayout.autoRefresh();
        }
    }

    /**
     * 结束刷新
     */
    protected void finishRefresh() {
        // Requires createContentView2 to have run, because refreshLayout is only set there.
        refreshLayout.refreshComplete();
    }

    /**
     * 获取全局加载容器控件
     *
     * @return 全局加载容器控件
     */
    public LoadingPager getLoadingPager() {
        return loadingPager;
    }

    /**
     * 做执行刷新的相关操作
     */
    protected void doRefresh() {
        // A pull refresh loads with mode 102.
        loadData(102);
    }

    public void onLoadError(String msg, int code, int mode) {

        // When shouldInterceptError returns true, neither the pager nor the pull is touched.
        if (shouldInterceptError(msg, code, mode)) {
            return;
        }

        // Only modes 101 and 102 are handled. A failed refresh keeps the current content and shows
        // a toast, using the generic text when msg is empty.
        if (101 == mode) {
            loadingPager.setStatus(LoadingPager.Status.ERROR);
        } else if (102 == mode) {
            refreshLayout.refreshComplete();
            final String show = TextUtils.isEmpty(msg) ? UiUtils.getStringById(R.string.base_load_refresh_error) : msg;
            showToast(show);
        }
    }

    /**
     * 获取空视图下面的文案，子类可以重写，但是一般不用
     *
     * @param container 内容容器
     * @return 空视图下面的文案
     */
    protected String getEmptyTip(FrameLayout container) {
        return AppContextHolder.getAppContext().getString(R.string.base_empty_data_tip);
    }

    /**
     * 检测是否下拉刷新
     *
     * @param frame   本视图
     * @param content 目标视图
     * @param header  本视图头部
     * @return true 可以，否则不可以
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull is allowed only when it is enabled, the content cannot scroll up, and the pager
        // is in status 4 or 5.
        return isPullRefreshEnabled() && !UiUtils.canScrollUp(content)
                && (loadingPager.getStatus() == 4 || loadingPager.getStatus() == 5);
    }

    /**
     * 返回要显示的内容视图
     *
     * @return 要显示的内容视图
     */
    @Override
    public View createContentView() {
        return onCreateContentView();
    }

    /**
     * 下拉刷新回调
     *
     * @param frame 本视图
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        doRefresh();
    }

    /**
     * 监听加载结果，创建根布局并绑定刷新相关视图
     *
     * @return 根布局视图
     */
    @Override
    public View createContentView2() {
        if (viewModel != null) {
            // The observer is registered before the layout is inflated, with this activity as
            // lifecycle owner.
            viewModel.getLoadEvents().observe(this, new StatusObserver());
        }
        View view = LayoutInflater.from(this).inflate(R.layout.base_activity_refresh, null);
        initViews(view);
        return view;
    }

    /**
     * 绑定相关视图，之后可以获取到
     *
     * @param view 根布局视图
     */
    private void initViews(View view) {
        contentContainer = view.findViewById(R.id.fl_refresh_content);
        refreshLayout = view.findViewById(R.id.pt_refresh);
        // One pager is kept for the activity. It is detached from any old parent before being
        // added, because a View can have only one parent.
        if (loadingPager == null) {
            loadingPager = new LoadingPager(this, this);
        }

        UiUtils.removeFromParent(loadingPager);
        contentContainer.removeAllViews();
        contentContainer.addView(loadingPager);

        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setPtrHandler(this);
        // Building the views starts the first load with mode 101.
        loadData(101);
    }

    /**
     * 对刷新之后的数据展示的回调
     *
     * @param data 实体对象
     * @param mode 加载模式
     */
    public void onDataLoaded(T data, int mode) {
        if (shouldInterceptData(data, mode)) {
            return;
        }
        // For null data, a custom empty view ends any pull and returns early, so the pager is not
        // set to SUCCEED. Without one, the tip and code are shown and the flow
        // continues below.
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
            // Only non-null data replaces the stored entity.
            this.data = data;
        }

        // A refresh result just ends the pull. Any other mode switches the pager to SUCCEED.
        if (102 == mode) {
            refreshLayout.refreshComplete();
        } else {
            loadingPager.setStatus(LoadingPager.Status.SUCCEED);
        }
    }

    /**
     * 重新重进的回调
     */
    @Override
    public void onRetry() {
        // A retry repeats the first load with mode 101.
        loadData(101);
    }

    /**
     * 按模式加载数据，101 为首次加载，102 为下拉刷新
     *
     * @param mode 模式
     */
    protected abstract void loadData(int mode);

    /**
     * 返回要显示的内容视图，子类必须实现此方法
     *
     * @return 要显示的内容视图
     */
    protected abstract View onCreateContentView();

    /**
     * 子类可以重写此方法，是否允许下拉刷新
     *
     * @return true 可以，否则不可以
     */
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    /**
     * 子类可以重写此方法，获取空状态的图片编码
     *
     * @param container 内容容器，这个是父布局
     * @return 空状态的图片编码
     */
    protected int getEmptyCode(FrameLayout container) {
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
     * @param container 内容容器，这个是父布局
     * @return 空布局视图
     */
    protected View getEmptyView(FrameLayout container) {
        return null;
    }

    class StatusObserver implements Observer<LoadEvent> {

        @Override
        public void onChanged(@Nullable LoadEvent changed) {
            // Type 1 carries an error message in data and type 2 a result. Other types are
            // ignored.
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
