/*
 * Shows one class's details so the current user can join it. The class comes either from a class
 * code or from a class id plus the session's school id. checkInitBundle reads the launch extras
 * and rejects the screen when neither route is usable, and loadData then asks the view model for
 * the class by code or by id. Once the result is in data, createSuccessView inflates the layout
 * and initView fills it, draws up to five student avatars and wires the join button back to the
 * view model.
 */
package cn.alnora.my.mvvm.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.my.R;
import cn.alnora.my.mvvm.model.entity.GetClassDetailResult;
import cn.alnora.my.mvvm.view.weight.StudentHeadNameView;
import cn.alnora.my.mvvm.viewmodel.JoinClassViewModel;

import com.google.android.flexbox.FlexboxLayout;
import com.xiaojinzi.component.anno.RouterAnno;

@RouterAnno(path = "join_class")
public class JoinClassActivity extends BaseLoadActivity<GetClassDetailResult, JoinClassViewModel> {

    View rootView;
    TextView tvClassName;
    TextView tvClassCode;
    TextView tvTeachers;
    TextView tvStudentNumber;
    TextView tvJoinClass;
    private FlexboxLayout studentContainer;
    private String classId;
    private String schId;
    /**
     * When non-empty this takes priority over classId in loadData.
     */
    private String classCode;
    private boolean isFromMyCenter;

    @Override
    protected View createSuccessView() {
        rootView = LayoutInflater.from(this).inflate(R.layout.my_activity_join_class, null);
        initView();
        return rootView;
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitleRes(R.string.my_join_class);
        classCode = getIntent().getStringExtra("classCode");
        classId = getIntent().getStringExtra("classId");
        schId = UserSession.getUserInfo().schId;
        isFromMyCenter = getIntent().getBooleanExtra("isFromMyCenter", false);
        // Launch is refused only when there is no class code and the id route is also incomplete;
        // e.g. no code and a classId set but an empty schId returns false.
        if (TextUtils.isEmpty(classCode) && (TextUtils.isEmpty(classId) || TextUtils.isEmpty(schId))) {
            return false;
        }
        return true;
    }

    /**
     * Reads data directly, so it must run only after the class result has been stored in data.
     */
    void initView() {
        tvClassName = rootView.findViewById(R.id.tv_join_class_name);
        tvClassCode = rootView.findViewById(R.id.tv_join_class_code);
        tvTeachers = rootView.findViewById(R.id.tv_join_class_teachers);
        tvStudentNumber = rootView.findViewById(R.id.tv_join_class_student_number);
        tvJoinClass = rootView.findViewById(R.id.tv_join_class);
        studentContainer = rootView.findViewById(R.id.fbl_student);

        tvClassName.setText(data.className);
        tvClassCode.setText(data.classCode);
        tvTeachers.setVisibility(data.teacherList != null && data.teacherList.size() > 0 ? View.VISIBLE : View.GONE);
        tvTeachers.setText(StringUtils.joinObjects(data.teacherList));
        if (data.studentList != null && data.studentList.size() > 0) {
            // Replaces the server's student count with the list size; with a null or empty list
            // the loaded studentNumber is shown unchanged.
            data.studentNumber = data.studentList.size();
            int studentCount = data.studentList.size();
            int limit = studentCount >= 5 ? 5 : studentCount;
            for (int i = 0; i < limit; i++) {
                // With more than five students the fifth slot is blanked on the shared list entry
                // and turned into a counter: for 8 students, indices 0 to 3 show people and slot 4
                // shows 8 - 4 = 4 more.
                if (i == 4 && studentCount > 5) {
                    data.studentList.get(i).imageUrl = "";
                    data.studentList.get(i).name = "";
                }
                StudentHeadNameView headNameView = new StudentHeadNameView(this, data.studentList.get(i));
                studentContainer.addView(headNameView);
                if (i == 4 && studentCount > 5) {
                    headNameView.setExtraCount(studentCount - 4);
                }
            }
        }
        tvStudentNumber.setText(String.format(getString(R.string.comm_member_count), data.studentNumber));
        // The click sends the class code from the loaded data, not the launch extra, so the id
        // route can join too.
        tvJoinClass.setOnClickListener(v -> viewModel.joinClass(data.classCode, schId, UserSession.getUserInfo().id, isFromMyCenter));
        // Teachers can always press join; other users only when allowJoin is 0.
        tvJoinClass.setEnabled(data.allowJoin == 0 || UserSession.isTeacher());
    }


    @Override
    protected void loadData(int mode) {
        if (TextUtils.isEmpty(classCode)) {
            viewModel.loadClassDetail(mode, classId);
        } else {
            viewModel.joinByCode(mode, classCode);
        }
    }

    @Override
    protected JoinClassViewModel createViewModel() {
        return new ViewModelProvider(this).get(JoinClassViewModel.class);
    }


}
