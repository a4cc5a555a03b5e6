/*
 * Shows the homework list as three ViewPager2 tabs, each page an AssignmentTestListFragment built
 * from its tab position, backed by an AssignmentTestListCommViewModel scoped to this activity. Tab
 * titles come from string resources and are rewritten with per-status counts whenever the view
 * model's status data delivers an accepted result.
 */
package cn.alnora.test.student.mvvm.view.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import cn.alnora.basicres.ui.BaseFragment;
import cn.alnora.basicres.ui.BaseViewPager2Activity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.test.student.R;
import cn.alnora.test.student.mvvm.view.fragment.AssignmentTestListFragment;
import cn.alnora.test.student.mvvm.viewmodel.AssignmentTestListCommViewModel;

import com.google.android.material.tabs.TabLayout;
import com.xiaojinzi.component.anno.RouterAnno;

/**
 * Description : 考试测试界面
 */
@RouterAnno(
         
        desc = "学生作业测试列表",
        path = "tss_list"
)
public class AssignmentTestListActivity extends BaseViewPager2Activity<AssignmentTestListCommViewModel> {

    private static final String TAG = AssignmentTestListActivity.class.getSimpleName();

    /**
     * Never modified: every update replaces "(0)" in these templates, so a later count update
     * still finds the placeholder. A title resource without "(0)" is shown unchanged.
     */
    private String[] tabTitles4 = {UiUtils.getStringById(R.string.tss_assignment_list_title_not_start), UiUtils.getStringById(R.string.tss_assignment_list_title_in_progress), UiUtils.getStringById(R.string.tss_assignment_list_title_done)};

    // 标记是否已加载过状态数据
    private boolean hasLoadedCounts = false;

    @Override
    protected String[] getTabTitles() {
        return tabTitles4;
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitle(getString(R.string.tss_assignment_list_title));

        setTitleBarLineVisible(false);

        // A result of type 1 is dropped once any result has been applied, while other types always
        // apply. The data must be an int array of at least three counts in tab order; for example,
        // {2, 5, 7} turns a first-tab title ending in "(0)" into one ending in "(2)".
        viewModel.getStatusData().observe(this, result -> {
            if (result.type == 1){
                if (hasLoadedCounts){
                    return;
                }
            }
            hasLoadedCounts = true;
            int[] statusCount = (int[]) result.data;
            String[] newUnits = new String[tabTitles4.length];
            newUnits[0] = tabTitles4[0].replace("(0)", "("+statusCount[0]+")");
            newUnits[1] = tabTitles4[1].replace("(0)", "("+statusCount[1]+")");
            newUnits[2] = tabTitles4[2].replace("(0)", "("+statusCount[2]+")");

            setTabTitles(newUnits);
        });

        return super.checkInitBundle(bundle);
    }

    @Override
    protected BaseFragment createPageFragment(int position) {
        return AssignmentTestListFragment.newInstance(position);
    }

    @Override
    protected AssignmentTestListCommViewModel createViewModel() {
        return new ViewModelProvider(this).get(AssignmentTestListCommViewModel.class);
    }

    @Override
    protected void onTabLayoutBound(FrameLayout llTab, ViewPager2 mViewPager, TabLayout mTabLayout) {
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        super.onTabLayoutBound(llTab, mViewPager, mTabLayout);
    }
}
