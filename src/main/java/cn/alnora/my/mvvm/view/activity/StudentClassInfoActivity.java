package cn.alnora.my.mvvm.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.my.R;
import cn.alnora.my.mvvm.model.entity.GetClassDetailResult;
import cn.alnora.my.mvvm.view.adapter.StudentClassMemberAdapter;
import cn.alnora.my.mvvm.viewmodel.StudentClassInfoViewModel;

import com.bytedance.applog.q.a_2;
import com.xiaojinzi.component.anno.RouterAnno;
import com.xiaojinzi.component.impl.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * Route path that Router uses to open this screen.
 */
@RouterAnno(path = "student_class_info")
public class StudentClassInfoActivity extends BaseLoadActivity<GetClassDetailResult, StudentClassInfoViewModel> implements View.OnClickListener {

    View rootView;

    TextView tvClassName;
    TextView tvClassCode;
    RelativeLayout classCodeLayout;
    TextView tvTeacherNumber;
    TextView tvStudentNumber;
    TextView tvStudentMore;
    Button leaveClassButton;
    RecyclerView teacherRecycler;
    RecyclerView studentRecycler;

    String classId;


    @Override
    protected View createSuccessView() {
        // Inflated with no parent, so the root's layout_* attributes aren't applied here. rootView
        // must be set before initView runs.
        rootView = LayoutInflater.from(StudentClassInfoActivity.this).inflate(R.layout.my_activity_class_info, null);
        initView();

        return rootView;
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {

        // A missing or empty "extra_data_1" becomes "", so loadClassDetail and leaveClass never
        // get a null id.
        classId = getIntent().getStringExtra("extra_data_1");
        if (TextUtils.isEmpty(classId)) {
            classId = "";
        }

        return super.checkInitBundle(bundle);
    }

    /**
     * Reads the loaded data, so this runs only after the class detail result is available.
     */
    void initView() {
        tvClassName = rootView.findViewById(R.id.tv_class_name);
        tvClassCode = rootView.findViewById(R.id.tv_class_code);
        tvTeacherNumber = rootView.findViewById(R.id.tv_class_teacher_number);
        tvStudentNumber = rootView.findViewById(R.id.tv_class_student_number);
        classCodeLayout = rootView.findViewById(R.id.rl_class_code);
        tvStudentMore = rootView.findViewById(R.id.tv_class_student_more);
        leaveClassButton = rootView.findViewById(R.id.tv_leave_class);
        teacherRecycler = rootView.findViewById(R.id.recycler_class_teacher);
        studentRecycler = rootView.findViewById(R.id.recycler_class_student);

        // Both grids use five columns, which matches the five-student preview.
        teacherRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        studentRecycler.setLayoutManager(new GridLayoutManager(this, 5));

        List<GetClassDetailResult.ClassMemberBean> showStudent = new ArrayList<>();

        // The counts are the full list sizes, not the preview size. With 12 students the label
        // says 12 but only 5 avatars are shown.
        int teacherCount = 0;
        if (data.teacherList != null && data.teacherList.size() > 0) {
            teacherCount = data.teacherList.size();
        }

        int studentCount = 0;
        if (data.studentList != null && data.studentList.size() > 0) {
            studentCount = data.studentList.size();
            // 只展示前5名学生
            if (studentCount > 5) {
                for (int i = 0; i < 5; i++) {
                    showStudent.add(data.studentList.get(i));
                }
            } else {
                showStudent.addAll(data.studentList);
            }

        }

        // Teachers get the list as delivered, which may be null. Students always get a non-null
        // list, possibly empty.
        teacherRecycler.setAdapter(new StudentClassMemberAdapter(this, data.teacherList));

        studentRecycler.setAdapter(new StudentClassMemberAdapter(this, showStudent));

        setCenterTitle(data.className);
        setTitleBarMarquee(true);
        tvClassName.setText(data.className);
        tvClassCode.setText(data.classCode);
        // Label is built as the bracketed role text, then the count, then the bracketed people
        // text.
        tvTeacherNumber.setText(getString(R.string.comm_teacher_bracket) + teacherCount + getString(R.string.comm_people_bracket));
        tvStudentNumber.setText(getString(R.string.comm_student_bracket) + studentCount + getString(R.string.comm_people_bracket));
        // Leaving is allowed only when allowQuit is 0; any other value disables the button.
        leaveClassButton.setEnabled(data.allowQuit == 0);

        tvStudentMore.setOnClickListener(this);
        classCodeLayout.setOnClickListener(this);
        leaveClassButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        a_2.a(v);
        if (v.getId() == R.id.tv_class_student_more) {
            // Passes the whole result, not just the previewed five, so the member screen can list
            // everyone.
            Router.with(StudentClassInfoActivity.this)
                    .host("my")
                    .path("class_member")
                    .putSerializable("extra_data_1", data)
                    .forward();
        } else if (v.getId() == R.id.rl_class_code) {
            // The share screen uses data.id, while load and leave use the classId from the intent.
            Router.with(StudentClassInfoActivity.this)
                    .host("leat")
                    .path("class_code_share")
                    .putString("classId", data.id)
                    .putString("classCode", data.classCode)
                    .putString("className", data.className)
                    .forward();
        } else if (v.getId() == R.id.tv_leave_class) {
            // Leaving happens only after the user confirms.
            new CommonAlertDialog(StudentClassInfoActivity.this)
                    .setBoldContent(getString(R.string.comm_leave_class_tip))
                    .setConfirmListener(v1 -> viewModel.leaveClass(classId))
                    .show();
        }
    }

    @Override
    protected void loadData(int mode) {
        // A refresh reloads the detail and passes the top margin through.
        viewModel.loadClassDetail(classId,mode);
    }

    @Override
    protected StudentClassInfoViewModel createViewModel() {
        return new ViewModelProvider(this).get(StudentClassInfoViewModel.class);
    }
}
