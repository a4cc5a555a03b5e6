/*
 * Confirms publishing one course as a task. loadData reads the course from extra_data_1 and the
 * class from current_class, then passes the course to onSuccess. Tapping the publish-to row opens
 * ChooseTargetClassesActivity with target type 2, the current list, the course id and the class.
 * Its result fills targetClasses and the flagged subset in selectedClasses. The publish button
 * hands the course id, the name and selectedClasses to CourseTaskEditViewModel.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassItemBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.weight.CommonSettingItemView;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.viewmodel.CourseTaskEditViewModel;

import com.bytedance.applog.q.a_2;
import com.xiaojinzi.component.anno.RouterAnno;

import java.util.ArrayList;

@RouterAnno(path = "task_manage")
public class CourseTaskEditActivity extends BaseLoadActivity<CommonCourseBean, CourseTaskEditViewModel> implements View.OnClickListener {
    private static final String TAG = CourseTaskEditActivity.class.getSimpleName();
    private CommonSettingItemView taskNameItem, publishToItem;
    private Button publishButton;
    // 已选班级
    private ArrayList<PublishTargetClassItemBean> targetClasses;
    // 被选中的班级
    private ArrayList<PublishTargetClassItemBean> selectedClasses = new ArrayList<>();
    /**
     * Read from the intent in loadData and forwarded to the class picker as current_class.
     */
    private TeacherHomeItemBean currentClass;

    @Override
    public boolean isStatusBarEnabled() {return true;}

    @Override
    protected CourseTaskEditViewModel createViewModel() {
        return new ViewModelProvider(this).get(CourseTaskEditViewModel.class);
    }

    @Override
    protected View createSuccessView() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.leat_activity_course_task_edit, null);
        initViews(rootView);
        return rootView;
    }

    @Override
    protected void loadData(int mode) {
        setCenterTitle("发布确认");
        CommonCourseBean selectedCourse = (CommonCourseBean) getIntent().getSerializableExtra("extra_data_1");
        currentClass = (TeacherHomeItemBean) getIntent().getSerializableExtra("current_class");
        onSuccess(selectedCourse, mode);
    }

    private void initViews(View rootView) {
        taskNameItem = rootView.findViewById(R.id.csiv_task_name);
        publishToItem = rootView.findViewById(R.id.csiv_publish_to);
        publishButton = rootView.findViewById(R.id.btn_publish);
        publishToItem.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        // The task name is read from data, so the course from loadData must already be set. The
        // button starts disabled because targetClasses is still null until the picker returns.
        taskNameItem.setRightText(data.name);
        publishButton.setEnabled(hasTargetClasses());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted, and a null or empty target_list leaves the previous choice
        // untouched. Example: three returned entries with two flagged give selectedClasses a size
        // of 2, and the row text shows that count.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                targetClasses = (ArrayList<PublishTargetClassItemBean>) data.getSerializableExtra("target_list");
                if (targetClasses != null && targetClasses.size() > 0) {
                    selectedClasses.clear();
                    for (PublishTargetClassItemBean b : targetClasses) {
                        if (b.isSelected) {
                            selectedClasses.add(b);
                        }
                    }
                    publishToItem.setRightText(String.format(getString(R.string.leat_have_selected_class), selectedClasses.size()));
                    publishButton.setEnabled(hasTargetClasses());
                }
            }
        }
    }

    /**
     * True when the returned list has any entry, whether or not an entry is flagged as selected.
     */
    private boolean hasTargetClasses() {
        return targetClasses != null && targetClasses.size() > 0;
    }

    @Override
    public void onClick(View v) {
        a_2.a(v);
        int id = v.getId();
        if (id == R.id.csiv_publish_to) {
            Intent i = new Intent(this, ChooseTargetClassesActivity.class);
            // The whole returned list, not only the selected entries, goes back to the picker. It
            // is null before the first pick.
            i.putExtra("target_list", targetClasses);
            i.putExtra("target_type", 2);
            i.putExtra("courseId", data.id);
            i.putExtra("current_class", currentClass);
            startActivityForResult(i, 0);
        } else if (id == R.id.btn_publish) {
            ((CourseTaskEditViewModel) viewModel).publishCourseTask(data.id, data.name, selectedClasses);
        }
    }
}
