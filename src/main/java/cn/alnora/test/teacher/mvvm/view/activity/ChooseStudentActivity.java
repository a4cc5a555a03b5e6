/*
 * Lists an exercise's students in an indexed list with select-all, per-item toggles and a keyword
 * search, and returns the chosen ids to the activity that started it for a result. Selection lives
 * in each Student's isSelected flag in data.stuExamList, which the adapter, the search fragment
 * and the bulk-select, confirm and recount code all read. loadData asks the view model for the
 * list, and onSuccess marks the ids the caller passed in. confirmSelection returns the ids, an
 * all-selected flag and the number of picked students whose canRedo is 2.
 */
package cn.alnora.test.teacher.mvvm.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.bytedance.applog.q.a_2;

import java.util.ArrayList;

import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.commonsdk.weight.CommonSearchEditText;
import cn.alnora.test.teacher.R;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;
import cn.alnora.test.teacher.mvvm.model.entity.ChooseStudentDetail;
import cn.alnora.test.teacher.mvvm.view.adapter.ChooseStudentAdapter;
import cn.alnora.test.teacher.mvvm.view.fragment.ChooseAndSearchStudentFragment;
import cn.alnora.test.teacher.mvvm.viewmodel.ChooseStudentViewModel;

import me.yokeyword.indexview.IndexableLayout;

public class ChooseStudentActivity extends BaseLoadActivity<ChooseStudentDetail, ChooseStudentViewModel> implements View.OnClickListener, ChooseStudentAdapter.OnItemClickListener {

    private View rootView;
    private IndexableLayout indexableLayout; //分组展示
    private TextView hintView, deleteButton;
    private ChooseStudentAdapter adapter;  //适配器
    private AssignmentTestInfo.Exercises exercises; //考试的详情
    private CommonSearchEditText searchEditText;  //搜索框
    private ChooseAndSearchStudentFragment searchFragment;  //学生搜索的 fragment
    //0：选择学生  1：选择补做的学生
    private int mode;
    /**
     * checkInitBundle replaces this with the caller's list, which may be null, so every reader
     * checks for null.
     */
    private ArrayList<Long> preselectedIds = new ArrayList<>(); //已选中的学生 ids
    /**
     * Whether every student is selected; it picks the select-all or cancel label for the first
     * title button.
     */
    private boolean allSelected = false; //是否全选

    private static final String TAG = ChooseStudentActivity.class.getSimpleName();

    /**
     * Each item toggle recounts the selection, keeping the button states and the label in step.
     */
    @Override
    public void onItemClick(View v) {
        updateSelectionState();
    }

    /**
     * The fragment is hidden first so the full list shows until a keyword is typed.
     */
    private void setupSearch() {
        //先隐藏search fragment
        getSupportFragmentManager().beginTransaction().hide(searchFragment).commitAllowingStateLoss();
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty trimmed keyword shows the search fragment, clears the select-all
                // title and shows a confirm title. An empty one reloads the full list into the
                // adapter, recounts the flags, restores the select-all label and hides the
                // fragment. The keyword, even an empty one, is always passed on to the filter.
                String keyword = s.toString().trim();
                if (keyword.length() > 0) {
                    setRightOneTitle("");
                    setRightTwoTitle(getString(R.string.comm_confirm));
                    if (searchFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().show(searchFragment).commitAllowingStateLoss();
                    }
                } else {
                    setRightOneTitle(allSelected ? getString(R.string.tst_choose_student_cancel_check_all) : getString(R.string.tst_choose_student_check_all));
                    setRightTwoTitle("");
                    adapter.setDatas(data.stuExamList);
                    updateSelectionState();
                    if (!searchFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().hide(searchFragment).commitAllowingStateLoss();
                    }
                }
                searchFragment.filterStudents(keyword);
            }
        });
    }

    //初始化UI
    private void initView() {
        // The select-all title appears only when there are students.
        if (data.stuExamList.size() > 0) {
            setRightOneTitle(allSelected ? getString(R.string.tst_choose_student_cancel_check_all) : getString(R.string.tst_choose_student_check_all));
        }
        searchFragment = (ChooseAndSearchStudentFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_search_student);
        searchEditText = rootView.findViewById(R.id.set_search);
        indexableLayout = rootView.findViewById(R.id.il_member_index);
        deleteButton = rootView.findViewById(R.id.tv_delete_student);
        indexableLayout.setIndexBarVisibility(false);
        deleteButton.setOnClickListener(this);
        // The delete button, which confirms the selection, starts enabled only when the caller
        // passed preselected ids.
        deleteButton.setEnabled(preselectedIds != null && preselectedIds.size() > 0);

    }

    private void initData() {
        // The adapter is given the mode and the list size.
        adapter = new ChooseStudentAdapter(this, mode, data.stuExamList.size());
        indexableLayout.setAdapter(adapter);
        indexableLayout.setCompareMode(0);
        // The callback hands the same list and the class id to the search fragment once the
        // adapter has its data.
        adapter.setDatas(data.stuExamList, datas -> {
            searchFragment.setStudents(data.stuExamList, exercises.classId);
        });
        indexableLayout.setOverlayStyle_Center();
        // Runs after the adapter and the fragment exist, because the text watcher uses both.
        setupSearch();
        adapter.setOnItemClickListener(this);
    }

    /**
     * Returns false when the exercise extra is missing; mode 0 selects the choose title and any
     * other value the redo title.
     */
    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        Intent intent = getIntent();
        exercises = (AssignmentTestInfo.Exercises) intent.getSerializableExtra("extra_data_1");
        preselectedIds = (ArrayList<Long>) getIntent().getSerializableExtra("extra_data_3");
        mode = intent.getIntExtra("extra_data_2", 0);
        setCenterTitle(getString(mode == 0 ? R.string.tst_choose_student_title : R.string.tst_assignment_test_reset_choose_re_do_student));
        return exercises != null;
    }

    /**
     * initView must run before initData: it finds the index layout and the search fragment that
     * initData then uses.
     */
    @Override
    protected View createSuccessView() {
        rootView = LayoutInflater.from(this).inflate(R.layout.tst_activity_choose_student, null);
        initView();
        initData();
        return rootView;
    }

    /**
     * Toggles every student's flag, sets the delete button to match, and redraws the adapter; the
     * label is set directly, without recounting.
     */
    @Override
    protected void onRightOneClick(View v) {
        if (allSelected) {
            allSelected = false;
            setRightOneTitle(getString(R.string.tst_choose_student_check_all));
            setAllSelected(false);
            deleteButton.setEnabled(false);
            adapter.notifyDataSetChanged();
        } else {
            allSelected = true;
            setRightOneTitle(getString(R.string.tst_choose_student_cancel_check_all));
            setAllSelected(true);
            deleteButton.setEnabled(true);
            adapter.notifyDataSetChanged();
        }
    }

    //设置全选状态
    private void setAllSelected(boolean selected) {
        // Does nothing for a null or empty list.
        if (data.stuExamList == null || data.stuExamList.isEmpty()) {
            return;
        }
        for (ChooseStudentDetail.Student student : data.stuExamList) {
            student.isSelected = selected;
        }
    }

    /**
     * During a search this title reads confirm, so tapping it returns the current selection.
     */
    @Override
    protected void onRightTwoClick(View v) {
        confirmSelection();
    }


    //确认选择的学生
    private void confirmSelection() {
        // Walks the full list, not the search results. With nothing selected it shows a toast and
        // stays open. For example, 30 students all selected, 4 of them with canRedo 2, gives
        // extra_data_2 true and extra_data_3 4.
        Intent intent = new Intent();
        ArrayList<Long> ids = new ArrayList<>();
        int canRedoNum = 0;
        for (ChooseStudentDetail.Student student : data.stuExamList) {
            if (student.isSelected) {
                ids.add(student.uid);
                if (student.canRedo == 2) {
                    canRedoNum++;
                }
            }
        }
        if (ids.size() <= 0) {
            showToast(getString(R.string.tst_assignment_test_reset_please_select_redo_student));
            return;
        }
        intent.putExtra("extra_data_1", ids);
        //是否为全选
        intent.putExtra("extra_data_2", ids.size() == data.stuExamList.size());
        //补做的学生数量
        intent.putExtra("extra_data_3", canRedoNum);
        //设置结果值,通知调用方更新选中的学生
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The delete button returns the selection in the same way as the confirm title.
     */
    @Override
    public void onClick(View view) {
        a_2.a(view);
        if (view.getId() == R.id.tv_delete_student) {
            confirmSelection();
        }
    }

    /**
     * The parameter mode hides the field of the same name, so the load mode is what goes to the
     * view model.
     */
    @Override
    protected void loadData(int mode) {
        // Loading starts here with the top margin. Results arrive in onSuccess.
        viewModel.loadStudentDetail(exercises, mode);
    }

    /**
     * @param context     Activity
     * @param exercises   作业/测试数据
     * @param selectedIds 已经选中的学生的Id
     */
    public static void start(Activity context, AssignmentTestInfo.Exercises exercises, ArrayList<Long> selectedIds, int requestCode) {
        // Uses startActivityForResult so setResult reaches the caller's onActivityResult with
        // requestCode, and always sends mode 1.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ChooseStudentActivity.class);
        intent.putExtra("extra_data_1", exercises);
        intent.putExtra("extra_data_2", 1);
        intent.putExtra("extra_data_3", selectedIds);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 预选择学生
     */
    private void preselectStudents() {
        // allSelected is decided by comparing counts: 5 preselected ids against 5 students gives
        // true. Ids not found in the list mark nothing, and flags are only ever set, never
        // cleared.
        if (preselectedIds != null && preselectedIds.size() > 0) {
            allSelected = preselectedIds.size() == data.stuExamList.size();

            for (int i = 0; i < data.stuExamList.size(); i++) {
                ChooseStudentDetail.Student student = data.stuExamList.get(i);
                if (preselectedIds.contains(student.uid)) {
                    student.isSelected = true;
                }
            }

        }
    }

    /**
     * 更新选择状态
     */
    private void updateSelectionState() {
        // An empty or null list disables the button, clears both titles and resets allSelected.
        if (data.stuExamList == null || data.stuExamList.isEmpty()) {
            deleteButton.setEnabled(false);
            allSelected = false;
            setRightOneTitle("");
            setRightTwoTitle("");
            return;
        }

        // The local allSelected hides the field until it is copied over. For example, 3 students
        // with 2 selected give hasSelection true and allSelected false.
        boolean hasSelection = false;
        boolean allSelected = true;

        for (ChooseStudentDetail.Student student : data.stuExamList) {
            if (student.isSelected) {
                hasSelection = true;
            } else {
                allSelected = false;
            }
        }

        this.allSelected = allSelected;
        // 根据是否有选择更新删除按钮状态
        deleteButton.setEnabled(hasSelection);

        // 更新全选按钮文本
        if (this.allSelected) {
            setRightOneTitle(getString(R.string.tst_choose_student_cancel_check_all));
        } else {
            setRightOneTitle(getString(R.string.tst_choose_student_check_all));
        }
    }

    /**
     * Preselection runs only when the loaded list is non-empty.
     */
    @Override
    public void onSuccess(ChooseStudentDetail data, int curPage) {
        super.onSuccess(data, curPage);
        if (null != data) {
            if (data.stuExamList != null && data.stuExamList.size() > 0) {
                preselectStudents();
            }
        }
    }

    /**
     * ViewModelProvider scoped to this activity keeps one instance across configuration changes.
     */
    @Override
    protected ChooseStudentViewModel createViewModel() {
        return new ViewModelProvider(this).get(ChooseStudentViewModel.class);
    }
}
