/*
 * Abstract drop-down list of text rows shown under an anchor view. Subclasses give each row's text
 * and get selection and visibility callbacks. setupPopup builds the adapter, measures the widest
 * row to get contentWidth, inflates the RecyclerView and installs a dismiss listener. That
 * listener blocks showing again for 200ms. showAt marks the selected row bold and centres the
 * popup horizontally under the anchor.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.R;

import java.util.List;

/**
 * 显示文本列表的Popup
 */
public abstract class TextListPopupWindow<T> extends PopupWindow {
    private RecyclerView recyclerView;
    private Context context;
    private List<T> items;
    private View anchor;
    private CommonAdapter adapter;
    private int selectedIndex;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays false for 200ms after each dismiss, and during that time showAt returns without
     * showing.
     */
    private boolean canShow = true;
    private int yOffsetDp;
    private int contentWidth;
    /**
     * Row text size in dip. The width measurement in setupPopup always uses 14dip instead of this
     * value.
     */
    private int textSize = 14;

    public TextListPopupWindow(View anchor, List<T> items) {
        super(anchor.getContext());
        this.items = items;
        this.anchor = anchor;
        this.context = anchor.getContext();
        // setupPopup calls getItemText from this constructor, before subclass field initializers
        // run, so getItemText must not depend on subclass instance fields.
        setupPopup();
    }

    public TextListPopupWindow(View anchor, List<T> items, int yOffsetDp) {
        super(anchor.getContext());
        this.items = items;
        this.anchor = anchor;
        this.context = anchor.getContext();
        this.yOffsetDp = yOffsetDp;
        setupPopup();
    }

    public TextListPopupWindow(View anchor, List<T> items, int yOffsetDp, int textSize) {
        super(anchor.getContext());
        this.items = items;
        this.anchor = anchor;
        this.context = anchor.getContext();
        this.yOffsetDp = yOffsetDp;
        this.textSize = textSize;
        setupPopup();
    }

    /**
     * 移除延迟恢复 canShow=true 的回调
     */
    public void clearPendingCallbacks() {
        // Removes every callback on this handler, including a pending reset of canShow.
        handler.removeCallbacksAndMessages(null);
    }

    public void show() {
        showAt(0);
    }

    public void show(int position) {
        showAt(position);
    }

    /**
     * 关闭弹窗并移除延迟回调
     */
    public void release() {
        // If the popup was showing, dismiss posts the canShow reset and the next line removes it,
        // so canShow stays false and later showAt calls return early.
        dismiss();
        clearPendingCallbacks();
    }

    void setupPopup() {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        adapter = new CommonAdapter(context, R.layout.comm_item_text_list_pop_window, items) {
            @Override
            protected void convert(ViewHolder holder, Object item, int position) {
                TextView tv = (TextView) holder.getView(R.id.tv);
                tv.setText(getItemText(items, position));
                // Only the row whose position equals selectedIndex is bold.
                tv.setTypeface(Typeface.defaultFromStyle(position == selectedIndex ? Typeface.BOLD : Typeface.NORMAL));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The subclass callback runs before the popup closes.
                onItemSelected(getItemText(items, position), position);
                dismiss();
            }
        });

        TextView fakeTextView = new TextView(context);
        fakeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        float maxText = 0;
        for (int i = 0; i < items.size(); i++) {
            maxText = Math.max(maxText, fakeTextView.getPaint().measureText(getItemText(items, i)));
        }
        // Widest row plus 46dp. For example, 120px of text with dpToPx(46) returning 138 gives
        // 258.
        contentWidth = (int) (maxText + UiUtils.dpToPx(46));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                canShow = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canShow = true;
                    }
                }, 200);
                // Every dismiss, including one from release, reports visibility false.
                onVisibilityChanged(false);
            }
        });

        View contentView = LayoutInflater.from(context).inflate(R.layout.comm_text_list_pop_window, null);
        recyclerView = contentView.findViewById(R.id.recycler_list_pop_window);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        setContentView(contentView);
    }

    public abstract void onVisibilityChanged(boolean isVisible);

    public abstract void onItemSelected(String text, int position);

    public abstract String getItemText(List<T> items, int position);

    public void showAt(int position) {
        // Centres the popup on the anchor: anchor width 300 and contentWidth 258 give 150-129=21.
        // The anchor must already be laid out, or getWidth() returns 0.
        showAt(position, anchor.getWidth() / 2 - contentWidth / 2, UiUtils.dpToPx(yOffsetDp));
    }

    public void showAt(int position, int xoff, int yoff){
        showAt( position, xoff, yoff, Gravity.BOTTOM);
    }

    public void showAt(int position, int xoff, int yoff, int gravity) {
        if (!canShow) {
            return;
        }
        selectedIndex = position;
        // Refreshes the rows so the bold row follows the new position.
        adapter.notifyDataSetChanged();
        onVisibilityChanged(true);
        PopupWindowCompat.showAsDropDown(this, anchor, xoff, yoff, gravity);
    }

    public void setItems(List<T> items) {
        // Rebuilds the adapter, width, dismiss listener and content view for the new list; the
        // popup should not be showing when this runs.
        this.items = items;
        setupPopup();
    }
}
