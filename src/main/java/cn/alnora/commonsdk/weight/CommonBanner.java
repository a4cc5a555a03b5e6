/*
 * Auto-turning banner built from a horizontal RecyclerView whose adapter is wrapped in
 * LoopAdapter, plus a row of indicator dots laid over its bottom edge. Every three seconds
 * turnTask scrolls one page on; when scrolling goes idle, onPageSettled jumps off the copy pages
 * at either end, records the page in current, recolours the dots and queues the next turn. Touch,
 * window visibility and detaching cancel or requeue the same pending task, so at most one turn is
 * waiting at a time. setAdapter has to be called before anything turns or shows dots.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.utils.UiUtils;

/**
 * 自动轮播的横幅。页面由 setAdapter 传入的适配器提供；多于一页时首尾各多一页用来循环，
 * 所以适配器收到的点击位置 0 是最后一页，count + 1 是第一页。底部圆点标出当前页。
 */
public class CommonBanner extends FrameLayout {
    /**
     * Delay in milliseconds between one settled page and the next automatic turn.
     */
    private static final long TURN_INTERVAL = 3000;

    private final RecyclerView pager;
    private final LinearLayoutManager layoutManager;
    private final LinearLayout indicator;
    private LoopAdapter loopAdapter;
    private float indicatorSpacing = 6;
    /**
     * Position in LoopAdapter, not in the caller's adapter. While looping it is kept between 1 and
     * the real count, because onPageSettled moves off both copy pages.
     */
    private int current;
    /**
     * A single posted turn; it scrolls one page on and is not reposted here. The next turn is
     * queued by onPageSettled once the scroll goes idle.
     */
    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (loopAdapter != null && loopAdapter.isLooping()) {
                // Never runs past the end: current is at most the real count, and count + 1 is the
                // copy of the first page.
                pager.smoothScrollToPosition(current + 1);
            }
        }
    };

    public CommonBanner(Context context) {
        this(context, null);
    }

    public CommonBanner(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonBanner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        // Snapping makes every scroll end on a whole page, so the idle callback below always sees
        // one fully visible item.
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only the settled state counts; turns during dragging or settling are ignored.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onPageSettled();
                }
            }
        });
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams indicatorParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Lifts the dots 8dp above the banner's bottom edge.
        indicatorParams.bottomMargin = UiUtils.dpToPx(8);
        addView(indicator, indicatorParams);
    }

    /**
     * The wrapped adapter is kept inside LoopAdapter, and changes to it are forwarded from the
     * observer below.
     */
    @SuppressWarnings("rawtypes")
    public void setAdapter(RecyclerView.Adapter adapter) {
        loopAdapter = new LoopAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Positions in LoopAdapter are shifted by one and the count gains two, so a full
                // refresh is sent instead of mapping ranges. reset then returns to the first page
                // and rebuilds the dots for the new count.
                loopAdapter.notifyDataSetChanged();
                reset();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // The page count is unchanged, so pages are only rebound and the banner stays on
                // its page.
                loopAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Inserts, removes and moves change the count or the order, so they take the full
                // reset path.
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }
        });
        // reset needs loopAdapter set and attached, so it comes after both.
        pager.setAdapter(loopAdapter);
        reset();
    }

    /**
     * 圆点间距，dp
     */
    public void setIndicatorSpacing(float spacing) {
        this.indicatorSpacing = spacing;
        // Dots are rebuilt because the margin is fixed on each dot when it is created.
        buildIndicator();
    }

    /**
     * 暂停自动轮播，再次显示或手指离开后继续
     */
    public void pause() {
        // Removes only the waiting turn; a scroll already under way still ends in onPageSettled,
        // which queues the next one.
        removeCallbacks(turnTask);
    }

    /**
     * 停止自动轮播并回到第一页
     */
    public void stop() {
        pause();
        if (loopAdapter != null) {
            // Jumps without animation. Turning stays stopped until a touch ends, the window is
            // shown again or a page settles.
            current = loopAdapter.firstPage();
            layoutManager.scrollToPosition(current);
            updateIndicator();
        }
    }

    private void start() {
        // Clearing first keeps a second call from leaving two turns queued.
        removeCallbacks(turnTask);
        if (loopAdapter != null && loopAdapter.isLooping()) {
            postDelayed(turnTask, TURN_INTERVAL);
        }
    }

    /**
     * Needs loopAdapter set; it is only called from setAdapter and the data observer, after
     * loopAdapter is assigned.
     */
    private void reset() {
        current = loopAdapter.firstPage();
        layoutManager.scrollToPosition(current);
        buildIndicator();
        start();
    }

    /**
     * A page at a loop end is swapped for the same real page, so turning can go on forever.
     */
    private void onPageSettled() {
        // After a snap exactly one page fills the banner; NO_POSITION can come back while a layout
        // is still pending.
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION || loopAdapter == null) {
            return;
        }
        if (loopAdapter.isLooping()) {
            // With 3 real pages the items are 0..4: item 0 is the copy of page 3, so the banner
            // jumps to item 3; item 4 is the copy of page 1, so it jumps to item 1.
            if (position == 0) {
                position = loopAdapter.getRealCount();
                layoutManager.scrollToPosition(position);
            } else if (position == loopAdapter.getItemCount() - 1) {
                position = 1;
                layoutManager.scrollToPosition(position);
            }
        }
        // current is updated before the dots are recoloured, because updateIndicator reads it.
        current = position;
        updateIndicator();
        // A drag that ends on a page also requeues the turn here, so dragging does not stop the
        // banner for good.
        start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // No turning while a finger is on the banner.
        int action = ev.getActionMasked();
        // pause on down and start on up or cancel; the event still goes to the children
        // afterwards, so page clicks and dragging work as usual.
        if (action == MotionEvent.ACTION_DOWN) {
            pause();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            start();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Turning runs only while the window is visible; another visibility change cancels the
        // pending turn.
        if (visibility == VISIBLE) {
            start();
        } else {
            pause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending turn would otherwise keep the view referenced by the message queue after it
        // leaves the window.
        pause();
        super.onDetachedFromWindow();
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        // Dots are counted from the real pages, not the looped items; with no adapter the row
        // stays empty.
        int count = loopAdapter == null ? 0 : loopAdapter.getRealCount();
        // A single page needs no dots.
        if (count < 2) {
            return;
        }
        int size = UiUtils.dpToPx(6);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            if (i > 0) {
                // Converts indicatorSpacing from dp to px and rounds: 6dp at density 3 gives 18.5,
                // which truncates to 18px. The first dot has no left margin.
                params.leftMargin = (int) (indicatorSpacing * getResources().getDisplayMetrics().density + 0.5f);
            }
            indicator.addView(dot, params);
        }
        updateIndicator();
    }

    private void updateIndicator() {
        // Maps the looped position to a real page, so the copy pages light the same dot as the
        // pages they copy.
        int selected = loopAdapter == null ? 0 : loopAdapter.getRealPosition(current);
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The current dot is solid white; the others are white at half alpha.
            dot.setColor(i == selected ? Color.WHITE : 0x80FFFFFF);
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    /**
     * Shows the wrapped adapter's pages with a copy of the last page in front and of the first page
     * behind, when there is more than one page.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static class LoopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // Every call is passed to this adapter with positions mapped back; it creates and binds
        // all the holders.
        private final RecyclerView.Adapter adapter;

        LoopAdapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
        }

        int getRealCount() {
            return adapter.getItemCount();
        }

        // One page or none is shown as it is, with no copies and no turning.
        boolean isLooping() {
            return getRealCount() > 1;
        }

        // While looping, item 0 is the copy of the last page, so the first real page is item 1.
        int firstPage() {
            return isLooping() ? 1 : 0;
        }

        // With 3 real pages: 0 -> 2, 1 -> 0, 2 -> 1, 3 -> 2, 4 -> 0. Without looping the position
        // passes through unchanged.
        int getRealPosition(int position) {
            int count = getRealCount();
            if (!isLooping()) {
                return position;
            }
            if (position == 0) {
                return count - 1;
            }
            return position == count + 1 ? 0 : position - 1;
        }

        @Override
        public int getItemCount() {
            // Two extra items while looping: one copy in front and one behind.
            return isLooping() ? getRealCount() + 2 : getRealCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Copies take the view type of the page they copy, so holders are reused across both
            // copies and the originals.
            return adapter.getItemViewType(getRealPosition(position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View types are already real ones, so creation needs no mapping.
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            adapter.onBindViewHolder(holder, getRealPosition(position));
        }
    }
}
