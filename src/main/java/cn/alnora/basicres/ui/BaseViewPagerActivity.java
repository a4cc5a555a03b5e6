/*
 * Builds an activity screen with a tab strip, a divider line and a ViewPager, all from one
 * inflated layout. createContentView2 inflates the layout, bindViews stores its views in fields,
 * onBindTabs lets a subclass adjust them, and setupTabs asks the subclass for titles and one
 * fragment per title before attaching a TabPagerAdapter and linking the tabs to the pager. The
 * adapter reads the titles array and fragment map that setupTabs fills, so page count and labels
 * come from that one pass. Before the views are bound, the setters return quietly and the getters
 * give null.
 */
package cn.alnora.basicres.ui;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.alnora.basicres.R;
import cn.alnora.basicres.mvvm.BaseViewModel;

import com.google.android.material.tabs.TabLayout;

public abstract class BaseViewPagerActivity<VM extends BaseViewModel> extends BaseActivity<VM> {
    private static final String TAG = BaseViewPagerActivity.class.getSimpleName();

    private FrameLayout tabLayoutContainer;
    private TabLayout tabLayout;
    private View dividerLine;

    private ViewPager viewPager;

    private String[] titles;

    /**
     * Maps page position to its fragment; it stays null until setupTabs receives a non-empty title
     * array.
     */
    private SparseArray<BaseFragment> fragments;

    /**
     * 绑定视图
     */
    private void bindViews(View container) {
        // findViewById gives null for an id absent from the layout, which is why each setter below
        // checks its field first.
        tabLayoutContainer = container.findViewById(R.id.base_fl_tab_layout_container);
        tabLayout = container.findViewById(R.id.base_tab_layout);
        dividerLine = container.findViewById(R.id.base_view_line);
        viewPager = container.findViewById(R.id.base_view_pager);
    }

    public void setDividerColor(@ColorRes int color) {
        if (dividerLine == null) return;
        dividerLine.setBackgroundColor(ContextCompat.getColor(this, color));
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setDividerSize(int width, int height) {
        if (dividerLine == null) return;
        // A new params object replaces the old one, so any rules or margins the divider had are
        // dropped and only width and height remain.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        dividerLine.setLayoutParams(layoutParams);
    }

    public void setTabLayoutSize(int width, int height) {
        if (tabLayout == null) return;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        tabLayout.setLayoutParams(layoutParams);
    }

    public void setDividerVisible(boolean shown) {
        if (dividerLine == null) return;
        dividerLine.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View createContentView2() {
        // With a null parent, the layout_ attributes on the inflated root are ignored; sizing
        // comes from whoever adds the returned view.
        View container = LayoutInflater.from(this).inflate(R.layout.base_activity_view_pager, null);
        bindViews(container);
        // Order matters: the hook runs after the fields are bound but before the adapter is
        // attached, so its changes are in place when the tabs are created.
        onBindTabs(tabLayoutContainer, viewPager, tabLayout);
        setupTabs(tabLayout, viewPager);

        return container;
    }

    /**
     * will be called before set up
     */
    protected void onBindTabs(FrameLayout container, ViewPager viewPager, TabLayout tabLayout){}

    protected void setupTabs(TabLayout tabLayout, ViewPager viewPager){
        titles = provideTitles();

        // With no titles no adapter is set, leaving the pager empty and the tab strip without
        // tabs.
        if (titles == null || titles.length == 0) {
            return;
        }

        fragments = new SparseArray<>();

        for (int i = 0; i < titles.length; i += 1) {
            BaseFragment fragment = provideFragment(i);
            // A null fragment stops setup midway: entries stored so far stay in the map, but no
            // adapter is set, so no page is shown.
            if (fragment == null) {
                return;
            }
            fragments.put(i, fragment);
        }

        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    public void setTabTitle(String title, int index){
        // An index at or past the tab count is ignored, e.g. index 3 with three tabs.
        if(tabLayout == null || title == null || index >= tabLayout.getTabCount()) return;
        tabLayout.getTabAt(index).setText(title);
    }

    public void setTabTitles(String[] titles){
        // Only a full set is accepted: the array length must equal the tab count, so two titles
        // for three tabs change nothing.
        if(titles == null || tabLayout == null || titles.length != tabLayout.getTabCount()) return;
        for(int i=0;i<tabLayout.getTabCount();i++){
            tabLayout.getTabAt(i).setText(titles[i]);
        }
    }

    protected abstract String[] provideTitles();

    protected abstract BaseFragment provideFragment(int position);

    /**
     * Page count follows the fragment map, which holds one entry per title after a complete
     * setupTabs, so titles[position] stays in range.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupTabs, not a fresh one.
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
