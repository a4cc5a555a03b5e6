/*
 * Builds a tab strip whose tabs each carry a custom title view with a bottom underline, shown only
 * on the selected tab. Selecting a tab moves the bound ViewPager to the same position. setTabTitle
 * creates the tabs from an array of titles, and updateTabTitles rewrites their text in place.
 * setupWithViewPager stores the pager that the selection listener drives, so it must be called
 * before the user selects a tab.
 */
package cn.alnora.commonsdk.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import cn.alnora.commonsdk.R;

import com.google.android.material.tabs.TabLayout;

public class CommonCustomTabLayout extends TabLayout {
    private ViewPager viewPager;

    public CommonCustomTabLayout(Context context) {
        super(context);
    }

    public CommonCustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonCustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 更新当前的tab的title
     */
    public void updateTabTitles(String[] tabTitleArray) {
        // Loops over the existing tabs rather than the array, so the array needs at least
        // getTabCount() entries. Each tab must have been built by setTabTitle so that its custom
        // view holds tv_title.
        for (int i = 0; i < getTabCount(); i++) {
            ((TextView) getTabAt(i).getCustomView().findViewById(R.id.tv_title))
                    .setText(tabTitleArray[i]);
        }
    }

    /**
     * 添加tab
     */
    public void setTabTitle(String[] tabTitleArray) {
        removeAllTabs();
        for (int i = 0; i < tabTitleArray.length; i++) {
            TabLayout.Tab tab = this.newTab();
            tab.setCustomView(R.layout.comm_custom_tab_title);
            TextView title = tab.getCustomView().findViewById(R.id.tv_title);
            title.setText(tabTitleArray[i]);
            // Only the first tab starts with its underline visible, since it is the tab that
            // starts out selected. The listener below moves the underline on later selections.
            tab.getCustomView()
                    .findViewById(R.id.line_bottom)
                    .setVisibility(i == 0 ? VISIBLE : INVISIBLE);
            this.addTab(tab);
        }
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                tab.getCustomView().findViewById(R.id.line_bottom).setVisibility(VISIBLE);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(Tab tab) {
                tab.getCustomView().findViewById(R.id.line_bottom).setVisibility(INVISIBLE);
            }

            @Override
            public void onTabReselected(Tab tab) {

            }
        });
    }

    @Override
    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        // After the superclass has wired the pager, the pager is kept so that onTabSelected can
        // page it.
        super.setupWithViewPager(viewPager);
        bindViewPager(viewPager);
    }

    private void bindViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
