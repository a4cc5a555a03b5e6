/*
 * Keeps the cursor on the same page for every next load and always requests pageSize items.
 */
package cn.alnora.basicres.paging.cache;

/**
 * 固定页(每页没有前后关系)
 */
public abstract class FixedPageCursor extends PageCursor {

    @Override
    protected int computeSize(long page, int pageSize) {
        return pageSize;
    }

    @Override
    public long computeNext(long page, int pageSize) {
        return page;
    }
}
