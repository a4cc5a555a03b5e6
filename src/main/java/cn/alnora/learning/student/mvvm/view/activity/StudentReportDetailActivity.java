/*
 * Marked deprecated. Shows an auto-paging list of book units for one student. checkInitBundle
 * reads the course, title, student and unit ids plus a teacher flag from extras and sets the
 * title. Each page request asks the view model for performance data. The adapter renders data
 * through a single UnitItem delegate.
 */
package cn.alnora.learning.student.mvvm.view.activity;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.ui.BaseAutoRecyclerLoadActivity;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.learning.student.mvvm.view.adapter.StudentCommonAdapter;
import cn.alnora.learning.student.mvvm.viewmodel.StudentReportDetailViewModel;
import cn.alnora.learning.student.study.adapter.UnitItem;

import java.util.List;

@Deprecated
public class StudentReportDetailActivity extends BaseAutoRecyclerLoadActivity<List<BookUnit>, StudentReportDetailViewModel> {

    String courseId, studentId, unitId, title;

    boolean isTeacher;

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        courseId = getIntent().getStringExtra("extra_data_1");
        title = getIntent().getStringExtra("extra_data_2");
        studentId = getIntent().getStringExtra("extra_data_3");
        unitId = getIntent().getStringExtra("extra_data_4");
        // An absent extra leaves the teacher flag false.
        isTeacher = getIntent().getBooleanExtra("extra_data_5", false);
        setCenterTitle(title);
        return super.checkInitBundle(bundle);
    }

    @Override
    protected StudentReportDetailViewModel createViewModel() {
        return new ViewModelProvider(this).get(StudentReportDetailViewModel.class);
    }

    @Override
    protected void onLoadPage(long requestId, int pageNumber, int pageSize) {
        // Only the page size is forwarded together with the ids; requestId and pageNumber do not
        // reach the view model.
        viewModel.loadPerformance(courseId, studentId, unitId, pageSize);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        StudentCommonAdapter adapter = new StudentCommonAdapter(this, data);

        // The teacher flag and the view model's semester value are read once, when the adapter is
        // built, and handed to the delegate.
        adapter.addItemDelegate(new UnitItem(isTeacher, viewModel.getHasSemester()));

        setRecyclerOverScrollType(0);

        return adapter;
    }
}
