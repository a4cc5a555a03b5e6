/*
 * Shows the student's self-study courses as a paged list with pull-to-refresh and load-more. A
 * sequential page cursor hands each page request to onLoadPage, which turns the cursor's
 * zero-based page into the one-based page the view model expects. showResult and onRequestFailed
 * close every load as success or failure. A tap on a course opens its detail page, with the course
 * id and fixed source values passed as route extras.
 */
package cn.alnora.learning.student.mvvm.view.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.paging.cache.PageCursor;
import cn.alnora.basicres.paging.cache.SequentialPageCursor;
import cn.alnora.basicres.ui.BaseAutoRecyclerLoadFragment;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.mvvm.view.CommCourseAdapter;
import cn.alnora.learning.student.R;
import cn.alnora.learning.student.mvvm.viewmodel.StudentMyCourseViewModel;

import com.xiaojinzi.component.impl.Router;

import java.util.List;

/**
 * 我的自学(课程列表)
 */

public class StudentMyCourseFragment extends BaseAutoRecyclerLoadFragment<List<CommonCourseBean>, StudentMyCourseViewModel> {
    @Override
    protected boolean canPullToRefresh() {
        return true;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public PageCursor setupAdapter() {
        return new SequentialPageCursor() {
            @Override
            public void onLoad(long pageNumber, int pageSize, int action) {
                StudentMyCourseFragment.this.onLoadPage(pageNumber, pageSize, action);
            }
        };
    }

    @Override
    protected void initContentView(View contentView) {
        super.initContentView(contentView);
        this.setBarsEnabled(false, false);
    }

    /**
     * The cursor counts from 0, so the first request asks for page 1, the next for page 2.
     */
    @Override
    protected void onLoadPage(long pageNumber, int pageSize, int action) {
        // 页码从1开始
        viewModel.loadCourses((int) (pageNumber) + 1, pageSize, action);
    }

    @Override
    protected StudentMyCourseViewModel createViewModel() {
        return new ViewModelProvider(this).get(StudentMyCourseViewModel.class);
    }

    @Override
    public void showResult(List<CommonCourseBean> resExtData, List data, int action) {
        super.showResult(resExtData, data, action);
        // Marks the refresh or load-more as successful so the paging helper can accept the next
        // page.
        this.pagingHelper.finishLoad(true);
    }

    @Override
    protected View getDefaultEmptyView(ViewGroup parent) {
        // Inflated without a parent, so the layout's root layout parameters are not applied.
        View emptyView = LayoutInflater.from(this.getActivity()).inflate(R.layout.comm_layout_empty_student, (ViewGroup) null);
        TextView tipText = emptyView.findViewById(R.id.tv_tip);
        tipText.setText(this.getString(R.string.comm_no_self_study));
        return emptyView;
    }

    @Override
    public void onRequestFailed(String errorMessage, int errorCode, int action) {
        super.onRequestFailed(errorMessage, errorCode, action);
        // Marks the load as failed so the indicator stops.
        this.pagingHelper.finishLoad(false);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        int padding = UiUtils.dpToPx(15);
        // 15dp padding on every side with clipToPadding(false) lets cards scroll under the padded
        // edges.
        this.getRecyclerView().setPadding(padding, padding, padding, padding);
        this.getRecyclerView().setClipToPadding(false);
        this.setRecyclerOverScrollType(2);
        MultiItemTypeAdapter<CommonCourseBean> adapter = new CommCourseAdapter(this.getContext(), data);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, int position) {
                // The position indexes `data` directly, with no header offset, because this list
                // adds no header. The extras are the course id, an empty second value, the
                // constant 5 and the label for this list.
                Router.with(StudentMyCourseFragment.this.getActivity())
                      .host("cor")
                      .path("home_desc")
                      .putString("extra_data_1", ((CommonCourseBean) StudentMyCourseFragment.this.data.get(position)).id)
                      .putString("extra_data_2", "")
                      .putInt("extra_data_3", 5)
                      .putString("extra_data_5", "我的自学")
                      .forward();
            }
        });
        return adapter;
    }
}
