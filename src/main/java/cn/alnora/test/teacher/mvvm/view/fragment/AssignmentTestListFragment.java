/*
 * Shows one paged bucket of assignments for a class and course, picked by taskStatus, with
 * pull-to-refresh and load-more. The cursor from setupAdapter calls onLoadPage, which sends the
 * parsed ids, the current filterId and taskStatus to loadAssignments. An activity-scoped view
 * model shares a timestamp filter and list statistics among the bucket fragments. A new timestamp
 * replaces filterId and reloads, and each load result or failure is reported back as stats.
 * EventBus update events and delete results also trigger autoRefresh.
 */
package cn.alnora.test.teacher.mvvm.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.paging.cache.PageCursor;
import cn.alnora.basicres.paging.cache.SequentialPageCursor;
import cn.alnora.basicres.ui.BaseAutoRecyclerLoadFragment;
import cn.alnora.basicres.utils.LogUtils;
import cn.alnora.commonsdk.router.fragment.developer.DeveloperFragmentProvider;
import cn.alnora.test.teacher.R;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;
import cn.alnora.test.teacher.mvvm.model.entity.event.AssignmentUpdateEvent;
import cn.alnora.test.teacher.mvvm.view.adapter.AssignmentTestListAdapter;
import cn.alnora.test.teacher.mvvm.viewmodel.AssignmentTestListCommViewModel;
import cn.alnora.test.teacher.mvvm.viewmodel.AssignmentTestListViewModel;

import com.xiaojinzi.component.impl.service.ServiceManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssignmentTestListFragment extends BaseAutoRecyclerLoadFragment<AssignmentTestInfo, AssignmentTestListViewModel> {

    private static final String TAG = AssignmentTestListFragment.class.getSimpleName();

    /**
     * Both are kept as strings and parsed with Long.valueOf on every page load, so they must hold
     * decimal numbers. Null or non-numeric text throws NumberFormatException.
     */
    private String sourceIdText;
    private String targetIdText;
    private CommonAdapter<AssignmentTestInfo.Exercises> listAdapter;

    private AssignmentTestListCommViewModel commViewModel;

    private int taskStatus;
    /**
     * -2 is only the initial value. initView overwrites it from the arguments, and getLong
     * yields 0 when "extra_data_3" is absent. The shared timestamp LiveData replaces it later.
     */
    private long filterId = -2;

    @Override
    public PageCursor setupAdapter() {
        // Each page request from the cursor is forwarded with its key, page number and size.
        return new SequentialPageCursor() {

            @Override
            public void onLoad(long cursor, int page, int pageSize) {
                 AssignmentTestListFragment.this.onLoadPage(cursor, page, pageSize);
            }
        };
    }

    @Override
    protected void initView(Bundle savedInstanceState, @NonNull View contentView) {
        super.initView(savedInstanceState, contentView);
        Bundle mBundle = getArguments();
        sourceIdText = mBundle.getString("extra_data_1");
        targetIdText = mBundle.getString("extra_data_2");
        filterId = mBundle.getLong("extra_data_3");
        taskStatus = mBundle.getInt("task_status");

        // Type 2 is treated as a finished delete: a toast, then a reload. Other types are ignored
        // here.
        viewModel.getStatusLiveData().observe(this, respResult -> {
            if (respResult.type == 2) {
                showToast(getString(R.string.comm_delete_success));
                autoRefresh();
            }
        });

        // result.data is cast to Long and unboxed, so it must be a non-null Long. As with any
        // LiveData, a fragment that starts observing after a value was set still receives it and
        // reloads with that filter.
        commViewModel.getTimestampLiveData().observe(this, result -> {
            long item = (Long) result.data;
            LogUtils.verboseWithTag(TAG, " Filter " + taskStatus);
            filterId = item;
            autoRefresh();
        });

        ServiceManager.get(DeveloperFragmentProvider.class).startServer();

    }

    @Override
    protected void initContentView(View contentView) {
        super.initContentView(contentView);
        setBarsEnabled(false, false);
    }

    @Override
    protected void autoRefresh() {
        // The base refresh runs only while resumed; otherwise loadData is called instead.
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

    @Override
    public void onCreate(Bundle fragmentState) {
        LogUtils.verboseWithTag(TAG, " onCreate " + taskStatus);
        super.onCreate(fragmentState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.verboseWithTag(TAG, " onCreateView " + taskStatus);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.verboseWithTag(TAG, " onPause " + taskStatus);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.verboseWithTag(TAG, " onResume " + taskStatus);
    }

    @Override
    public void onStart() {
        LogUtils.verboseWithTag(TAG, " onStart " + taskStatus);
        super.onStart();
    }

    // 通知列表更新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAssignmentTest(AssignmentUpdateEvent event) {
        if (event == null) return;

        // notStart matches bucket 0, intProgress bucket 1 and done bucket 2. Only the matching
        // fragment reloads.
        if (event.notStart && taskStatus == 0) {
            autoRefresh();
            return;
        }

        if (event.intProgress && taskStatus == 1) {
            autoRefresh();
            return;
        }

        if (event.done && taskStatus == 2) {
            autoRefresh();
        }

    }

    public static AssignmentTestListFragment newInstance(String classId, String courseId, int taskStatus) {
        AssignmentTestListFragment fragment = new AssignmentTestListFragment();

        Bundle bundle = new Bundle();
        // No "extra_data_3" is written, so initView sets filterId to 0 for fragments created here.
        bundle.putString("extra_data_1", classId);
        bundle.putString("extra_data_2", courseId);
        bundle.putInt("task_status", taskStatus);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected AssignmentTestListViewModel createViewModel() {

        // Activity-scoped, so all bucket fragments share filter and stats. initView and
        // showResult dereference it, so this needs an attached activity.
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            commViewModel = new ViewModelProvider(fragmentActivity).get(AssignmentTestListCommViewModel.class);
        }
        return new ViewModelProvider(this).get(AssignmentTestListViewModel.class);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        setRecyclerOverScrollType(View.OVER_SCROLL_NEVER);
        // The adapter gets data.currentTime and data.exercises from the loaded result, plus the
        // list view model.
        listAdapter = new AssignmentTestListAdapter(getContext(), R.layout.tst_item_assignment_test_list, viewModel, taskStatus, data.currentTime, data.exercises);
        return listAdapter;
    }

    @Override
    protected String getDefaultEmptyTip(ViewGroup contentRootLayout) {
        return "暂无数据，您可在电脑版发布作业";
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected boolean canPullToRefresh() {
        return true;
    }

    @Override
    protected void onLoadPage(long key, int page, int size) {
        LogUtils.verboseWithTag(TAG, " commonRequest " + taskStatus);
        // Argument order: cursor key, page, size, class id from "extra_data_1", filterId, bucket,
        // then course id from "extra_data_2".
        viewModel.loadAssignments(key, page, size, Long.valueOf(sourceIdText), filterId, taskStatus, Long.valueOf(targetIdText));
    }

    @Override
    public void showResult(AssignmentTestInfo assignmentTestInfo, List loadDataList, int nextPage) {
        // Stats go to the shared view model first. The paging helper then commits the current
        // page, and only after that does the base class show the rows.
        commViewModel.updateStats(assignmentTestInfo);
        pagingHelper.commitCurrent(true);
        super.showResult(assignmentTestInfo, loadDataList, nextPage);
    }

    @Override
    public void onRequestFailed(String message, int errorCode, int page) {
        // Failures are reported as null stats, so the shared view model is updated on every
        // outcome.
        commViewModel.updateStats((AssignmentTestInfo) null);
        super.onRequestFailed(message, errorCode, page);
    }

}
