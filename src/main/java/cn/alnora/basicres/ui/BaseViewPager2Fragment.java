/*
 * Fragment version of the tabbed pager: it inflates the same layout as the activity base and
 * builds pages the same way, with fragments created by the subclass. createContentView4 binds the
 * views, allows a custom TabLayout, calls onTabLayoutBound and runs setupTabs. setupTabs fills the
 * fragments array, sets an adapter that reads the array, and attaches a TabLayoutMediator that
 * labels tabs from the titles. Setters do nothing until the views are bound.
 */
package cn.alnora.basicres.ui;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.alnora.basicres.R;
import cn.alnora.basicres.mvvm.BaseViewModel;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public abstract class BaseViewPager2Fragment<VM extends BaseViewModel> extends BaseFragment<VM> {
    private static final String TAG14 = BaseViewPager2Fragment.class.getSimpleName();
    private FrameLayout tabLayoutContainer;
    private TabLayout tabLayout;
    private View lineView;
    private ViewPager2 viewPager;

    private TabLayoutMediator tabLayoutMediator;
    /**
     * Maps each page position to the latest fragment made for it. The adapter replaces an entry
     * whenever it creates that page.
     */
    private SparseArray<BaseFragment> fragments;
    private String[] tabTitles;

    /**
     * Called once per title in setupTabs, and again by the adapter each time it creates a page.
     */
    protected abstract BaseFragment createPageFragment(int position);

    protected abstract String[] getTabTitles();
    private void bindViews(View view) {
        tabLayoutContainer = view.findViewById(R.id.base_fl_tab_layout_container);
        tabLayout = view.findViewById(R.id.base_tab_layout);
        lineView = view.findViewById(R.id.base_view_line);
        viewPager = view.findViewById(R.id.base_view_pager2);
    }

    @Override
    protected View createContentView4() {
        // Inflated from getContext() with no parent, so layout params on the root element are not
        // applied until the view is added somewhere.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.base_activity_view_pager2, null);
        bindViews(contentView);

        // The swap happens before onTabLayoutBound and setupTabs so both receive the custom
        // TabLayout. removeAllViews clears the whole container.
        TabLayout newTabLayout = createTabLayout(tabLayoutContainer);
        if (newTabLayout != null) {
            tabLayoutContainer.removeAllViews();
            tabLayout = newTabLayout;
            tabLayoutContainer.addView(newTabLayout);
        }

        onTabLayoutBound(tabLayoutContainer, viewPager, tabLayout);
        setupTabs(tabLayout, viewPager);
        return contentView;
    }

    protected TabLayout createTabLayout(FrameLayout container) {
        return null;
    }

    protected void onTabLayoutBound(FrameLayout container, ViewPager2 viewPager, TabLayout tabLayout) {

    }

    /**
     * Null or empty titles leave the pager without an adapter. A null from createPageFragment
     * stops setup with no adapter or mediator attached.
     */
    protected void setupTabs(TabLayout tabLayout, ViewPager2 viewPager) {
        tabTitles = getTabTitles();
        if (tabTitles == null || tabTitles.length == 0) {
            return;
        }
        fragments = new SparseArray<>();
        for (int i = 0; i < tabTitles.length; i++) {
            BaseFragment fragment = createPageFragment(i);
            if (fragment == null) {
                return;
            }
            fragments.put(i, fragment);
        }
        viewPager.setAdapter(new FragmentPageAdapter(this));

        // autoRefresh is false, so tabs are not rebuilt on adapter data changes. Labels come from
        // tabTitles by position.
        tabLayoutMediator = new TabLayoutMediator(tabLayout,viewPager,false,new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setText(tabTitles[position]);
            }
        });
        tabLayoutMediator.attach();
    }

    /**
     * Creates a new instance for each page it shows, with the arguments of the one held for that
     * position, and holds it in its place. The item count equals the number of titles.
     */
    class FragmentPageAdapter extends FragmentStateAdapter{

        /**
         * Built from this fragment, so pages are managed by its child fragment manager and follow
         * its lifecycle.
         */
        public FragmentPageAdapter(@NonNull Fragment fragment) {
            super(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // For example, if page 2 was held with an arguments Bundle, the new instance is given
            // that Bundle and then replaces page 2 in the array.
            BaseFragment fragment = createPageFragment(position);
            BaseFragment held = fragments.get(position);
            if (held != null && held.getArguments() != null) {
                fragment.setArguments(held.getArguments());
            }
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getItemCount() {
            // After a complete setup this equals the number of titles.
            return fragments.size();
        }
    }

    public void setLineVisible(boolean isVisible) {
        if (lineView == null) {
            return;
        }
        lineView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setLineLayoutSize(int w, int h) {
        if (lineView == null) {
            return;
        }
        // New RelativeLayout params replace the line's current ones, so rules set in the layout
        // are not kept.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        lineView.setLayoutParams(layoutParams);
    }

    public void setTabLayoutSize(int w, int h) {
        if (tabLayout == null) {
            return;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        tabLayout.setLayoutParams(layoutParams);
    }

    public void setLineColor(@ColorRes int colorRes) {
        if (lineView == null) {
            return;
        }
        // The colour is resolved through the fragment's current context.
        lineView.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setViewPagerOrientation(int orientation) {
        if (viewPager == null) {
            return;
        }
        viewPager.setOrientation(orientation);
    }

    /**
     * Positions at or past the tab count, and null text, are ignored.
     */
    public void setTabText(String text, int position) {
        if (tabLayout == null || text == null || position >= tabLayout.getTabCount()) {
            return;
        }
        tabLayout.getTabAt(position).setText(text);
    }

    /**
     * The array length must equal the tab count. For example, four titles for three tabs changes
     * nothing.
     */
    public void setTabTitles(String[] titles) {
        if (tabLayout == null || titles == null || titles.length != tabLayout.getTabCount()) {
            return;
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }
    }


    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public ViewPager2 getViewPager() {
        return viewPager;
    }
}
