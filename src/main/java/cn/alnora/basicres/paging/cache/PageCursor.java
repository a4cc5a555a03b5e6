/*
 * Tracks a paging position through a load and commit cycle. loadWithMode, or the deprecated
 * loadPage, sets isLoading, picks the page from firstPage or the subclass computeNext, and calls
 * onLoad with computeSize. The caller then reports the result through commit or one of its
 * aliases, which clears isLoading and either keeps the page as savedPage or rolls currentPage back
 * to it. The lock on PageCursor.class is shared by every instance, though each keeps its own flag.
 */
package cn.alnora.basicres.paging.cache;

import cn.alnora.basicres.utils.LogUtils;

public abstract class PageCursor {

    public static final int MODE_FIRST = 101;
    public static final int MODE_REFRESH = 102;
    public static final int MODE_NEXT = 103;

    /**
     * Passed as newPage to commit to mean save or roll back the current page instead of jumping to
     * a given one.
     */
    public static final long NO_PAGE = -1;

    public static final int DEFAULT_PAGE_SIZE = 20;

    private static final int START_PAGE = 0;

    protected boolean isLoading;

    protected long currentPage;

    /**
     * Last page whose load succeeded; commit restores currentPage to it after a failed load.
     */
    protected long savedPage;

    protected int pageSize;

    public PageCursor() {
        // firstPage and defaultPageSize overrides run here, before any subclass field initializer.
        init();
    }

    private void init() {
        // Starting one below firstPage lets a sequential next step land on firstPage, e.g. -1 then
        // 0.
        this.currentPage = firstPage() - 1;
        this.savedPage = this.currentPage;
        pageSize = defaultPageSize();
        isLoading = false;
    }

    public void commitCurrent(boolean success) {
        commit(success, NO_PAGE);
    }

    /**
     * 同 {@link #commitCurrent(boolean)}
     */
    public void setLoadSuccess(boolean success) {
        commitCurrent(success);
    }

    /**
     * 同 {@link #commitCurrent(boolean)}
     */
    public void setLoadSucceeded(boolean success) {
        commitCurrent(success);
    }

    /**
     * 同 {@link #commitCurrent(boolean)}
     */
    public void onLoadFinished(boolean success) {
        commitCurrent(success);
    }

    /**
     * 同 {@link #commitCurrent(boolean)}
     */
    public void finishLoad(boolean success) {
        commitCurrent(success);
    }

    /**
     * 加载第一页或下一页
     *
     * @param isFirstPage 是否是第一页
     */
    @Deprecated
    public void loadPage(boolean isFirstPage) {
        synchronized (PageCursor.class) {
            if (isLoading) {
                // Unlike loadWithMode, which returns silently, this throws when a load is still
                // pending.
                throw new RuntimeException();
            }
            isLoading = true;
        }
        if (isFirstPage) {
            currentPage = firstPage();
        } else {
            currentPage = computeNext(currentPage, pageSize);
        }
        // The mode passed is MODE_FIRST for both first and next loads.
        onLoad(currentPage, computeSize(currentPage, pageSize), MODE_FIRST);
    }

    /**
     * 设置页面大小
     *
     * @param newPageSize 新的页面大小
     */
    public PageCursor setPageSize(int newPageSize) {
        pageSize = newPageSize;
        return this;
    }

    /**
     * 设置页码
     *
     * @param pageIndex 页码
     */
    public PageCursor setPageIndex(int pageIndex) {
        // setPageIndex(5) leaves currentPage at 4, so a sequential next load requests page 5.
        currentPage = pageIndex - 1;
        return this;
    }

    protected abstract int computeSize(long newPage, int pageSize);

    /**
     * 提交页面
     *
     * @param success 加载是否成功
     * @param newPage 新页码，NO_PAGE 表示按成功与否保存或回退当前页
     */
    public void commit(boolean success, long newPage) {
        synchronized (PageCursor.class) {
            isLoading = false;
        }
        if (newPage == NO_PAGE) {
            // E.g. savedPage 2, a next load moves to 3; failure puts currentPage back to 2.
            if (success) {
                savedPage = currentPage;
            } else {
                currentPage = savedPage;
            }
            return;
        }
        // An explicit page is applied only on success, and savedPage is left as it was.
        if (success) {
            currentPage = newPage;
        }
    }

    /**
     * Does nothing here; BoundedPageCursor overrides it.
     */
    public void movePrevious() {
    }

    public void movePreviousBy(int byItems) {
    }

    /**
     * 当前页码是否不超过第一页
     *
     * @return 当前页码小于或等于第一页页码
     */
    public boolean hasMorePages() {
        // With firstPage 0, this is true before loading and on page 0, and false once on page 1.
        return currentPage <= firstPage();
    }

    /**
     * 回调接口
     *
     * @param page     当前页码
     * @param pageSize 页面从开始到当前页面所有数据的页面大小
     * @param mode     PageCursor.MODE_FIRST, PageCursor.MODE_REFRESH, or PageCursor.MODE_NEXT
     */
    public abstract void onLoad(long page, int pageSize, int mode);

    /**
     * 获取默认页面大小
     *
     * @return 默认页面大小
     */
    protected int defaultPageSize() {
        return DEFAULT_PAGE_SIZE;
    }

    public abstract long computeNext(long page, int pageSize);

    /**
     * 从哪一页开始
     *
     * @return 第一页页码
     */
    protected int firstPage() {
        return START_PAGE;
    }

    /**
     * 加载下一数据块
     *
     * @param mode PageCursor.MODE_FIRST, PageCursor.MODE_REFRESH, or PageCursor.MODE_NEXT
     */
    public void loadWithMode(int mode) {
        synchronized (PageCursor.class) {
            LogUtils.debugMessage("mode   " + mode + "   isLoading" + isLoading);
            if (isLoading) {
                // A repeated call while a load is pending is dropped, so each commit answers one
                // onLoad.
                return;
            }
            isLoading = true;
        }
        if (mode == MODE_FIRST || mode == MODE_REFRESH) {
            // First and refresh both restart at firstPage; any other mode value advances through
            // computeNext.
            currentPage = firstPage();
        } else {
            currentPage = computeNext(currentPage, pageSize);
        }
        onLoad(currentPage, computeSize(currentPage, pageSize), mode);
    }
}
