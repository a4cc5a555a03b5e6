/*
 * Shows one homework's detail as three tabbed pages, each an AssignmentTestDetailFragment built
 * from the exercise passed in the intent. The view model's state LiveData supplies counts that are
 * written into the tab titles. The right title action opens either the peer evaluation detail
 * screen or a web report through the router. checkInitBundle must succeed first, because it loads
 * the exercise that the fragments and the click handler both use.
 */
package cn.alnora.test.teacher.mvvm.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import cn.alnora.basicres.ui.BaseFragment;
import cn.alnora.basicres.ui.BaseViewPager2Activity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.test.teacher.R;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;
import cn.alnora.test.teacher.mvvm.view.fragment.AssignmentTestDetailFragment;
import cn.alnora.test.teacher.mvvm.viewmodel.AssignmentTestDetailCommViewModel;

import com.google.android.material.tabs.TabLayout;
import com.xiaojinzi.component.impl.Router;

public class AssignmentTestDetailActivity extends BaseViewPager2Activity<AssignmentTestDetailCommViewModel> {
    private final static String TAG = AssignmentTestDetailActivity.class.getSimpleName();

    /**
     * Each title string must contain the literal "(0)", which the observer swaps for the live
     * count. A translation without that text would never show counts.
     */
    private String[] tabTitles = {
            UiUtils.getStringById(R.string.tst_assignment_test_detail_title_not_mark),
            UiUtils.getStringById(R.string.tst_assignment_test_detail_title_mark),
            UiUtils.getStringById(R.string.tst_assignment_test_detail_title_not_submitted)
    };

    private AssignmentTestInfo.Exercises exercise;

    /**
     * Starts false, so the first result is applied whatever its type.
     */
    private boolean hasLoaded;

    @Override
    protected String[] getTabTitles() {
        return tabTitles;
    }

    @Override
    protected boolean checkInitBundle(Bundle savedInstanceState) {
        exercise = (AssignmentTestInfo.Exercises) getIntent().getSerializableExtra("extra_data_1");
        // Returning false here skips the title setup, the observer and the base class check, so no
        // tab counts are wired without an exercise.
        if (exercise == null) {
            return false;
        }
        setCenterTitle(exercise.title);
        setRightOneTitle(getString(R.string.tst_assignment_test_detail_title));
        setTitleBarLineVisible(false);
        viewModel.getStateLiveData().observe(this, dataResult -> {
            // once loaded, later status-1 results no longer change the tab counts
            if (dataResult.type == 1 && hasLoaded) {
                return;
            }
            hasLoaded = true;
            // The data is cast to an int array and read at indexes 0 to 2, so every result must
            // carry at least three counts in tab order. For example, {4, 10, 2} turns the first
            // title's "(0)" into "(4)".
            int[] pages = (int[]) dataResult.data;
            // Titles are rebuilt from the untouched originals on every result, so the "(0)"
            // placeholder is always there to replace.
            String[] titles = new String[tabTitles.length];
            titles[0] = tabTitles[0].replace("(0)", "(" + pages[0] + ")");
            titles[1] = tabTitles[1].replace("(0)", "(" + pages[1] + ")");
            titles[2] = tabTitles[2].replace("(0)", "(" + pages[2] + ")");
            setTabTitles(titles);
        });

        return super.checkInitBundle(savedInstanceState);
    }

    @Override
    protected void onRightOneClick(View view) {
        // A type-1 exercise with peer evaluation gets the native evaluation screen. Every other
        // case opens the report page on the cors host's study_task route.
        if (exercise.peerEvaluationFlag == 1 && exercise.type == 1) {
            Intent intent = new Intent(this, AssignmentTestEvaluationDetailActivity.class);
            intent.putExtra("extra_data_1", exercise);
            startActivity(intent);
        } else {
            // For type 2 and homeworkId 55 this yields
            // /uex/_exerciseType_2/_for_default/_teacherDelegate_/preview.html#/55/courseware/u0/teacher_report/p_report?sequence=sta.
            String url = "/uex/_exerciseType_".concat(String.valueOf(exercise.type))
                    .concat("/_for_").concat("default")
                    .concat("/_teacherDelegate_/preview.html#/")
                    .concat(String.valueOf(exercise.homeworkId))
                    .concat("/courseware/u0/teacher_report/p_report?sequence=sta");
            Router.with(this)
                    .host("cors")
                    .path("study_task")
                    .putInt("extra_data_1", 9)
                    .putString("extra_data_2", url)
                    .putLong("extra_data_4", exercise.classId)
                    .forward();
        }
    }

    @Override
    protected BaseFragment createPageFragment(int position) {
        // The position selects the tab page, and every page receives the same exercise object.
        return AssignmentTestDetailFragment.newInstance(position, exercise);
    }

    @Override
    protected AssignmentTestDetailCommViewModel createViewModel() {
        // Scoped to this activity, so any fragment that requests the same class from the
        // activity's ViewModelProvider gets this same instance.
        return new ViewModelProvider(this).get(AssignmentTestDetailCommViewModel.class);
    }

    @Override
    protected void onTabLayoutBound(FrameLayout container, ViewPager2 viewPager, TabLayout tabLayout) {
        // Fixed mode is set before the base class binds the tabs, so the three tabs share the
        // bar's width instead of scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        super.onTabLayoutBound(container, viewPager, tabLayout);
    }
}
