/*
 * Steps through items by offset: computeNext moves from the start marker firstPage()-1 to
 * firstPage, then adds pageSize, and moving back clamps currentPage at firstPage()-pageSize.
 */
package cn.alnora.basicres.paging.cache;

/**
 * 绑定页面
 */
public abstract class BoundedPageCursor extends PageCursor {

    private void init() {
        if (currentPage < firstPage() - pageSize) {
            currentPage = firstPage() - pageSize;
        }
    }

    @Override
    public void movePrevious() {
        --currentPage;
        init();
    }

    @Override
    public long computeNext(long page, int pageSize) {
        if (page == firstPage() - 1) {
            return firstPage();
        }
        return page + pageSize;
    }

    @Override
    public void movePreviousBy(int byItems) {
        currentPage -= byItems;
        init();
    }

    @Override
    protected int computeSize(long page, int pageSize) {
        // With firstPage 0 and pageSize 20, page 20 gives 39.
        return (int) ((page + pageSize) - 1);
    }
}
