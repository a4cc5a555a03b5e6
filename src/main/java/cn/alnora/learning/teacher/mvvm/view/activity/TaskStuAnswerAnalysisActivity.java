/*
 * Shows one task's header, with its name and learning/scoring cycle, above two tabbed pages of
 * TaskStuAnswerAnalysisFragment. checkInitBundle reads the "task_info" and "read_only" extras
 * first, then inflates and binds the header. createPageFragment hands those same values to each
 * page. getTabTitles creates both titles with a count of 0, and updateTabCounts later rewrites
 * that array in place, so getTabTitles must have run before any count update.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.ui.BaseFragment;
import cn.alnora.basicres.ui.BaseViewPager2Activity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.intent.AnswerAnalysisIntent;
import cn.alnora.commonsdk.manager.AnalyticsTracker;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.view.fragment.TaskStuAnswerAnalysisFragment;

import com.google.android.material.tabs.TabLayout;

public class TaskStuAnswerAnalysisActivity extends BaseViewPager2Activity<BaseViewModel> {

    private static final String TAG = TaskStuAnswerAnalysisActivity.class.getSimpleName();

    private TextView taskNameView;
    private TextView taskTimeView;

    private AnswerAnalysisIntent answerIntent;
    private boolean readOnly;
    private String[] tabTitles;

    /**
     * Every line here reads answerIntent, so this must run only after checkInitBundle has read the
     * "task_info" extra, which it does just before calling this.
     */
    private void bindViews(View view) {
        // type 2 is a course task, 3 a training task
        AnalyticsTracker.trackLessonDetailPage(answerIntent.courseName, answerIntent.type == 2 ? UiUtils.getStringById(R.string.comm_course_task) : UiUtils.getStringById(R.string.comm_train_task), answerIntent.className);
        taskNameView = view.findViewById(R.id.tv_task_name);
        taskTimeView = view.findViewById(R.id.tv_task_time);
        // Type 2 picks the course label, type 3 the training label, and any other type falls
        // through to the training-plan label.
        String typeName = UiUtils.getStringById(answerIntent.type == 2 ? R.string.comm_course : answerIntent.type == 3 ? R.string.leat_train : R.string.comm_training_plan);

        taskNameView.setText(typeName + UiUtils.getStringById(R.string.comm_name_suffix) + answerIntent.courseName);

        // A bound of 0 or less becomes an empty string, so a missing start gives
        // "-2024.05.01"-style text. Course tasks (type 2) show the date only; other types add hour
        // and minute.
        String start = answerIntent.cycleStart > 0 ? DateUtils.formatTimestamp(answerIntent.cycleStart, answerIntent.type ==
                2 ? "yyyy.MM.dd" : "yyyy.MM.dd HH:mm") : "";
        String end = answerIntent.cycleEnd > 0 ? DateUtils.formatTimestamp(answerIntent.cycleEnd, answerIntent.type ==
                2 ? "yyyy.MM.dd" : "yyyy.MM.dd HH:mm") : "";

        taskTimeView.setText(UiUtils.getStringById(R.string.leat_task_learning_scoring_cycle) + start + "-" + end);
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }

    @Override
    protected String[] getTabTitles() {
        // A new array is made on each call, and updateTabCounts writes into whichever array was
        // created last.
        tabTitles = new String[2];
        tabTitles[0] = String.format(getString(R.string.leat_not_complete_count), 0);
        tabTitles[1] = String.format(getString(R.string.leat_complete_count), 0);
        return tabTitles;
    }

    @Override
    protected void onTabLayoutBound(FrameLayout tabTopContainer, ViewPager2 viewPager2, TabLayout tabLayout) {
        tabTopContainer.setBackgroundColor(getResources().getColor(R.color.base_color_bg));
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .MATCH_PARENT, UiUtils.dpToPx(50));
        p.leftMargin = UiUtils.dpToPx(15);
        p.rightMargin = UiUtils.dpToPx(15);
        tabLayout.setLayoutParams(p);
        tabLayout.setBackgroundResource(R.drawable.leat_bg_total_classes_top);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabTextColors(UiUtils.getColor(R.color.base_text_h2_black), UiUtils.getColor(R.color.base_text_h1_black));
        // Swiping is disabled, so pages change only by tapping a tab.
        viewPager2.setUserInputEnabled(false);

        View line = new View(this);
        line.setBackgroundColor(getResources().getColor(R.color.base_bg_color_disabled));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .MATCH_PARENT, 1);
        // The 1-pixel divider is pushed down by the same 50dp used as the tab layout's height, so
        // it sits just under the tabs with the same 15dp side insets.
        lp.topMargin = UiUtils.dpToPx(50);
        lp.leftMargin = UiUtils.dpToPx(15);
        lp.rightMargin = UiUtils.dpToPx(15);
        tabTopContainer.addView(line, lp);
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitle(UiUtils.getStringById(R.string.leat_task_stu_answer_analysis));
        answerIntent = (AnswerAnalysisIntent) getIntent().getSerializableExtra("task_info");
        readOnly = getIntent().getBooleanExtra("read_only", false);
        // Inflated without a parent because addTitleBarCommFixedHeader attaches it below the title
        // bar afterwards.
        final View headView = LayoutInflater.from(TaskStuAnswerAnalysisActivity.this).inflate(R.layout.leat_activity_task_detail_head, null);
        //关联数据
        bindViews(headView);
        //添加到标题栏下面
        addTitleBarCommFixedHeader(headView);
        getAppBarLayout().setTargetElevation(0f);
        return true;
    }

    @Override
    protected BaseFragment createPageFragment(int position) {
        final TaskStuAnswerAnalysisFragment fragment = new TaskStuAnswerAnalysisFragment();
        Bundle bundle = new Bundle();
        // Position doubles as the status filter: page 0 sits under the "not complete" title and
        // page 1 under the "complete" title, matching the order in getTabTitles.
        bundle.putInt("task_status", position);
        bundle.putSerializable("task_info", answerIntent);
        bundle.putBoolean("read_only", readOnly);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs tabTitles from getTabTitles, and rewrites that same array in place.
     */
    public void updateTabCounts(int unFinishCount, int finishCount) {
        tabTitles[0] = String.format(getString(R.string.leat_not_complete_count), unFinishCount);
        tabTitles[1] = String.format(getString(R.string.leat_complete_count), finishCount);
        setTabTitles(tabTitles);
    }


}
