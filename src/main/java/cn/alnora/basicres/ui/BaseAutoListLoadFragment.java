package cn.alnora.basicres.ui;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.paging.cache.FixedPageCursor;
import cn.alnora.basicres.paging.cache.PageCursor;

/**
 * List fragment whose pages are loaded through a {@link PageCursor}.
 */
public abstract class BaseAutoListLoadFragment<T, VM extends BaseListLoadViewModel> extends BaseListLoadFragment<T, VM> {
    /**
     * Null until loadData creates it. Before that, refreshData and afterLoadMore do
     * nothing.
     */
    protected PageCursor pagingHelper;

    protected PageCursor initAdapter() {
        // The cursor's onLoad arguments are passed unchanged to onLoadPage.
        return new FixedPageCursor() {
            @Override
            public void onLoad(long nextCursor, int pageSize, int loadType) {
                onLoadPage(nextCursor, pageSize, loadType);
            }

        };
    }


    @Override
    protected void refreshData() {
        if (pagingHelper != null) {  //处理刷新和加载更多
            pagingHelper.loadWithMode(PageCursor.MODE_REFRESH);
        }
    }

    @Override
    protected boolean interceptError(String message, int code, int type) {
        // The cursor receives commitCurrent(false) before the base handler runs, whatever that
        // handler returns.
        pagingHelper.commitCurrent(false);
        return super.interceptError(message, code, type);
    }

    @Override
    protected void afterLoadMore() {
        if (pagingHelper != null) { //处理刷新和加载更多
            pagingHelper.loadWithMode(PageCursor.MODE_NEXT);
        }
    }

    @Override
    protected void loadData(int mode) {
        // Every call replaces the cursor with a new one and starts its first load.
        pagingHelper = initAdapter();

        if (pagingHelper != null) {
            pagingHelper.loadWithMode(PageCursor.MODE_FIRST);
        }
    }

    /**
     * Loads one page.
     *
     * @param nextCursor page cursor
     * @param pageSize   every page size
     * @param loadType   page load type
     */
    protected abstract void onLoadPage(long nextCursor, int pageSize, int loadType);
}
