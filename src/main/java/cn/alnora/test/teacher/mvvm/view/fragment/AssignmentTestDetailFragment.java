/*
 * Shows one bucket of students for a single assignment or test, and a bottom button whose role
 * depends on the exercise's flags. taskStatus picks the bucket: 0 shows toMarkingList, 1 shows
 * markedList, and any other value shows noSubmitList. initView reads the arguments written by
 * newInstance. createViewModel builds the fragment's list model, a fragment-scoped evaluation
 * model that goes into the row adapter, and an activity-scoped model that gets state counts after
 * every load or failure. EventBus update events and autoRefresh reload the list through loadData,
 * which passes the exercise and taskStatus to loadDetailList.
 */
package cn.alnora.test.teacher.mvvm.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.ui.BaseRecyclerLoadFragment;
import cn.alnora.commonsdk.weight.CommonAlertDialog;
import cn.alnora.test.teacher.R;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestDetailInfo;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;
import cn.alnora.test.teacher.mvvm.model.entity.event.AssignmentDetailUpdateEvent;
import cn.alnora.test.teacher.mvvm.view.adapter.AssignmentTestDetailAdapter;
import cn.alnora.test.teacher.mvvm.viewmodel.AssignmentTestDetailCommViewModel;
import cn.alnora.test.teacher.mvvm.viewmodel.AssignmentTestDetailViewModel;
import cn.alnora.test.teacher.mvvm.viewmodel.AssignmentTestEvaluationDetailViewModel;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssignmentTestDetailFragment extends BaseRecyclerLoadFragment<AssignmentTestDetailInfo, AssignmentTestDetailViewModel> {

    private static final String TAG = AssignmentTestDetailFragment.class.getSimpleName();

    /**
     * Fragment-scoped and created in createViewModel. It is passed to each row through the
     * adapter, so row actions report to the observer set up in initView.
     */
    private AssignmentTestEvaluationDetailViewModel evaluationViewModel;
    /**
     * Activity-scoped, so other fragments of the same activity share it. It is set only when an
     * activity is attached at createViewModel time.
     */
    private AssignmentTestDetailCommViewModel commViewModel;

    /**
     * Bucket selector taken from the arguments. Besides choosing the list in createAdapter, it
     * decides which update-event flag triggers a refresh and which bottom button appears.
     */
    private int taskStatus ;
    private AssignmentTestInfo.Exercises exercises;

    private CommonAdapter<AssignmentTestDetailInfo.StuExam> listAdapter;

    @Override
    protected void initView(Bundle savedInstanceState, @NonNull View contentView) {
        super.initView(savedInstanceState, contentView);
        // getArguments is dereferenced directly, so the fragment must be built with arguments. Use
        // newInstance so the keys match.
        Bundle mBundle = getArguments();
        taskStatus = mBundle.getInt("task_status");
        exercises = (AssignmentTestInfo.Exercises) mBundle.getSerializable("extra_data_1");
        // The rows open the evaluation page through their own view model, whose events the base
        // class does not observe: show its loading, messages and the page here.
        evaluationViewModel.getViewEvents().observe(this, event -> {
            // event.data is cast to String for type 4 and to Intent for type 5, so the sender must
            // supply those types. Any other type, such as 2, is ignored here.
            if (event.type == 1) {
                showProgressDialog();
            } else if (event.type == 3) {
                dismissLoadingDialog();
            } else if (event.type == 4) {
                showToast((String) event.data);
            } else if (event.type == 5) {
                startActivity((Intent) event.data);
            }
        });
    }

    @Override
    protected void initContentView(View contentView) {
        super.initContentView(contentView);
        setBarsEnabled(false, false);
    }

    @Override
    protected void autoRefresh() {
        // The base refresh runs only while resumed. Otherwise the list is loaded directly through
        // loadData, which this class overrides to call loadDetailList.
        if (isResumed()) {
            super.autoRefresh();
        } else {
            loadData(102);
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAssignmentTestDetail(AssignmentDetailUpdateEvent event) {
        if (event == null) return;

        // Each flag names one bucket: notMark matches 0, mark matches 1 and notSubmitted matches
        // 2. Only a fragment whose taskStatus matches a set flag reloads. For example, an event
        // with mark and notSubmitted both true refreshes the bucket 1 and bucket 2 fragments but
        // not bucket 0.
        if (event.notMark && taskStatus == 0) {
            autoRefresh();
            return;
        }

        if (event.mark && taskStatus == 1) {
            autoRefresh();
            return;
        }

        if (event.notSubmitted && taskStatus == 2) {
            autoRefresh();
        }
    }

    @Override
    protected void loadData(int mode) {
        // Every reload sends the same exercise and bucket; mode is passed through unchanged.
        viewModel.loadDetailList(exercises, taskStatus, mode);
    }

    public static AssignmentTestDetailFragment newInstance(int taskStatus, AssignmentTestInfo.Exercises p) {
        // These argument keys are the ones initView reads. Exercises goes in through
        // putSerializable, so it must stay Serializable.
        AssignmentTestDetailFragment fragment = new AssignmentTestDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("task_status", taskStatus);
        bundle.putSerializable("extra_data_1", p);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected AssignmentTestDetailViewModel createViewModel() {

        // showResult and onRequestFailed dereference commViewModel, so this needs an attached
        // activity.
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            commViewModel = new ViewModelProvider(fragmentActivity).get(AssignmentTestDetailCommViewModel.class);
        }

        // Both use this fragment as owner, so they are not shared with sibling fragments in the
        // same activity.
        evaluationViewModel = new ViewModelProvider(this).get(AssignmentTestEvaluationDetailViewModel.class);
        return new ViewModelProvider(this).get(AssignmentTestDetailViewModel.class);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        setRecyclerOverScrollType(View.OVER_SCROLL_NEVER);

        // data is the result the base class loaded. For example, taskStatus 5 falls into the else
        // branch and shows noSubmitList.
        List<AssignmentTestDetailInfo.StuExam> dataList = null;
        if (taskStatus == 0) {
            dataList = data.toMarkingList;
        } else if (taskStatus == 1) {
            dataList = data.markedList;
        } else {
            dataList = data.noSubmitList;
        }

        // The evaluation view model goes into the adapter so rows can raise the loading, toast and
        // start-page events observed in initView.
        listAdapter = new AssignmentTestDetailAdapter(getContext(), evaluationViewModel, R.layout.tst_item_assignment_test_detail, taskStatus, exercises, dataList);
        return listAdapter;
    }

    @Override
    protected void bindBottomContainer(FrameLayout container, Button contentBtn) {
        // With the peer-evaluation flag and enable both 1, buckets 0 and 1 get the evaluation
        // button. Other buckets get the remind button at status 1, a hidden bar at status 2, and
        // no change at any other status. For example, flags 1 and 1 with taskStatus 2 and status 2
        // hide the bar.
        if (exercises.peerEvaluationFlag == 1 && exercises.peerEvaluationEnable == 1) {
            if (taskStatus == 0 || taskStatus == 1) {
                setupEvaluationButton(exercises, container, contentBtn);
            } else if (exercises.status == 1) {
                setupRemindButton(exercises, container, contentBtn);
            } else if (exercises.status == 2) {
                container.setVisibility(View.GONE);
            }
        } else {
            // Without peer evaluation, only bucket 2 with ctrlType 1 and status 1 gets the remind
            // button. For example, taskStatus 2 with ctrlType 0 and status 1 falls to
            // setupEndButton, which shows its button only when endTime is empty.
            if (taskStatus == 2 && exercises.ctrlType == 1 && exercises.status == 1) {
                setupRemindButton(exercises, container, contentBtn);
            } else {
                setupEndButton(exercises, container, contentBtn);
            }
        }
    }

    @Override
    public void showResult(AssignmentTestDetailInfo assignmentTestDetailInfo, List loadDataList, int nextPage) {
        // Counts go to the shared view model before the base class renders, so the activity sees
        // them after each successful load.
        commViewModel.updateStateCounts(assignmentTestDetailInfo);
        super.showResult(assignmentTestDetailInfo, loadDataList, nextPage);
    }

    @Override
    public void onRequestFailed(String message, int errorCode, int page) {
        // A failure sends null, so the shared counts are updated even when no data arrived.
        commViewModel.updateStateCounts((AssignmentTestDetailInfo) null);
        super.onRequestFailed(message, errorCode, page);
    }

    private void setupEvaluationButton(AssignmentTestInfo.Exercises exercises, FrameLayout container, Button contentBtn) {
        // bindBottomContainer calls this only with peerEvaluationEnable 1, so the container
        // becomes visible.
        container.setVisibility(exercises.peerEvaluationEnable == 1 ? View.VISIBLE : View.GONE);
        contentBtn.setText(getString(R.string.tst_assignment_test_detail_check_evaluation_situation));
        contentBtn.setEnabled(true);
        contentBtn.setOnClickListener(v -> {

        });
    }

    private void setupRemindButton(AssignmentTestInfo.Exercises exercises, FrameLayout container, Button contentBtn) {
        container.setVisibility(View.VISIBLE);
        // type 2 picks the test wording and any other type the homework wording, in both the
        // button and the dialog.
        contentBtn.setText(getString(exercises.type == 2 ? R.string.tst_assignment_test_detail_test_remind : R.string.tst_assignment_test_detail_homework_remind));
        contentBtn.setOnClickListener(v -> {
            // Cancel is disabled on the dialog. Confirming calls remindStudents with the same
            // exercise.
            new CommonAlertDialog(contentBtn.getContext())
                    .setBoldContent(getString(exercises.type == 2 ? R.string.tst_assignment_test_detail_remind_uncomplete_stu_test_tip : R.string.tst_assignment_test_detail_remind_uncomplete_stu_assignment_tip))
                    .disableCancel()
                    .setConfirmText(getString(R.string.comm_remind))
                    .setConfirmListener(v1 -> viewModel.remindStudents(exercises))
                    .show();
        });
    }

    private void setupEndButton(AssignmentTestInfo.Exercises exercises, FrameLayout container, Button contentBtn) {
        // The end button appears only when status is 1 and endTime is empty. For example, a set
        // endTime hides the bar even at status 1.
        if (TextUtils.isEmpty(exercises.endTime) && exercises.status == 1) {
            container.setVisibility(View.VISIBLE);
            contentBtn.setText(getString(exercises.type == 2 ? R.string.tst_assignment_test_detail_end_test : R.string.tst_assignment_test_detail_end_homework));
            contentBtn.setOnClickListener(v -> {
                new CommonAlertDialog(contentBtn.getContext())
                        .setBoldContent(getString(exercises.type == 2 ? R.string.tst_assignment_test_detail_end_test_tip : R.string.tst_assignment_test_detail_end_homework_tip))
                        .disableCancel()
                        .setConfirmText(getString(R.string.comm_end))
                        .setConfirmListener(v1 -> viewModel.finishAssignment(exercises))
                        .show();
            });
        } else {
            container.setVisibility(View.GONE);
        }
    }
}
