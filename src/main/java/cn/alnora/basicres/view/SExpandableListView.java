/*
 * Adds a footer inflated once and kept in a field, so setLoadingMoreEnabled can detach and
 * reattach that same view instead of inflating a new one.
 */
package cn.alnora.basicres.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import cn.alnora.basicres.R;

/**
 * 带"加载更多"底部的 ExpandableListView，底部是否显示由 {@link #setLoadingMoreEnabled} 控制。
 */
public class SExpandableListView extends ExpandableListView {
    private View footerView;

    public SExpandableListView(Context context) {
        this(context, null);
    }

    public SExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this list as parent but attachToRoot false, the footer gets the list's layout
        // params without being attached; addFooterView below does the attaching.
        footerView = LayoutInflater.from(context).inflate(R.layout.base_refresh_footer, this, false);
        addFooterView(footerView, null, false);
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        if (!enabled) {
            removeFooterView(footerView);
        } else if (getFooterViewsCount() == 0) {
            addFooterView(footerView, null, false);
        }
    }
}
