/*
 * Adds a load-more footer to a header-and-footer wrapped adapter and drives it with a small state
 * machine that treats 20 items as a page. handleLoadResult sets the state from each load result.
 * getFootersCount and shouldShowLoadMore hide the footer when less than a page is held, and
 * onBindViewHolder renders the footer for the current state and asks the listener for more data.
 * The footer passed to attachLoadMoreView must contain loading_text, progressbar and
 * ll_more_container.
 */
package cn.alnora.basicres.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.alnora.basicres.R;
import cn.alnora.basicres.adapter.baserecycler.HeaderAndFooterWrapper;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;

import java.util.List;

public class LoadMoreWrapper extends HeaderAndFooterWrapper {

    public static final String TAG = LoadMoreWrapper.class.getSimpleName();
    /**
     * 状态,隐藏
     */
    public static final int STATE_NONE = -1;
    /**
     * 状态,默认显示
     */
    public static final int STATE_IDLE = 0;
    /**
     * 状态,正在加载
     */
    public static final int STATE_LOADING = 1;
    /**
     * 状态,加载出错
     */
    public static final int STATE_ERROR = 2;
    /**
     * 状态,没有更多
     */
    public static final int STATE_NO_MORE = 3;

    private int loadState = STATE_IDLE;
    private OnLoadMoreListener listener;

    /**
     * 构造
     *
     * @param adapter 适配器
     */
    public LoadMoreWrapper(MultiItemTypeAdapter adapter) {
        super(adapter);
    }


    private void refresh() {
        notifyDataSetChanged();
    }

    /*
    是否展示view_flag
     */
    public boolean shouldShowLoadMore(int position) {
        //仅在最后一个位置显示底部
        if (loadState == STATE_NONE) return false;
        // The footer is shown only when the list holds at least one page of 20 items, at least one
        // footer exists, and the position is the last adapter position.
        return innerAdapter.getDataSize() >= 20
                && super.getFootersCount() > 0
                && getItemCount() - 1 == position;
    }
    /**
     * 设置状态
     *
     * @param loadState 状态
     */
    public void setLoadState(int loadState) {
        // Only stores the new state; the footer reflects it after its next rebind.
        this.loadState = loadState;
    }

    /**
     * 设置加载更多Listener
     *
     * @param listener 加载更多Listener
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    /*
    设置item布局
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        if (isHeaderViewPos(position)) return;
        if (isFooterViewPos(position) && shouldShowLoadMore(position)) {
            final TextView loadingText = (TextView) holder.getView(R.id.loading_text);
            final ProgressBar progressBar = (ProgressBar) holder.getView(R.id.progressbar);
            final LinearLayout ll_more_container = (LinearLayout) holder.getView(R.id.ll_more_container);
            // The container starts disabled on every bind and is re-enabled only in STATE_ERROR,
            // so a tap works only as a retry after a failed load. The tap switches the footer to
            // loading and asks the listener for data.
            ll_more_container.setEnabled(false);
            ll_more_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    com.bytedance.applog.q.a_2.a(view);
                    view.setEnabled(false);
                    loadState = STATE_LOADING;
                    loadingText.setText(UiUtils.getStringById(R.string.base_load_loading));
                    progressBar.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
            });
            // Binding the footer while loading calls onLoadMore, so reaching the bottom of a full
            // page starts the next load without a tap. Every rebind in this state calls it again.
            if (loadState == STATE_LOADING) {
                if (listener != null)
                    listener.onLoadMore();
                loadingText.setText(UiUtils.getStringById(R.string.base_load_loading));
                progressBar.setVisibility(View.VISIBLE);
            } else if (loadState == STATE_NO_MORE) {
                loadingText.setText(UiUtils.getStringById(R.string.base_load_no_more));
                progressBar.setVisibility(View.GONE);

            } else if (loadState == STATE_ERROR) {
                loadingText.setText(UiUtils.getStringById(R.string.base_load_loading_error));
                progressBar.setVisibility(View.GONE);
                ll_more_container.setEnabled(true);
            }
        } else if (isFooterViewPos(position)) {
            return;
        } else {
            // Item positions are shifted by the header count before reaching the inner adapter, so
            // position 3 with one header binds item 2.
            innerAdapter.onBindViewHolder(holder, position - getHeadersCount());
        }

    }

    public void attachLoadMoreView(View footer, int initState) {
        addFooterView(footer);
        loadState = initState;
    }

    /*
    获取底部数量
     */
    @Override
    public int getFootersCount() {

        // When fewer than a page of items is held and the state is neither NONE nor IDLE, one
        // footer is left out of the count. Example: 12 items, STATE_NO_MORE and one footer give a
        // footer count of 0.
        if (loadState == STATE_NONE) {
            return super.getFootersCount();
        } else if (innerAdapter.getDataSize() < 20 && loadState != STATE_IDLE
                && super.getFootersCount() >= 1) {
            return super.getFootersCount() - 1;
        } else {
            return super.getFootersCount();
        }
    }
    /**
     * 加载选取数据,完成后添加数据,数据满一页时切换状态为STATE_LOADING,否则为STATE_NO_MORE
     *
     * @param data 结果集
     */
    public void handleLoadResult(List<?> data, boolean isRequestSuccess) {
        LogUtils.debugWithTag(TAG,"onLoadMoreRequested"+"--start");
        // A failed request gives STATE_ERROR and null data gives STATE_NO_MORE. A full page of 20
        // or more gives STATE_LOADING, so the next footer bind fetches again, while anything
        // smaller gives STATE_NO_MORE. For example, 20 items keep loading and 7 end it.
        if (!isRequestSuccess) {
            setLoadState(STATE_ERROR);
            refresh();
        } else if (data == null) {
            setLoadState(STATE_NO_MORE);
            refresh();
        } else {
            //需要继续加载
            if (innerAdapter.sizeOf(data) >= 20){
                setLoadState(STATE_LOADING);
                addData(data);
            } else {
                //加载完毕
                setLoadState(STATE_NO_MORE);
                addData(data);
                refresh();
            }
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
