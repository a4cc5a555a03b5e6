/* Stand-in for IndexableRecyclerView (served by no registry here): only what the app calls, written from its calls. */
package me.yokeyword.indexview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list of an IndexableAdapter's groups with a bar of the group letters at the right edge:
 * tapping a letter scrolls to its group (and, with the centre overlay on, shows the letter big in
 * the middle for a moment). With sticky titles on (the default), the title of the group at the
 * top stays pinned above the list.
 */
public class IndexableLayout extends FrameLayout {
    private final RecyclerView recycler;
    private final LinearLayoutManager layoutManager;
    private final LinearLayout indexBar;
    private final TextView overlay;
    private final Runnable hideOverlay;
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };
    private IndexableAdapter<?> adapter;
    private int compareMode;
    private boolean overlayEnabled;
    private boolean stickyEnabled = true;
    private RecyclerView.ViewHolder sticky;
    private String stickyLetter;

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layoutManager = new LinearLayoutManager(context);
        recycler = new RecyclerView(context);
        recycler.setLayoutManager(layoutManager);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                updateSticky();
            }
        });
        addView(recycler, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indexBar = new LinearLayout(context);
        indexBar.setOrientation(LinearLayout.VERTICAL);
        indexBar.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(indexBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));

        overlay = new TextView(context);
        overlay.setGravity(Gravity.CENTER);
        overlay.setTextColor(Color.WHITE);
        overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x99000000);
        background.setCornerRadius(dp(8));
        overlay.setBackground(background);
        overlay.setVisibility(GONE);
        addView(overlay, new LayoutParams(dp(72), dp(72), Gravity.CENTER));
        hideOverlay = () -> overlay.setVisibility(GONE);
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        if (sticky != null) {
            removeView(sticky.itemView);
            sticky = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.compareMode = compareMode;
            adapter.registerAdapterDataObserver(observer);
        }
        recycler.setAdapter(adapter);
        refresh();
    }

    /** 0 sorts each group by pinyin; any other mode keeps the given order inside a group. */
    public void setCompareMode(int mode) {
        compareMode = mode;
        if (adapter != null) {
            adapter.compareMode = mode;
        }
    }

    public void setIndexBarVisibility(boolean visible) {
        indexBar.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows the tapped index letter big in the centre. */
    public void setOverlayStyle_Center() {
        overlayEnabled = true;
    }

    public void setStickyEnable(boolean enable) {
        stickyEnabled = enable;
        updateSticky();
    }

    private void refresh() {
        indexBar.removeAllViews();
        List<String> letters = adapter == null ? java.util.Collections.<String>emptyList() : adapter.letters();
        for (String letter : letters) {
            TextView item = new TextView(getContext());
            item.setText(letter);
            item.setTag(letter);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            item.setTextColor(0xFF666666);
            item.setPadding(dp(6), dp(2), dp(6), dp(2));
            // Each letter here reacts only to a click, unlike IndexableRecyclerView, whose index
            // bar also follows a finger dragged along it.
            item.setOnClickListener(v -> jumpTo(letter));
            indexBar.addView(item);
        }
        updateSticky();
    }

    private void jumpTo(String letter) {
        int position = adapter == null ? -1 : adapter.titlePosition(letter);
        if (position < 0) {
            return;
        }
        layoutManager.scrollToPositionWithOffset(position, 0);
        if (overlayEnabled) {
            overlay.setText(letter);
            overlay.setVisibility(VISIBLE);
            removeCallbacks(hideOverlay);
            postDelayed(hideOverlay, 600);
        }
    }

    private void updateSticky() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (!stickyEnabled || count == 0) {
            if (sticky != null) {
                sticky.itemView.setVisibility(GONE);
            }
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || first >= count) {
            first = 0;
        }
        String letter = adapter.letterAt(first);
        if (sticky == null) {
            sticky = adapter.onCreateTitleViewHolder(this);
            addView(sticky.itemView, 1);
            stickyLetter = null;
        }
        if (!letter.equals(stickyLetter)) {
            adapter.onBindTitleViewHolder(sticky, letter);
            stickyLetter = letter;
        }
        sticky.itemView.setVisibility(VISIBLE);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
