/*
 * Lists the student's report cards by term in a refreshable list and routes a tapped entry to the
 * student report screen. The base list activity calls onLoadPage, which passes the load state to
 * the view model. showResult and onRequestFailed forward to the base class first and then record
 * success or failure on pagingHelper. The empty state uses a report-card tip and the empty-student
 * image.
 */
package cn.alnora.my.mvvm.view.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.ui.BaseAutoRecyclerLoadActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.my.R;
import cn.alnora.my.mvvm.model.entity.GetAllScoreByStudentResult;
import cn.alnora.my.mvvm.view.adapter.MyReportAdapter;
import cn.alnora.my.mvvm.viewmodel.MyReportViewModel;

import com.xiaojinzi.component.anno.RouterAnno;
import com.xiaojinzi.component.impl.Router;

import java.util.List;

@RouterAnno(path = "my_report")
public class MyReportActivity extends BaseAutoRecyclerLoadActivity<List<GetAllScoreByStudentResult.TermWithScoreListBean>, MyReportViewModel> {

    @Override
    protected String getDefaultEmptyTip(ViewGroup parent) {
        return getString(R.string.comm_have_no_report_card_tip);
    }

    @Override
    protected int getDefaultEmptyImageRes(ViewGroup parent) {
        return R.drawable.comm_icon_empty_student;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setCenterTitle(getString(R.string.comm_my_report_card));
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        int padding = UiUtils.dpToPx(15);
        // 15dp padding on every side with clipToPadding off lets items scroll through the padding
        // instead of being cut at its edge.
        getRecyclerView().setPadding(padding, padding, padding, padding);
        getRecyclerView().setClipToPadding(false);
        setRecyclerOverScrollType(2);
        MultiItemTypeAdapter<GetAllScoreByStudentResult.TermWithScoreListBean> reportAdapter = new MyReportAdapter(this, data);
        reportAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // There is no header in this list, so position indexes data directly; the route
                // carries the user's ssoId, the user id and the entry's classCourseId.
                Router.with(MyReportActivity.this)
                        .host("leas")
                        .path("student_report")
                        .putString("extra_data_1", UserSession.getUserInfo().ssoId)
                        .putString("extra_data_2", UserSession.getUserInfo().id)
                        .putString("extra_data_3", data.get(position).classCourseId).forward();
            }
        });
        return reportAdapter;
    }

    @Override
    protected MyReportViewModel createViewModel() {
        return new ViewModelProvider(this).get(MyReportViewModel.class);
    }

    @Override
    protected boolean isRefreshEnabled() {
        // Opts this list into the base class's refresh handling.
        return true;
    }

    @Override
    protected void onLoadPage(long where, int position, int loadState) {
        // Only loadState is passed on; where and position are ignored.
        viewModel.loadReport(loadState);
    }

    @Override
    public void showResult(List<GetAllScoreByStudentResult.TermWithScoreListBean> data, List needToUpdate, int loadStatus) {
        super.showResult(data, needToUpdate, loadStatus);
        // Records success after the base class has displayed the result.
        pagingHelper.setLoadSuccess(true);
    }

    @Override
    public void onRequestFailed(String message, int state, int loadStatus) {
        super.onRequestFailed(message, state, loadStatus);
        // Records failure after the base class has handled the error.
        pagingHelper.setLoadSuccess(false);
    }

}
