/*
 * Shows a teacher's assignments and tests as three status tabs in a ViewPager2. Each tab's page is
 * an AssignmentTestListFragment built from the intent's filter and source and the tab position.
 * The view model's stats results put counts into the tab titles, and its teacher results turn on a
 * right-hand filter button. That button opens an options picker over the teacher list with an
 * "all" entry added first. A pick writes the teacher id into every page fragment's arguments and
 * passes it to the view model's updateTimestamp.
 */
package cn.alnora.test.teacher.mvvm.view.activity;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import cn.alnora.basicres.ui.BaseFragment;
import cn.alnora.basicres.ui.BaseViewPager2Activity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.test.teacher.R;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestTeacherInfo;
import cn.alnora.test.teacher.mvvm.view.fragment.AssignmentTestListFragment;
import cn.alnora.test.teacher.mvvm.viewmodel.AssignmentTestListCommViewModel;

import com.bigkoo.pickerview.c.a_2;
import com.bigkoo.pickerview.g.b_2;
import com.google.android.material.tabs.TabLayout;
import com.xiaojinzi.component.anno.RouterAnno;

import java.util.List;

@RouterAnno(path = "tst_list", desc = "老师作业测试列表")
public class AssignmentTestListActivity extends BaseViewPager2Activity<AssignmentTestListCommViewModel> {

    private static final String TAG = AssignmentTestListActivity.class.getSimpleName();

    /**
     * Read once when the activity is built. The count update only changes titles whose text
     * contains "(0)".
     */
    private String[] tabTitles2 = {
            UiUtils.getStringById(R.string.tst_assignment_list_title_not_star),
            UiUtils.getStringById(R.string.tst_assignment_list_title_in_progress),
            UiUtils.getStringById(R.string.tst_assignment_list_title_done)};

    private String examFilter;

    private String examSource;

    /**
     * After the first stats result is applied, later results of type 1 are ignored; results of any
     * other type still rewrite the titles.
     */
    private boolean hasLoadedProgress;

    private int selectedTeacherIndex;

    private AssignmentTestTeacherInfo teacherInfo;

    @Override
    protected String[] getTabTitles() {
        return tabTitles2;
    }

    @Override
    protected boolean checkInitBundle(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.tst_assignment_title));
        setTitleBarLineVisible(false);
        examFilter = getIntent().getStringExtra("extra_data_1");
        examSource = getIntent().getStringExtra("extra_data_2");
        viewModel.getStatsLiveData().observe(this, result -> {
            if(result.type==1 && hasLoadedProgress){
                return;
            }
            hasLoadedProgress = true;
            // Replace the "(0)" placeholder in each tab title with its count
            int[] paperInfoCounts = (int[]) result.data;
            String[] newTitles = new String[tabTitles2.length];
            newTitles[0] = tabTitles2[0].replace("(0)", "(" + paperInfoCounts[0] + ")");
            newTitles[1] = tabTitles2[1].replace("(0)", "(" + paperInfoCounts[1] + ")");
            newTitles[2] = tabTitles2[2].replace("(0)", "(" + paperInfoCounts[2] + ")");
            setTabTitles(newTitles);
        });
        viewModel.getTeacherLiveData().observe(this,result->{
            // Only type-2 teacher results are used; the filter button is set up only when the list
            // is non-empty.
            if (result.type != 2){
                return;
            }
            if (result.data != null){
                teacherInfo = (AssignmentTestTeacherInfo) result.data;
                if(teacherInfo.teacherInfoVoList != null && teacherInfo.teacherInfoVoList.size()>0){
                    setRightOneTitle(getString(R.string.tst_assignment_test_teacher_filter));
                }
            }
        });
        return super.checkInitBundle(savedInstanceState);
    }

    @Override
    protected void onRightOneClick(View v){
        if (teacherInfo!= null&& teacherInfo.teacherInfoVoList!=null && teacherInfo.teacherInfoVoList.size() != 0) {
            // This adds the "all" entry to the shared list in place. The picker callback's index
            // therefore counts that entry, which has id 0.
            addAllTeacherOption(teacherInfo.teacherInfoVoList);
            b_2 pvOptions = new a_2(this, (options1, option2, options3, v1) -> {
                if (teacherInfo!=null&& teacherInfo.teacherInfoVoList!=null){
                    // An index beyond the list is ignored. A valid one is kept in
                    // selectedTeacherIndex and passed back to the picker on the next opening.
                    if (options1 < teacherInfo.teacherInfoVoList.size()){
                        selectedTeacherIndex = options1;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
                long teacherId = teacherInfo.teacherInfoVoList.get(options1).id;
                SparseArray fragments = getFragments();
                if (fragments == null){
                    return;
                }
                // Every page fragment gets the teacher id under "extra_data_3" before the view
                // model is told about the change.
                for (int i = 0; i < fragments.size(); i++) {
                    ((Fragment) fragments.get(i)).getArguments().putLong("extra_data_3", teacherId);
                }
                viewModel.updateTimestamp(teacherId);
            })
                    .i(15)
                    .c(UiUtils.getColor(R.color.color_333333))
                    .j(UiUtils.getColor(R.color.base_colorPrimary))
                    .a();
            pvOptions.b(selectedTeacherIndex);
            pvOptions.a(teacherInfo.teacherInfoVoList);
            pvOptions.a(R.id.rv_topbar).setBackground(getResources().getDrawable(R.drawable.comm_shape_white_corner_top_11));
            pvOptions.l();
        }
    }

    @Override
    protected BaseFragment createPageFragment(int position) {
        // The position identifies the tab, so each page gets its own fragment built from the same
        // filter and source.
        return AssignmentTestListFragment.newInstance(examFilter,examSource,position);
    }

    @Override
    protected AssignmentTestListCommViewModel createViewModel() {
        return new ViewModelProvider(this).get(AssignmentTestListCommViewModel.class);
    }

    @Override
    protected void onTabLayoutBound(FrameLayout flTopbar, ViewPager2 vp, TabLayout tabLayout) {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Teacher info is requested when the tab layout is bound, before the base class finishes
        // its setup.
        viewModel.loadTeacherInfo(examFilter);
        super.onTabLayoutBound(flTopbar,vp,tabLayout);
    }

    /**
     * Puts an "all" teacher with id 0 at the front unless the first entry already has id 0. For
     * example, [A(7), B(9)] becomes [all(0), A, B], and a second click leaves it unchanged.
     */
    private void addAllTeacherOption(List<AssignmentTestTeacherInfo.Teacher> list){
        if (list == null || list.size() == 0){
            return;
        }
        AssignmentTestTeacherInfo.Teacher teacher = list.get(0);
        if (teacher == null || teacher.id == 0L){
            return;
        }
        AssignmentTestTeacherInfo.Teacher teacher1 = new AssignmentTestTeacherInfo.Teacher();
        teacher1.id = 0L;
        teacher1.name = getString(R.string.tst_assignment_test_filter_all);
        list.add(0,teacher1);
    }
}
