/*
 * A ListView that adds a footer row and asks a listener for the next page when the user stops
 * scrolling at the end of the list. onScroll records the position just past the last visible row,
 * and onScrollStateChanged checks that position against the adapter count, the busy and no-more
 * flags and the page size before it calls triggerLoadMore. After data arrives, the caller clears
 * the busy flag with finishLoading or setLoadMoreState. setLoadMoreState also sets the footer text
 * and progress bar, and its error state makes the footer clickable so a tap requests the page
 * again. The footer is attached in setAdapter, so that overload must be used.
 */
package cn.alnora.basicres.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alnora.basicres.R;

import com.bytedance.applog.q.a_2;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {

    /**
     * A data adapter with fewer rows than pageSize is treated as one complete page: the footer is
     * hidden and scrolling never triggers a load.
     */
    private static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * 状态：闲置
     */
    public static final int STATE_IDLE = 0;
    /**
     * 状态：正在加载更多
     */
    public static final int STATE_LOADING = 1;
    /**
     * 状态：加载异常
     */
    public static final int STATE_ERROR = 2;
    /**
     * 状态：无更多数据
     */
    public static final int STATE_NO_MORE = 3;
    private static final int MAX_LOAD_LIMIT = 100;
    private static final String TAG = LoadMoreListView.class.getSimpleName();
    private LayoutInflater inflater;
    private RelativeLayout footerView;
    private TextView pullToLoadText;
    private ProgressBar progressBar;
    private LinearLayout loadMoreLayout;
    private TextView loadText;
    private boolean isLoading;
    private BaseAdapter adapter;
    private boolean loadingMoreEnabled = true;
    private boolean noMoreData = false;
    /**
     * 可见区域最后一项之后的位置
     */
    private int lastVisibleEnd;
    private int pageSize = DEFAULT_PAGE_SIZE;
    private OnLoadMoreListener listener;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
        // Inflated without a parent so that setAdapter can attach it as a list footer later.
        footerView = (RelativeLayout) inflater.inflate(R.layout.base_refresh_footer, null);

        pullToLoadText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
        progressBar = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);

        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.ll_load_more);
        loadText = (TextView) footerView.findViewById(R.id.tv_load_text);

        isLoading = false;
        // The list is its own scroll listener, so installing another scroll listener replaces it
        // and automatic loading stops.
        setOnScrollListener(this);
        loadMoreLayout.setOnClickListener(this);
    }

    /**
     * 触发加载更多数据的动作
     */
    private void triggerLoadMore() {
        updateFooterVisibility();
        // isLoading stops a second request while one is outstanding; it stays true until
        // finishLoading or setLoadMoreState clears it.
        if (listener != null && !isLoading) {
            isLoading = true;
            listener.onLoadMore();
        }
    }

    /**
     * 更新底部布局是否显示
     */
    public void updateFooterVisibility() {
        // Uses the data adapter stored by setAdapter, so header and footer rows are not counted
        // here.
        if (adapter != null && adapter.getCount() >= pageSize) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    public void finishLoading() {
        isLoading = false;
    }

    public void updateLoadMoreState() {
        // A full page means more rows may follow, so the footer keeps its loading look. A short
        // page sets noMoreData, which blocks scroll triggers until clearNoMoreData is called.
        if (adapter != null && adapter.getCount() >= pageSize) {
            setLoadMoreState(STATE_LOADING);
        } else {
            setLoadMoreState(STATE_NO_MORE);
        }
    }

    public void markNoMoreData() {
        noMoreData = true;
    }

    public void clearNoMoreData() {
        noMoreData = false;
    }

    public int getPageSize() {
        return pageSize;
    }

    @Override
    public void onClick(View v) {
        a_2.a(v);
        // The footer is disabled to absorb repeated taps, and setLoadMoreState enables it again
        // only for STATE_ERROR.
        loadMoreLayout.setEnabled(false);
        loadText.setText(getContext().getString(R.string.base_load_loading));
        progressBar.setVisibility(View.VISIBLE);
        if (null!=listener){
            listener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleEnd = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (getAdapter() == null) {
            return;
        }

        if (getAdapter().getCount() == 0) {
            return;
        }

        if (isLoading) {
            return;
        }

        // Example with pageSize 20, one footer and no headers: the wrapped count is 21,
        // lastVisibleEnd must reach 21, and 21 - 0 - 1 = 20 meets the page size, so a load fires
        // once scrolling goes idle.
        if (loadingMoreEnabled && (lastVisibleEnd == getAdapter().getCount() && scrollState == SCROLL_STATE_IDLE && !noMoreData && getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount() >= pageSize)) {
            triggerLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // The footer is added only once, and only if loading more is enabled at this moment; if it
        // was disabled earlier, the footer methods change a view that is never shown.
        if (getFooterViewsCount() == 0 && loadingMoreEnabled) {
            addFooterView(footerView);
        }
        if (adapter.getCount() < pageSize) {
            footerView.setVisibility(View.GONE);
        }
        // addFooterView runs before super.setAdapter, so the list wraps the adapter together with
        // the footer.
        super.setAdapter(adapter);
    }

    public void setLoadMoreState(int state) {
        // Every state change clears the busy flag, so the next idle scroll at the end can trigger
        // again unless STATE_NO_MORE has set noMoreData.
        isLoading = false;
        loadMoreLayout.setEnabled(false);
        if (state == STATE_LOADING) {
            loadText.setText(getContext().getString(R.string.base_load_loading));
            progressBar.setVisibility(View.VISIBLE);
        } else if (state == STATE_NO_MORE) {
            markNoMoreData();
            loadText.setText(getContext().getString(R.string.base_load_no_more));
            progressBar.setVisibility(View.GONE);
        } else if (state == STATE_ERROR) {
            loadText.setText(getContext().getString(R.string.base_load_loading_error));
            progressBar.setVisibility(View.GONE);
            loadMoreLayout.setEnabled(true);
        }
    }

    public void setLoadingMoreEnabled(boolean loadingMoreEnabled) {
        this.loadingMoreEnabled = loadingMoreEnabled;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
