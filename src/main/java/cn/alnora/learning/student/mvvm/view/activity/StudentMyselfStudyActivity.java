/*
 * Shows a two-tab pager screen reached through the router path "myself_study". The base pager
 * activity pairs each title from getTabTitles with the fragment that createPageFragment returns
 * for the same position. Both methods must therefore stay in the same order: course first,
 * training second.
 */
package cn.alnora.learning.student.mvvm.view.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.mvvm.ViewModelContract;
import cn.alnora.basicres.ui.BaseFragment;
import cn.alnora.basicres.ui.BaseViewPager2Activity;
import cn.alnora.learning.student.R;
import cn.alnora.learning.student.mvvm.view.fragment.StudentMyCourseFragment;
import cn.alnora.learning.student.mvvm.view.fragment.StudentMyTrainFragment;

import com.google.android.material.tabs.TabLayout;
import com.xiaojinzi.component.anno.RouterAnno;

@RouterAnno(path = "myself_study")

public class StudentMyselfStudyActivity extends BaseViewPager2Activity {
    @Override
    protected ViewModelContract createViewModel() {
        // The screen keeps no view model of its own, and all content comes from the two page
        // fragments.
        return null;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        setCenterTitle(getString(R.string.comm_myself_study));
        setLineVisible(true);
        getRootContainer().setBackgroundColor(getResources().getColor(R.color.base_transparent));
        getTabLayout().setTabMode(TabLayout.MODE_FIXED);
        //去掉OverScroll的阴影效果
        View view = getViewPager().getChildAt(0);
        // ViewPager2 keeps its pages in an inner RecyclerView at child index 0. Turning off
        // over-scroll there removes the edge glow, and the instanceof check skips this step if
        // that child is something else.
        if(view != null && view instanceof RecyclerView) {
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    @Override
    protected String[] getTabTitles() {
        return new String[]{
                getString(R.string.comm_my_course),//我的课程
                getString(R.string.comm_my_train)//能力训练
        };
    }

    @Override
    protected BaseFragment createPageFragment(int position) {
        // Any position other than 0 gets a training fragment, so adding a third tab title without
        // a new branch here would show a second training page.
        if (position == 0)
            return new StudentMyCourseFragment();
        else
            return new StudentMyTrainFragment();
    }
}
