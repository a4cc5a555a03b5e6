/*
 * Declares callbacks for a pager status change, a load-more request, and a loaded page with a code
 * and a has-more flag.
 */
package cn.alnora.basicres.paging;

import cn.alnora.basicres.view.LoadingPager;

public interface PagingCallback {
    void onStateChanged(LoadingPager.Status state);
    void onLoadMore();
    void onPageLoaded(int code, boolean hasMore);
}
