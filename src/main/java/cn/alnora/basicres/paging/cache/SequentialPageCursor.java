/*
 * Advances the cursor one page per load, e.g. page 0 to 1, requesting pageSize items each time.
 */
package cn.alnora.basicres.paging.cache;

/**
 * 连续页(每页有前后关系)
 */
public abstract class SequentialPageCursor extends PageCursor {

    @Override
    protected int computeSize(long page, int pageSize) {
        return pageSize;
    }

    @Override
    public long computeNext(long page, int pageSize) {
        return page + 1;
    }
}
