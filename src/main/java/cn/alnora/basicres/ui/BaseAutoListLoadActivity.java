package cn.alnora.basicres.ui;

import cn.alnora.basicres.mvvm.BaseListLoadViewModel;
import cn.alnora.basicres.paging.cache.FixedPageCursor;
import cn.alnora.basicres.paging.cache.PageCursor;

/**
 * List activity whose pages are loaded through a {@link PageCursor}.
 */
public abstract class BaseAutoListLoadActivity<T, VM extends BaseListLoadViewModel> extends BaseListLoadActivity<T, VM> {

    /**
     * Null until loadData creates it. Until then, refresh and load-more do nothing.
     */
    protected PageCursor pagingHelper;

    @Override
    protected void refreshData() {
        if (pagingHelper != null) {
            // Uses the same mode as onRefresh2, so a data refresh and a pull refresh load the same
            // way.
            pagingHelper.loadWithMode(PageCursor.MODE_REFRESH);
        }
    }

    public PageCursor initAdapter() {
        return new FixedPageCursor() {
            @Override
            public void onLoad(long nextCursor, int pageSize, int loadType) {
                onLoadPage(nextCursor, pageSize, loadType);
            }
        };
    }

    @Override
    protected boolean interceptError(String message, int code, int type) {
        // The cursor receives commitCurrent(false) before the base handler runs, whatever that
        // handler returns.
        pagingHelper.commitCurrent(false);
        return super.interceptError(message, code, type);
    }

    /**
     * Loads one page.
     *
     * @param nextCursor page cursor
     * @param pageSize   every page size
     * @param loadType   page load type
     */
    protected abstract void onLoadPage(long nextCursor, int pageSize, int loadType);

    @Override
    protected void onRefresh2() {
        if (pagingHelper != null) {  //处理刷新和加载更多
            pagingHelper.loadWithMode(PageCursor.MODE_REFRESH);
        }
    }

    @Override
    public void onLoadMore() {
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
}
