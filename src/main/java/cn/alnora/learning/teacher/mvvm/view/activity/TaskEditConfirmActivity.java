/*
 * Confirms a task before it is published or edited. checkInitBundle reads a
 * CourseConfirmIntentData, and createContentView2 builds the rows from it through bindViews.
 * manageType "edit" chooses the submit label, the single class name and editTask; any other value
 * chooses the publish label, the list of selected classes and publishTask. For publishing,
 * buildSelectedClassNames must run in bindViews before publish, because it fills the id and name
 * lists that publishTask sends.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.utils.ClickUtils;
import cn.alnora.commonsdk.weight.CommonSettingItemView;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassInfo;
import cn.alnora.learning.teacher.mvvm.model.entity.CourseConfirmIntentData;
import cn.alnora.learning.teacher.mvvm.viewmodel.TaskEditConfirmViewModel;

import java.util.ArrayList;

public class TaskEditConfirmActivity extends BaseActivity<TaskEditConfirmViewModel> {

    private static final String TAG = TaskEditConfirmActivity.class.getSimpleName();

    private CommonSettingItemView taskNameView;
    private CommonSettingItemView taskObjectView;
    private CommonSettingItemView cardNumView;
    private Button publishButton;

    private CourseConfirmIntentData intentData;

    /**
     * Filled only on the publish path. They stay null in edit mode, where editTask does not use
     * them.
     */
    private ArrayList<String> selectedClassIds;
    private ArrayList<String> selectedClassNames;

    /**
     * Starts fresh lists on every call so entries don't pile up. For classes A (selected), B (not
     * selected) and C (selected), the result is "A\nC", the ids are [A.id, C.id] and the names are
     * [A, C].
     */
    private String buildSelectedClassNames() {
        selectedClassIds = new ArrayList<>();
        selectedClassNames = new ArrayList<>();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < intentData.classInfos.size(); i++) {
            ClassInfo classInfo = intentData.classInfos.get(i);
            if (classInfo.isSelected) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(classInfo.className);
                selectedClassIds.add(classInfo.id);
                selectedClassNames.add(classInfo.className);
            }
        }
        LogUtils.verboseWithTag(TAG, " sb : " + sb.toString());

        return sb.toString();
    }


    private void publish() {
        // Repeated taps within the fast-click window for this button are dropped, so one task is
        // not sent twice.
        if (ClickUtils.isFastClick(R.id.bt_publish)) {
            return;
        }
        // manageType must be non-null. "edit" updates the existing assignment by assignmentId, and
        // any other value publishes to the selected classes.
        if (intentData.manageType.equals("edit")) {
            viewModel.editTask(intentData.assignmentId, intentData.courseBean);
        } else {
            viewModel.publishTask(intentData.courseBean, selectedClassIds, intentData.lessonName, selectedClassNames);
        }
    }


    private void bindViews(@NonNull View rootView) {
        taskNameView = rootView.findViewById(R.id.csiv_task_name);
        taskObjectView = rootView.findViewById(R.id.csiv_task_object);
        cardNumView = rootView.findViewById(R.id.csiv_card_num);
        publishButton = rootView.findViewById(R.id.bt_publish);

        publishButton.setText(getString(intentData.manageType.equals("edit")?R.string.comm_submit:R.string.comm_publish));
        taskNameView.setRightText(intentData.courseBean.name);
        if (intentData.manageType.equals("edit")) {
            taskObjectView.setRightText(intentData.className);
        } else {
            taskObjectView.setRightText(buildSelectedClassNames());
        }
        // The course-time row shows the course's totalSelectTaskNum through a format string that
        // takes that one value.
        cardNumView.setRightText(String.format(UiUtils.getStringById(R.string.leat_select_course_time), intentData.courseBean.totalSelectTaskNum));

        publishButton.setOnClickListener(view -> publish());
    }

    @Override
    protected boolean checkInitBundle(Bundle extras) {
        // Returns true without checking the extra, but bindViews reads intentData, its manageType
        // and its courseBean.
        intentData = (CourseConfirmIntentData) getIntent().getSerializableExtra("extra_data_1");
        setCenterTitle(getString(R.string.leat_task_publish_confirm));
        return true;
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected TaskEditConfirmViewModel createViewModel() {
        return new ViewModelProvider(this).get(TaskEditConfirmViewModel.class);
    }

    @Override
    protected View createContentView2() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.leat_activity_task_edit_confirm, null);
        bindViews(rootView);
        return rootView;
    }
}
