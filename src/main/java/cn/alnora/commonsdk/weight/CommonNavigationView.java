/*
 * Bottom bar that lays out tab views of equal width in a horizontal row. Each addItem call builds
 * a vertical icon and label box, stores its views in a Tab, and connects the box's click to
 * selectTab with the tab's index. selectTab swaps icons and label colours across all tabs, records
 * the selection and can notify the listener. A centre box added by addCenterView takes a slot in
 * the row but gets no Tab and no index.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航栏：每个 tab 由图标和文字组成，选中时换成选中图标和主题色文字。
 * addCenterView 添加的中间按钮不算 tab，tab 下标只按 addTab/addItem 的顺序计数。
 */
public class CommonNavigationView extends LinearLayout {
    private final List<Tab> tabs = new ArrayList<>();
    /**
     * Stays -1 until selectTab is first called with a valid index; adding tabs selects nothing.
     */
    private int curSelected = -1;
    private OnTabSelectedListener tabSelectedListener;
    private int normalTextColor;
    private int selectedTextColor;

    public CommonNavigationView(Context context) {
        this(context, null);
    }

    public CommonNavigationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonNavigationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Label colours are read once here; labels are given normalTextColor when they are added.
        normalTextColor = ContextCompat.getColor(context, R.color.comm_text_secondary);
        selectedTextColor = ContextCompat.getColor(context, R.color.base_colorPrimary);
    }

    /**
     * 添加一个默认样式的 tab
     */
    public void addTab(int iconRes, int selectedIconRes, String text) {
        // Default tab: 6dp top padding, 4dp bottom padding and 10sp text.
        addItem(iconRes, selectedIconRes, text, UiUtils.dpToPx(6), UiUtils.dpToPx(4), 10);
    }

    /**
     * 添加一个 tab
     *
     * @param paddingTop    tab 上边距，px
     * @param paddingBottom tab 下边距，px
     * @param textSize      文字大小，sp
     */
    public void addItem(int iconRes, int selectedIconRes, String text, int paddingTop, int paddingBottom, int textSize) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER);
        // The two padding values are used as raw pixels with no conversion.
        item.setPadding(0, paddingTop, 0, paddingBottom);

        ImageView iconView = new ImageView(getContext());
        iconView.setImageResource(iconRes);
        int iconSize = UiUtils.dpToPx(24);
        item.addView(iconView, new LayoutParams(iconSize, iconSize));

        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setTextColor(normalTextColor);
        textView.setGravity(Gravity.CENTER);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = UiUtils.dpToPx(2);
        item.addView(textView, textParams);

        Tab tab = new Tab(iconRes, selectedIconRes, iconView, textView);
        // The index is the tab's place in the tab list, not its child index in the row, so a
        // centre view added earlier does not shift it.
        final int index = tabs.size();
        tabs.add(tab);
        item.setOnClickListener(v -> selectTab(index, true));
        // Weight 1 on zero width gives every slot, tabs and centre boxes alike, an equal share of
        // the row.
        addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * 在已添加的 tab 后面放一个中间按钮，点击由调用方处理
     *
     * @param width        宽，dp
     * @param height       高，dp
     * @param bottomMargin 下边距，dp
     */
    public void addCenterView(ImageView view, int width, int height, int bottomMargin) {
        LinearLayout box = new LinearLayout(getContext());
        box.setGravity(Gravity.CENTER);
        // Unlike addItem, all sizes here are in dp and converted to px.
        LayoutParams params = new LayoutParams(UiUtils.dpToPx(width), UiUtils.dpToPx(height));
        params.bottomMargin = UiUtils.dpToPx(bottomMargin);
        box.addView(view, params);
        // Adds a view only; the tab list and index counting are not touched.
        addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * 选中指定 tab
     *
     * @param notify 是否回调 OnTabSelectedListener
     */
    public void selectTab(int index, boolean notify) {
        // An index out of range changes nothing and does not call the listener.
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        // Every tab is reset, so the one selected before is changed back without being tracked on
        // its own.
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            boolean selected = i == index;
            tab.iconView.setImageResource(selected ? tab.selectedIconRes : tab.iconRes);
            tab.textView.setTextColor(selected ? selectedTextColor : normalTextColor);
        }
        curSelected = index;
        // Selecting the tab that is already selected still calls the listener.
        if (notify && tabSelectedListener != null) {
            tabSelectedListener.onTabSelected(index);
        }
    }

    public int getCurSelected() {
        return curSelected;
    }

    public void setTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    private static class Tab {
        final int iconRes;
        final int selectedIconRes;
        final ImageView iconView;
        final TextView textView;

        Tab(int iconRes, int selectedIconRes, ImageView iconView, TextView textView) {
            this.iconRes = iconRes;
            this.selectedIconRes = selectedIconRes;
            this.iconView = iconView;
            this.textView = textView;
        }
    }
}
