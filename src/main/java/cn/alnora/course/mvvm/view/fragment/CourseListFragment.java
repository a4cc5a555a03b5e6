/*
 * Lists the courses of one category in a padded recycler with pull-to-refresh. The category type,
 * label, id and a teacher home item travel in the arguments and are read back in afterInitView.
 * From there they feed the course list request, the analytics call after each successful result
 * and the detail route opened on item clicks. Success and failure both report to pagingHelper.
 */
package cn.alnora.course.mvvm.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.ui.BaseAutoRecyclerLoadFragment;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.manager.AnalyticsTracker;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.mvvm.view.CommCourseAdapter;
import cn.alnora.course.R;
import cn.alnora.course.mvvm.viewmodel.CourseListViewModel;

import com.xiaojinzi.component.impl.Router;

import java.util.List;

public class CourseListFragment extends BaseAutoRecyclerLoadFragment<List<CommonCourseBean>, CourseListViewModel> {

    int type;
    String categoryName;
    String categoryId;
    private TeacherHomeItemBean teacherHomeItem;

    /**
     * The system re-creates the fragment with this constructor; the values come back from the
     * arguments.
     */
    public CourseListFragment() {
    }

    /**
     * Only the arguments bundle holds these values; the fields stay unset until afterInitView
     * copies them out.
     */
    public CourseListFragment(int type, String label, String categoryId, TeacherHomeItemBean item) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("label", label);
        args.putString("category_id", categoryId);
        args.putSerializable("current_class", item);
        setArguments(args);
    }

    @Override
    protected void afterInitView(View contentView) {
        super.afterInitView(contentView);
        // Read before the first load, which runs after this hook.
        type = requireArguments().getInt("type");
        categoryName = requireArguments().getString("label");
        categoryId = requireArguments().getString("category_id");
        teacherHomeItem = (TeacherHomeItemBean) requireArguments().getSerializable("current_class");
        setBarsEnabled(false, false);
    }

    @Override
    protected CourseListViewModel createViewModel() {
        return new ViewModelProvider(this).get(CourseListViewModel.class);
    }

    @Override
    protected void onLoadPage(long pageIndex, int pageSize, int loadType) {
        // The type is sent as a one-row table; type 0 sends an empty table instead, so no type is
        // passed.
        int[][] arr = new int[][]{{type}};
        if (type == 0)
            arr = new int[0][0];
        // Page numbers start at 1, so base index 0 asks for page 1, with a page size of 10000. The
        // load type is kept when nothing has loaded yet or when it is 103; otherwise it becomes
        // 102. For example, a load type of 101 while data is already shown is sent as 102.
        viewModel.loadCourseList((int) pageIndex + 1, 10000, arr, data == null || loadType == 103 ? loadType : 102);
    }

    @Override
    public void showResult(List<CommonCourseBean> data, List wrapData, int loadType) {
        super.showResult(data, wrapData, loadType);
        pagingHelper.onLoadFinished(true);
        // Tracked after every successful result, with the category id and name read from the
        // arguments.
        AnalyticsTracker.trackLessonListPage(categoryId, categoryName);
    }

    @Override
    public void onRequestFailed(String msg, int errCode, int loadType) {
        super.onRequestFailed(msg, errCode, loadType);
        pagingHelper.onLoadFinished(false);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView rvContent) {
        int padding = UiUtils.dpToPx(15);
        // Adds 15 dp of padding on each side, with clipping off so items scroll through the
        // padding instead of being cut at its edge.
        getRecyclerView().setPadding(padding, padding, padding, padding);
        getRecyclerView().setClipToPadding(false);
        setRecyclerOverScrollType(2);
        CommCourseAdapter adapter = new CommCourseAdapter(getContext(), data);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Clicks outside the adapter's current list are ignored before data is read at
                // that position; the detail route also carries the teacher home item.
                int count = adapter.getData().size();
                if (position < 0 || position >= count)
                    return;

                Router.with(getActivity())
                        .host("cor").path("home_desc")
                        .putString("extra_data_1", data.get(position).id)
                        .putString("extra_data_2", "")
                        .putInt("extra_data_3", 5)
                        .putString("extra_data_5", "课程分类列表")
                        .putSerializable("current_class", teacherHomeItem)
                        .forward();
            }
        });
        return adapter;
    }

    @Override
    protected int getDefaultEmptyImageRes(ViewGroup vg) {
        return UserSession.isTeacher() ? R.drawable.comm_icon_empty_teacher : R.drawable.comm_icon_empty_student;
    }

    @Override
    protected boolean canPullToRefresh() {
        return true;
    }

}
