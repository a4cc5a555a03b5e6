/*
 * Defers a fragment's first data load until the fragment is resumed, visible to the user and, when
 * it is nested, its parent lazy fragment is visible too. The view is a LoadingPager instead of the
 * base layout; the pager's callbacks supply the success view through createSuccessView and retry
 * through loadData. Results arrive as LoadEvents from the view model's LiveData, and onLoadSucceed
 * and onLoadFailed switch the pager to its empty, succeeded or error state unless a subclass
 * intercepts them.
 */
package cn.alnora.basicres.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import cn.alnora.basicres.mvvm.BaseLoadViewModel;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.basicres.view.LoadingPager;

import java.util.List;

/**
 * 数据懒加载
 */
public abstract class BaseLazyLoadFragment<T, VM extends BaseLoadViewModel> extends BaseFragment<VM>
    implements LoadingPager.PagerCallback {

  private static final String TAG = BaseLazyLoadFragment.class.getSimpleName();

  /**
   * resumed and visibleToUser are set by the lifecycle and visibility callbacks; loaded makes the
   * first load run at most once.
   */
  private boolean visibleToUser, resumed, loaded;

  /**
   * Holds the last non-null result; a later null result shows the empty state but leaves this
   * value unchanged.
   */
  public T data;
  public LoadingPager loadingPager;

  protected abstract void loadData(int code);

  protected abstract View createSuccessView();

  public LoadingPager getLoadingPager() {
    return loadingPager;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    visibleToUser = isVisibleToUser;
    tryLazyLoad();
  }

  @Override
  public void onResume() {
    super.onResume();
    resumed = true;
    tryLazyLoad();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // The pager is reused when the view is recreated, and it is detached from its old parent so it
    // can be returned again. super.onCreateView is not called, so the base title bar layout is not
    // inflated on this path.
    if (loadingPager == null) {
      loadingPager = new LoadingPager(getActivity(), this);
    }
    UiUtils.removeFromParent(loadingPager);
    return loadingPager;
  }

  public void tryLazyLoad() {
    if (!resumed || !visibleToUser || !isParentVisible() || loaded) {
      return;
    }
    // loadData(CODE_LOAD) is what starts the load, and onRetry calls it again.
    loadData(CODE_LOAD);
    // loaded is never reset, so later visibility changes do not reload; only onRetry or a direct
    // loadData call does.
    loaded = true;
    // Children that were skipped earlier because this fragment was not yet visible get another
    // chance now.
    loadChildFragments();
  }

  private boolean isParentVisible() {
    Fragment parentFragment = getParentFragment();
    return parentFragment == null ||
        (parentFragment instanceof BaseLazyLoadFragment
            && ((BaseLazyLoadFragment) parentFragment).visibleToUser);
  }

  private void loadChildFragments() {
    List<Fragment> childFragments = getChildFragmentManager().getFragments();
    if (childFragments.isEmpty()) {
      return;
    }
    for (Fragment fragment : childFragments) {
      if (!(fragment instanceof BaseLazyLoadFragment)) {
        continue;
      }
      BaseLazyLoadFragment baseFragment = (BaseLazyLoadFragment) fragment;
      // Only visible children are tried; the rest load when their own visibility changes.
      if (baseFragment.visibleToUser) {
        baseFragment.tryLazyLoad();
      }
    }
  }

  @Override public void onRetry() {
    loadData(CODE_LOAD);
  }

  @Override
  public View createContentView() {
    return createSuccessView();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Observes with this fragment as the lifecycle owner, so events stop arriving once it is
    // destroyed.
    if (viewModel != null) {
      ((BaseLoadViewModel)viewModel).getLoadEvents().observe(this, new StateObserver());
    }
  }

  class StateObserver implements Observer<LoadEvent> {

    @Override
    public void onChanged(@Nullable LoadEvent event) {
      // 1：加载失败，2：加载成功
      switch (event.type) {
        // Any other type is ignored. The data is cast unchecked to T on success and to String on
        // failure.
        case 2:
          onLoadSucceed((T)event.data, event.mode);
          break;
        case 1:
          onLoadFailed((String)event.data, event.code, event.mode);
          break;
      }
    }
  }

  /**
   * 加载成功
   */
  public void onLoadSucceed(T data, int requestType) {
    if (interceptLoadSucceed(data, requestType)) {
      return;
    }
    if (null == data) {
      loadingPager.setStatus(LoadingPager.Status.EMPTY);
    } else {
      this.data = data;
      loadingPager.setStatus(LoadingPager.Status.SUCCEED);
    }
  }

  /**
   * 加载成功时调用，返回 true 则不再处理
   */
  protected boolean interceptLoadSucceed(T value, int requestType) {
    return false;
  }

  /**
   * 加载失败
   */
  public void onLoadFailed(String msg, int errorCode, int requestType) {
    // errorCode is not passed to the intercept hook.
    if (interceptLoadFailed(msg, requestType)) {
      return;
    }
    loadingPager.setStatus(LoadingPager.Status.ERROR);
  }

  /**
   * 加载失败时调用，返回 true 则不再处理
   */
  protected boolean interceptLoadFailed(String msg, int requestType) {
    return false;
  }
}
