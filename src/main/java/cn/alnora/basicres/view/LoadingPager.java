/*
 * Switches a frame between loading, error, empty and content children according to an integer
 * status. Each public state method sets the status and then calls refreshState, which posts
 * updateVisibility to a handler from DensityUtils, so the visible child changes only when that
 * runnable runs. The content view is built lazily through PagerCallback the first time the status
 * reaches succeed. showLoading, and taps on the error view, call onRetry so the owner can fetch
 * again. The create methods are protected, so subclasses can supply different children.
 */
package cn.alnora.basicres.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.alnora.basicres.utils.DensityUtils;

/**
 * description:网络请求的状态管理视图
 */
public class LoadingPager extends FrameLayout {

    /**
     * The Status enum reuses values 3 to 5; INIT and LOADING are reached only through the methods
     * of this class.
     */
    public static final int STATE_INIT = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_EMPTY = 4;
    public static final int STATE_SUCCEED = 5;

    private int status;
    private PagerCallback callback;

    private LoadingView loadingView;
    private LoadingFailView errorView;
    private EmptyView emptyView;
    private View contentView;
    private Context context;

    public LoadingPager(Context context, PagerCallback pagerCallback) {
        super(context);
        this.context = context;
        callback = pagerCallback;
        initViews();
    }

    public LoadingPager(Context context, PagerCallback pagerCallback, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        callback = pagerCallback;
        initViews();
    }

    public LoadingPager(Context context, PagerCallback pagerCallback, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        callback = pagerCallback;
        initViews();
    }

    private void initViews() {
        // INIT shows the loading view exactly as LOADING does.
        status = LoadingPager.STATE_INIT;
        errorView = createErrorView();
        if (errorView != null) {
            // Children are added error, empty, then loading, and later children draw on top in a
            // FrameLayout.
            addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        emptyView = createEmptyView();
        if (emptyView != null) {
            addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        loadingView = createLoadingView();
        if (loadingView != null) {
            addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        updateVisibility();
    }

    private void notifyRetry() {
        if (callback != null) {
            callback.onRetry();
        }
    }

    private void updateVisibility() {
        if (loadingView != null) {
            // Inactive children become INVISIBLE and keep their layout. The loading view then also
            // gets hide or show, which leaves it GONE when inactive.
            loadingView.setVisibility(status == LoadingPager.STATE_INIT ||
                    status == LoadingPager.STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
            if (status == LoadingPager.STATE_INIT ||
                    status == LoadingPager.STATE_LOADING) {
                loadingView.show();
            } else {
                loadingView.hide();

            }
        }

        if (errorView != null) {
            errorView.setVisibility(status == LoadingPager.STATE_ERROR ? View.VISIBLE : View.INVISIBLE);
        }

        if (emptyView != null) {
            emptyView.setVisibility(status == LoadingPager.STATE_EMPTY ? View.VISIBLE : View.INVISIBLE);
        }

        // The content view is created once per succeed cycle; without a callback nothing is added
        // and no content appears.
        if (status == LoadingPager.STATE_SUCCEED && contentView == null) {
            if (callback != null) {
                contentView = callback.createContentView();
                addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }

        if (contentView != null) {
            contentView.setVisibility(status == LoadingPager.STATE_SUCCEED ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void refreshState() {
        // Because the update is posted rather than run at once, several state calls in a row end
        // up showing whatever status holds when the runnable runs.
        DensityUtils.getInstance(getContext()).getHandler().post(new Runnable() {
            @Override
            public void run() {
                updateVisibility();
            }
        });
    }

    protected EmptyView createEmptyView() {
        return new EmptyView(getContext(), null);
    }

    protected LoadingFailView createErrorView() {
        LoadingFailView failView = new LoadingFailView(getContext());
        // A tap on the error view goes through showLoading, so it both shows the spinner and calls
        // onRetry.
        failView.setReloadOperate(() -> {
            showLoading();
        });
        return failView;
    }

    protected LoadingView createLoadingView() {
        return new LoadingView(getContext());
    }

    /**
     * 将失败或空状态重置为加载中，并刷新显示
     */
    public void resetToRetry() {
        // Example: ERROR becomes INIT and then LOADING in the same call, while SUCCEED is left as
        // it is. Unlike showLoading, this method does not call onRetry.
        if (status == LoadingPager.STATE_ERROR || status == LoadingPager.STATE_EMPTY) {
            status = LoadingPager.STATE_INIT;
        }

        if (status == LoadingPager.STATE_INIT) {
            status = LoadingPager.STATE_LOADING;
        }

        refreshState();
    }

    public int getStatus() {
        return status;
    }

    public Status getStatusType() {
        return null;
    }

    public void setStatus(Status status) {
        this.status = status.getValue();
        // Entering SUCCEED discards any existing content view, so updateVisibility asks the
        // callback for a fresh one.
        if (this.status == LoadingPager.STATE_SUCCEED && contentView != null) {
            removeView(contentView);
            contentView = null;
        }
        refreshState();
    }

    /**
     * 显示加载内容为空界面
     */
    public void showEmptyTip(int resId) {
        status = LoadingPager.STATE_EMPTY;
        emptyView.setTipRes(resId);
        refreshState();
    }

    /**
     * 显示加载内容为空界面
     */
    public void showEmptyMessage(String resId) {
        showEmptyMessageAndImage(resId, -1);
    }

    /**
     * 显示加载内容为空界面
     */
    public void showEmptyMessageAndImage(String message, int imageRes) {
        // An empty message keeps the current tip, and an imageRes of -1 keeps the current image.
        status = LoadingPager.STATE_EMPTY;

        if (!TextUtils.isEmpty(message)){
            emptyView.setTip(message);
        }

        if (imageRes != -1){
            emptyView.setImg(imageRes);
        }

        refreshState();
    }

    /**
     * 显示加载内容为空界面
     */
    public void showEmptyView(View view) {
        status = LoadingPager.STATE_EMPTY;
        emptyView.setView(view);
        refreshState();
    }

    /**
     * 显示加载内容为空界面
     */
    public void showEmptyTipAndImage(int tip, int imageRes) {
        String str = getContext().getString(tip);
        showEmptyMessageAndImage(str, imageRes);
    }

    /**
     * 在需要触发网络请求数据的时候，显示加载动画，开始重试加载内容
     */
    public void showLoading() {
        status = LoadingPager.STATE_LOADING;
        // onRetry runs before the visibility update is posted, so the callback starts while the
        // previous child is still showing.
        notifyRetry();
        refreshState();
    }

    /**
     * 重新加载，同 {@link #showLoading()}
     */
    public void reload() {
        showLoading();
    }

    /**
     * 刷新整页，同 {@link #showLoading()}
     */
    public void refresh() {
        showLoading();
    }


    public interface PagerCallback {
        View createContentView();

        void onRetry();
    }

    /**
     * Only the end states can be set from outside; loading goes through showLoading instead.
     */
    public enum Status {
        ERROR(LoadingPager.STATE_ERROR),
        EMPTY(LoadingPager.STATE_EMPTY),
        SUCCEED(5);

        int value;

        Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
