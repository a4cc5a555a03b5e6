/*
 * Shows a fragment's content inside a LoadingPager and routes load results by mode. onCreate
 * subscribes to the view model's load events. createContentView4 creates the pager once with the
 * host activity and calls loadData(CODE_LOAD), while createContentView supplies
 * createSuccessView's layout. onSuccess and onRequestFailed handle results: mode 101 sets the
 * pager status, mode 102 ends the pull through finishRefresh, and null data shows the configured
 * empty view. Pager taps call onRetry or onRefresh according to its status, and subclasses can
 * intercept results before any default handling.
 */
package cn.alnora.basicres.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import cn.alnora.basicres.core.config.ConfigHolder;
import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.basicres.view.LoadingPager;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * fragment封装的数据加载
 */
public abstract class BaseLoadFragment<T, VM extends BaseLoadViewModel> extends BaseFragment<VM>
        implements LoadingPager.PagerCallback {
    /**
     * Last non-null result; it stays null until a success arrives.
     */
    public T data;
    /**
     * Null until createContentView4 first runs.
     */
    public LoadingPager loadingPager;

    /**
     * Empty hook, reached only for mode 102 after data has been stored.
     */
    protected void setData(T data) {

    }

    /**
     * 显示空数据时，需要显示的默认界面
     */
    protected void showStatusView() {
        // A configured custom view wins over the tip and the image. All three come from the global
        // ConfigHolder configuration unless overridden.
        View emptyView = getDefaultEmptyView(loadingPager);
        String tip = getDefaultEmptyTip(loadingPager);
        int imageRes = getDefaultEmptyImageRes(loadingPager);
        if (emptyView != null) {
            loadingPager.showEmptyView(emptyView);
        } else {
            loadingPager.showEmptyMessageAndImage(tip, imageRes);
        }
    }

    /**
     * A true return skips everything below, finishRefresh included, so an interceptor on mode 102
     * must end the pull itself.
     */
    protected boolean interceptData(T data, int refreshMode) {
        return false;
    }

    protected boolean interceptError(String message, int code, int refreshMode) {
        return false;
    }

    /**
     * 请求成功情况,也可以在此处自行添加其他情况的处理
     *
     * @param data        data
     * @param refreshMode 刷新方式
     */
    public void onSuccess(T data, int refreshMode) {
        if (interceptData(data, refreshMode)) {
            return;
        }
        // A pull ends with any result, data or none.
        if (102 == refreshMode) {
            // finishRefresh runs before the null check, so a refresh that returns nothing still
            // stops its animation.
            finishRefresh();
        }
        if (data == null) {
            // Any mode with null data shows the empty status. A 101 load then never reaches
            // SUCCEED.
            showStatusView();
        } else {
            this.data = data;
            if (101 == refreshMode) {
                LoadingPager.Status status = LoadingPager.Status.SUCCEED;
                loadingPager.setStatus(status);
            } else if (102 == refreshMode) {
                setData(data);
            }
        }
    }

    /**
     * 请求失败情况,也可以在此处自行添加其他情况的处理
     *
     * @param message     错误信息
     * @param code        错误码
     * @param refreshMode 刷新方式
     */
    public void onRequestFailed(String message, int code, int refreshMode) {
        if (interceptError(message, code, refreshMode)) {
            return;
        }
        if (101 == refreshMode) {
            // Modes other than 101 and 102 are ignored here.
            loadingPager.setStatus(LoadingPager.Status.ERROR);
        } else if (102 == refreshMode) {
            showToast(message);
            finishRefresh();
        }
    }

    protected String getDefaultEmptyTip(ViewGroup parent) {
        return ConfigHolder.getInstance().getConfig().getEmptyConfig().getEmptyTip();
    }

    protected int getDefaultEmptyImageRes(ViewGroup parent) {
        return ConfigHolder.getInstance().getConfig().getEmptyConfig().getEmptyImageRes();
    }

    /**
     * 提供自定义空数据界面
     *
     * @param parent parent
     * @return View
     */
    protected View getDefaultEmptyView(ViewGroup parent) {
        return ConfigHolder.getInstance().getConfig().getEmptyConfig().getEmptyView();
    }

    protected abstract void loadData(int refreshMode);

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull needs canPullToRefresh, a vertical offset of 0, and a pager status of 4 or 5. The
        // ptr library's own pull-down check must also pass.
        return canPullToRefresh() && getVerticalOffset() == 0 &&
                (loadingPager.getStatus() == 4
                        || loadingPager.getStatus() == 5)
                && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    protected void onRefresh() {
        // onRefresh and onRetry differ only in the mode passed to loadData, 102 versus
        // 101.
        loadData(CODE_REFRESH);
    }

    @Override
    public void onRetry() {
        loadData(CODE_LOAD);
    }

    /**
     * 提供fragment内容布局
     *
     * @return View
     */
    protected abstract View createSuccessView();

    @Override
    public View createContentView() {
        return createSuccessView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (viewModel != null) {
            // Registered in onCreate, before any view exists. Events are delivered to the
            // overridable onSuccess and onRequestFailed, so subclass overrides of those apply.
            viewModel.getLoadEvents().observe(this, new LoadFragmentObserver());
        }
    }

    @Override
    protected View createContentView4() {
        if (loadingPager == null) {
            // The pager is created once and reused. Every call still passes mode 101 to
            // loadData.
            loadingPager = new LoadingPager(getActivity(), this);
        }
        // Issued on every call, including when the existing pager is reused.
        loadData(CODE_LOAD);
        return loadingPager;
    }

    public LoadingPager getLoadingPager() {
        return loadingPager;
    }

    /**
     * Example: status 3 leads to onRetry with CODE_LOAD; status 4 or 5 leads to onRefresh with
     * CODE_REFRESH. Other statuses, or no pager yet, do nothing.
     */
    public void onPagerClick() {
        // 根据pager当前状态触发加载或刷新动作
        if (loadingPager != null) {
            int status = loadingPager.getStatus();
            if (status == 3) {
                onRetry();
            } else if (status == 4 || status == 5) {
                onRefresh();
            }
        }
    }

    class LoadFragmentObserver implements Observer<LoadEvent> {

        @Override
        public void onChanged(@Nullable LoadEvent event) {
            // 1: 请求失败, 2: 请求成功
            switch (event.type) {
                case 1:
                    onRequestFailed((String) event.data, event.code, event.mode);
                    break;
                case 2:
                    // Unchecked cast. A wrong payload type surfaces only where the data is later
                    // used as T.
                    onSuccess((T) event.data, event.mode);
                    break;
            }
        }
    }
}
