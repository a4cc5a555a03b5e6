/*
 * Abstract popup menu that lists PopupItems in a RecyclerView dropped down under an anchor view.
 * Subclasses supply onItemSelected and may override onShowChanged. Every show goes through
 * showDropDown, which refreshes the adapter before display. A row click always dismisses, but only
 * enabled rows reach onItemSelected. After each dismissal a main-thread handler blocks new shows
 * for 200ms through canShow.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
 * 通用样式弹窗
 */
public abstract class SettingListPopupWindow extends PopupWindow {
    private Context context;
    private View anchor;
    private RecyclerView recyclerView;
    /**
     * Vertical offset in pixels used by showAtAnchor. It is 0 unless the three-argument
     * constructor sets it.
     */
    private int yOffset;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * While false, showDropDown returns without showing. It is cleared on dismiss and set again
     * 200ms later.
     */
    private boolean canShow = true;

    private CommonAdapter<PopupItem> adapter;
    private List<PopupItem> items;

    public SettingListPopupWindow(View anchor, List<PopupItem> items) {
        super(anchor.getContext());
        this.items = items;
        this.anchor = anchor;
        this.context = anchor.getContext();
        setupList();
    }

    public SettingListPopupWindow(View anchor, List<PopupItem> items, int yOffsetPixe) {
        super(anchor.getContext());
        this.items = items;
        this.anchor = anchor;
        this.context = anchor.getContext();
        this.yOffset = yOffsetPixe;
        setupList();
    }

    public void show() {
        showAtAnchor();
    }

    public void showAtAnchor() {
        // Centres a 130dp-wide popup under the anchor, with yOffset in pixels. Example: anchor
        // 300px at density 3 gives x = 150 - 195 = -45px.
        showPopup(anchor.getWidth() / 2 - UiUtils.dpToPx(130) / 2, yOffset);
    }

    /**
     * Removes every callback pending on this popup's handler. The only callback it ever posts is
     * the 200ms reset of canShow.
     */
    public void cancelDelayed() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds the adapter, click and dismiss listeners and the content view for the current items.
     * updateItems calls it again, which replaces all of these.
     */
    public void setupList() {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        adapter = new CommonAdapter<PopupItem>(context, R.layout.comm_item_setting_list_pop_window, items) {
            @Override
            protected void convert(ViewHolder holder, PopupItem item, int position) {
                TextView titleView = (TextView) holder.getView(R.id.tv);
                ImageView iconView = (ImageView) holder.getView(R.id.iv);

                titleView.setText(item.title);
                // Disabled rows are marked as activated, so the row layout's state list can style
                // them.
                titleView.setActivated(!item.enabled);
                Drawable drawable = recyclerView.getResources().getDrawable(item.iconRes);
                if (!item.enabled) {
                    // mutate() gives this row its own drawable state, so the tint does not carry
                    // over to other uses of the same icon resource. Disabled and enabled rows get
                    // different fixed tints.
                    Drawable mutate = drawable.mutate();
                    mutate.setTint(Color.parseColor("#ADADAD"));
                    drawable = mutate;
                } else {
                    Drawable mutate = drawable.mutate();
                    mutate.setTint(Color.parseColor("#555555"));
                    drawable = mutate;
                }
                iconView.setImageDrawable(drawable);
                // The bottom view is hidden only on the last row. With 3 items, positions 0 and 1
                // show it and position 2 hides it.
                holder.setVisible(R.id.v_bottom, position != items.size() - 1);
                holder.setVisible(R.id.rl_container, item.showDivider);
            }
        };

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                dismiss();
                // The popup closes even for a disabled row. Such a row simply never reaches
                // onItemSelected.
                if (!items.get(position).enabled) {
                    return;
                }
                onItemSelected(position);
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // A show attempt within 200ms of dismissal is ignored. onShowChanged(false) then
                // tells the subclass the popup is gone.
                canShow = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canShow = true;
                    }
                }, 200);
                onShowChanged(false);
            }
        });

        View popupView = LayoutInflater.from(context).inflate(R.layout.comm_setting_list_pop_window, null);
        recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_list_pop_window);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        setContentView(popupView);
    }

    public abstract void onItemSelected(int position);

    /**
     * 显示改变回调
     *
     * @param show 显示或消失
     */
    public void onShowChanged(boolean show) {
    }

    public void showDropDown(int xoff, int yoff, int gravity) {
        if (!canShow) {
            return;
        }

        // The rows are refreshed on every show, so changes to enabled or titles in the existing
        // PopupItem objects appear when the popup reopens.
        adapter.notifyDataSetChanged();
        onShowChanged(true);

        PopupWindowCompat.showAsDropDown(this, anchor, xoff, yoff, gravity);
    }

    /**
     * 显示方法，跟showDropDown()系列方法一个效果
     *
     * @param xOffset x坐标偏移
     * @param yOffset y坐标偏移
     */
    public void showPopup(int xOffset, int yOffset) {
        showDropDown(xOffset, yOffset, Gravity.BOTTOM);
    }

    /**
     * Swaps in the new list and rebuilds the popup's contents through setupList.
     */
    public void updateItems(List<PopupItem> items) {
        this.items = items;

        setupList();
    }

    public static class PopupItem {
        public String title;
        public int iconRes;
        public boolean enabled;
        public boolean showDivider;

        /**
         * Both shorter constructors default enabled and showDivider to true where not given.
         */
        public PopupItem(String title, int iconRes) {
            this(title, iconRes, true, true);
        }

        public PopupItem(String title, int iconRes, boolean enabled) {
            this(title, iconRes, enabled, true);
        }

        public PopupItem(String title, int iconRes, boolean enabled, boolean showDivider) {
            this.title = title;
            this.iconRes = iconRes;
            this.enabled = enabled;
            this.showDivider = showDivider;
        }
    }
}
