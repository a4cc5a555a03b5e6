/*
 * Shows a paged list of assignment and test entries for one task status, with pull-to-refresh and
 * load-more turned on. The base loader pages through the cursor built in setupAdapter. That cursor
 * calls onLoadPage, which asks the fragment-scoped AssignmentTestListViewModel for a page, and
 * replies return through showResult or onRequestFailed. Each reply is also pushed to an
 * activity-scoped AssignmentTestListCommViewModel, so per-status counts reach any other observer
 * in the activity. A StudyQuitEvent from the event bus starts a reload.
 */
package cn.alnora.test.student.mvvm.view.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.paging.cache.PageCursor;
import cn.alnora.basicres.paging.cache.SequentialPageCursor;
import cn.alnora.basicres.ui.BaseAutoRecyclerLoadFragment;
import cn.alnora.commonsdk.entity.event.StudyQuitEvent;
import cn.alnora.commonsdk.router.fragment.developer.DeveloperFragmentProvider;
import cn.alnora.test.student.R;
import cn.alnora.test.student.mvvm.model.entity.AssignmentTestInfo;
import cn.alnora.test.student.mvvm.view.adapter.AssignmentTestListAdapter;
import cn.alnora.test.student.mvvm.viewmodel.AssignmentTestListCommViewModel;
import cn.alnora.test.student.mvvm.viewmodel.AssignmentTestListViewModel;

import com.xiaojinzi.component.impl.service.ServiceManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssignmentTestListFragment extends BaseAutoRecyclerLoadFragment<AssignmentTestInfo, AssignmentTestListViewModel> {
    private static final String TAG = AssignmentTestListFragment.class.getSimpleName();

    /**
     * Set in initView from the arguments and sent unchanged with every page request. A value of 0
     * makes the view model title groups by start time rather than by commit date.
     */
    private int taskStatus;
    private CommonAdapter<AssignmentTestInfo.Exercises> adapter;
    private AssignmentTestListCommViewModel commViewModel;

    /**
     * The status travels in the arguments bundle so it survives fragment recreation.
     * initView reads it back under the same "task_status" key.
     */
    public static AssignmentTestListFragment newInstance(int taskStatus) {
        AssignmentTestListFragment fragment = new AssignmentTestListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("task_status", taskStatus);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public PageCursor setupAdapter() {
        // Each page the cursor asks for goes to onLoadPage, so the page, row count and request key
        // reach loadAssignmentTests as given.
        return new SequentialPageCursor() {
            @Override
            public void onLoad(long page, int rows, int requestKey) {
                onLoadPage(page, rows, requestKey);
            }
        };
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        super.initView(savedInstanceState, contentView);
        Bundle bundle = getArguments();
        taskStatus = bundle.getInt("task_status");
        ServiceManager.get(DeveloperFragmentProvider.class).startServer();
    }

    @Override
    protected void initContentView(View contentContainer) {
        super.initContentView(contentContainer);
        setBarsEnabled(false, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateAssignmentTest(StudyQuitEvent event) {
        // While the fragment is resumed the list reloads through autoRefresh. Otherwise it loads
        // directly with key 102. If that key reaches loadAssignmentTests as the request key, it is
        // not 103, so it takes the first-page path there and replaces the cache.
        if (isResumed()) {
            autoRefresh();
        } else {
            loadData(102);
        }
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        setRecyclerOverScrollType(2);
        // The adapter gets the view model together with the exercises list of the base class's
        // data field, which is cast to AssignmentTestInfo here.
        adapter = new AssignmentTestListAdapter(getContext(), R.layout.tss_item_assignment_test_list, viewModel, ((AssignmentTestInfo)data).exercises);
        return adapter;
    }

    @Override
    protected AssignmentTestListViewModel createViewModel() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoped to the activity, so every fragment in that activity that asks for this class
            // gets the same instance. With no activity attached, the field keeps its previous
            // value.
            commViewModel = new ViewModelProvider(activity).get(AssignmentTestListCommViewModel.class);
        }
        return new ViewModelProvider(this).get(AssignmentTestListViewModel.class);
    }

    @Override
    protected void onLoadPage(long page, int rows, int requestKey) {
        viewModel.loadAssignmentTests(taskStatus, page, rows, requestKey);
    }

    @Override
    public void showResult(AssignmentTestInfo info, List list, int key) {
        // Counts are published before the paging helper commits and before the base class renders
        // the page.
        commViewModel.updateStatusCounts(info);
        pagingHelper.commitCurrent(true);
        super.showResult(info, list, key);
    }

    @Override
    public void onRequestFailed(String errorMsg, int errorCode, int key) {
        // A failed load publishes the failure event with all-zero counts.
        commViewModel.updateStatusCounts(null);
        super.onRequestFailed(errorMsg, errorCode, key);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected boolean canPullToRefresh() {
        return true;
    }
}
