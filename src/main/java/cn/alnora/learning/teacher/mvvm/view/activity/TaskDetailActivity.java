/*
 * Shows a posted task's learning status in two tabs, not complete and complete, each a
 * TaskCompleteDetailFragment. checkInitBundle reads the task and the read-only flag, inflates the
 * header, and fills the task name and deadline through bindViews. getTabTitles creates the title
 * array with zero counts. updateTabCounts rewrites that same array with real counts and pushes it
 * to the tabs. createPageFragment passes each page its position as the status it should list,
 * along with the task and the read-only flag.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.annotation.SuppressLint;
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
import cn.alnora.commonsdk.entity.AppConfig;
import cn.alnora.commonsdk.entity.ClassTaskInfo;
import cn.alnora.commonsdk.manager.AnalyticsTracker;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.view.fragment.TaskCompleteDetailFragment;

import com.google.android.material.tabs.TabLayout;

/**
 * 发布后任务管理 任务详情
 * Task post management Task details
 */
public class TaskDetailActivity extends BaseViewPager2Activity<BaseViewModel> {

    private static final String TAG = TaskDetailActivity.class.getSimpleName();

    private TextView taskNameView;
    private TextView taskTimeView;

    /**
     * Kept as a field so that updateTabCounts can rewrite the titles created by getTabTitles.
     */
    private String[] tabTitles2;

    private ClassTaskInfo taskInfo;

    private boolean readOnly;

    /**
     * Defaults to 1 and is replaced by the configured schMgtMode only when an AppConfig exists.
     */
    private int scheduleMode = 1;

    private void bindViews(final View rootView) {

        // Type 2 is tracked with the course-task label, and every other type with the train-task
        // label.
        AnalyticsTracker.trackTaskDetail(taskInfo.name, UiUtils.getStringById(taskInfo.type == 2 ? R.string.comm_course_task
                : R.string.comm_train_task), taskInfo.className);

        taskNameView = rootView.findViewById(R.id.tv_task_name);
        taskTimeView = rootView.findViewById(R.id.tv_task_time);

        // The name prefix depends on the type: 2 is course, 3 is train, and any other value is
        // training plan.
        String typeText = taskInfo.type == 2 ? UiUtils.getStringById(R.string.comm_course) :
                (taskInfo.type == 3 ? UiUtils.getStringById(R.string.leat_train) : UiUtils.getStringById(R.string.comm_training_plan));

        taskNameView.setText(typeText + UiUtils.getStringById(R.string.comm_name_suffix) + this.taskInfo.name);


        DateUtils.format(this.taskInfo.startTime, "yyyy.MM.dd HH:mm");
        // Only the end time is shown, after the deadline label, formatted like "yyyy.MM.dd HH:mm".
        String timeEnd = DateUtils.format(this.taskInfo.endTime, "yyyy.MM.dd HH:mm");
        taskTimeView.setText(UiUtils.getStringById(R.string.leat_task_learning_deadline) + timeEnd);
    }

    @Override
    protected String[] getTabTitles() {
        // Both tabs start at a count of 0 until updateTabCounts supplies real numbers.
        tabTitles2 = new String[2];
        tabTitles2[0] = String.format(getString(R.string.leat_not_complete_count), 0);
        tabTitles2[1] = String.format(getString(R.string.leat_complete_count), 0);
        return tabTitles2;
    }

    @Override
    protected void onTabLayoutBound(FrameLayout containerLayout, ViewPager2 viewPager2, TabLayout tabLayout) {
        containerLayout.setBackgroundColor(getResources().getColor(R.color.base_color_bg));
        // The tab strip is 38dp high and inset 15dp on each side. The divider added below uses a
        // 38dp top margin so that it sits right under the strip.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(38));
        params.leftMargin = UiUtils.dpToPx(15);
        params.rightMargin = UiUtils.dpToPx(15);
        tabLayout.setLayoutParams(params);
        tabLayout.setBackgroundResource(R.drawable.leat_bg_total_classes_top);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
       // Swiping is disabled, so pages change only by tapping a tab.
       viewPager2.setUserInputEnabled(false);

        @SuppressLint("ResourceType") View viewLine = new View(this);
        viewLine.setBackgroundColor(getResources().getColor(R.color.base_bg_color_disabled));
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 1);
        params2.topMargin = UiUtils.dpToPx(38);
        params2.leftMargin = UiUtils.dpToPx(15);
        params2.rightMargin = UiUtils.dpToPx(15);
        containerLayout.addView(viewLine, params2);
    }

    @Override
    protected boolean checkInitBundle(Bundle extras) {
        setTitleBarFlags(true, true);
        AppConfig appConfig = AppConfigManager.getInstance().getConfig();
        if (appConfig != null) {
            scheduleMode = appConfig.schMgtMode;
        }
        setCenterTitle(UiUtils.getStringById(R.string.leat_task_check_learning_situation));
        // bindViews reads fields of taskInfo directly, so this extra has to be present. The method
        // returns true either way.
        taskInfo = (ClassTaskInfo) getIntent().getSerializableExtra("task_info");
        readOnly = getIntent().getBooleanExtra("extra_data_2", false);
        View view = LayoutInflater.from(this).inflate(R.layout.leat_activity_task_detail_head, null);
        bindViews(view);
        addTitleBarCommFixedHeader(view);
        // A target elevation of 0 keeps the app bar flat against the header and tabs.
        getAppBarLayout().setTargetElevation(0);
        return true;
    }


    /**
     * tabTitles2 is created in getTabTitles, so that must run before this. Each format
     * string takes one integer.
     */
    public void updateTabCounts(int undoneCount, int doneCount) {
        tabTitles2[0] = String.format(getString(R.string.leat_not_complete_count), undoneCount);
        tabTitles2[1] = String.format(getString(R.string.leat_complete_count), doneCount);
        setTabTitles(tabTitles2);
    }

    @Override
    protected BaseFragment createPageFragment(int position) {
        TaskCompleteDetailFragment taskCompleteDetailFragment = new TaskCompleteDetailFragment();
        Bundle args = new Bundle();
        // The position doubles as the status filter: page 0 is the not-complete tab and page 1 the
        // complete tab, matching the title order.
        args.putInt("task_status", position);
        args.putSerializable("task_info", taskInfo);
        args.putBoolean("extra_data_2", readOnly);
        taskCompleteDetailFragment.setArguments(args);
        return taskCompleteDetailFragment;
    }

    @Override
    protected BaseViewModel createViewModel() {
        return null;
    }
}
