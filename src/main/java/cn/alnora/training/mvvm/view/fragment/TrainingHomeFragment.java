/*
 * Hosts the training home's paged tabs. getTabTitles decides how many pages exist from the user's
 * role, and createPageFragment builds each page by index. Teachers get a bank tab and a plan tab.
 * Other users get only the bank tab, with its selection indicator hidden. The host itself needs no
 * view model, so it supplies none.
 */
package cn.alnora.training.mvvm.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.ui.BaseFragment;
import cn.alnora.basicres.ui.BaseViewPager2Fragment;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.training.R;

import com.google.android.material.tabs.TabLayout;

/**
 * 练习首页
 */
public class TrainingHomeFragment extends BaseViewPager2Fragment<BaseViewModel> {
    private static final String TAG = TrainingHomeFragment.class.getSimpleName();

    /**
     * 创建一个Fragment实例
     *
     * @return 返回创建的返回Fragment实例
     */
    public static TrainingHomeFragment newInstance() {
        return new TrainingHomeFragment();
    }

    @Override
    protected String[] getTabTitles() {
        // Teachers get two tabs and everyone else gets only the bank tab. createPageFragment maps
        // index 0 to the bank page and any other index to the plan page.
        if (UserSession.isTeacher()) {
            return new String[]{UiUtils.getStringById(R.string.tra_training_bank),
                    UiUtils.getStringById(R.string.tra_training_plan)};
        }
        return new String[]{UiUtils.getStringById(R.string.tra_training_bank)};
    }

    @Override
    protected TabLayout createTabLayout(FrameLayout tabContainer) {

        // The first child of a ViewPager2 is its internal RecyclerView, and turning off its
        // overscroll removes the edge glow when paging.
        View view = getViewPager().getChildAt(0);
        if (view != null && view instanceof RecyclerView) {
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // 把整个头部填充为白色
        tabContainer.setBackgroundColor(UiUtils.getColor(R.color.base_white));
        // Inflated without attaching. The layout is returned to the caller to place.
        TabLayout tabLayout = (TabLayout) LayoutInflater.from(getContext()).inflate(R.layout.tra_tablayout_training_home, tabContainer, false);
        // Non-teachers have a single tab, so the indicator is removed both by clearing its
        // drawable and by making its colour transparent.
        if (!UserSession.isTeacher()) {
            // 去掉tabLayout的指示器
            tabLayout.setSelectedTabIndicator(null);
            tabLayout.setSelectedTabIndicatorColor(UiUtils.getColor(R.color.base_transparent));
        }
        setLineVisible(true);
        return tabLayout;
    }

    @Override
    protected void initView(Bundle savedInstanceState, View view) {
        super.initView(savedInstanceState, view);

        // The tab row replaces the title bar, so both the bar and its line are hidden.
        setTitleBarEnabled(false);
        setTitleBarLineVisible(false);
    }

    @Override
    protected BaseFragment createPageFragment(int position) {
        // The index is passed to the bank page, which shows its tag row only at position 0, so the
        // bank tab at index 0 gets it.
        return position == 0 ? TrainingBankFragment.newInstance(position)
                : TrainingPlanFragment.newInstance(position);
    }

    @Override
    protected BaseViewModel createViewModel() {
        // The host has no data of its own, so it creates no view model.
        return null;
    }
}
