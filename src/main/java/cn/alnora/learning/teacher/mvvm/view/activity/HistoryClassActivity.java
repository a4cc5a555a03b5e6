/*
 * Lists a teacher's past classes in a paged recycler and opens a task overview for the one tapped.
 * The base activity asks for pages through onLoadPage, which hands them to the view model. The
 * adapter shares the base's data list, so the click handler reads the tapped bean from the same
 * list the adapter draws. Activity results are also forwarded to the Umeng share SDK.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.ui.BaseAutoRecyclerLoadActivity;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.jgy.TeacherHistoryClassItemBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.learning.teacher.mvvm.view.adapter.HistoryClassAdapter;
import cn.alnora.learning.teacher.mvvm.viewmodel.HistoryClassViewModel;

import com.umeng.socialize.UMShareAPI;

import java.util.List;

public class HistoryClassActivity extends BaseAutoRecyclerLoadActivity<List<TeacherHistoryClassItemBean>, HistoryClassViewModel> {

    @Override
    protected void onLoadPage(long startPosition, int loadSize, int flag) {
        // The start position arrives as a long and is narrowed to int for the view model; the load
        // size and flag pass through unchanged.
        viewModel.loadHistoryClasses((int) startPosition, loadSize, flag);
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitle("历史班级");
        return super.checkInitBundle(bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the base handling so the Umeng share API also receives every result this
        // activity gets.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        // A 20 dp top padding with clipping to padding turned off leaves a gap above the first row
        // while still letting rows scroll up through that gap.
        getRecyclerView().setPadding(0, UiUtils.dpToPx(20), 0, 0);
        getRecyclerView().setClipToPadding(false);
        setRecyclerOverScrollType(0);
        MultiItemTypeAdapter<TeacherHistoryClassItemBean> adapter = new HistoryClassAdapter(this, data);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
                TeacherHistoryClassItemBean bean = data.get(position);
                // Only six fields are copied into a fresh home bean: the history bean's
                // classCourseId becomes its id and className becomes its name, while classId,
                // times and student count keep their names.
                TeacherHomeItemBean teacherHomeItemBean = new TeacherHomeItemBean();
                teacherHomeItemBean.id = bean.classCourseId;
                teacherHomeItemBean.classId = bean.classId;
                teacherHomeItemBean.startTime = bean.startTime;
                teacherHomeItemBean.endTime = bean.endTime;
                teacherHomeItemBean.name = bean.className;
                teacherHomeItemBean.studentNum = bean.studentNum;
                Intent intent = new Intent();
                intent.putExtra("extra_data_1", teacherHomeItemBean);
                // read_only is set to true for every class opened from this list and travels next
                // to the copied bean under extra_data_1.
                intent.putExtra("read_only", true);
                intent.setClass(HistoryClassActivity.this, ClassTotalTasksActivity.class);
                DensityUtils.startActivity(intent);
            }
        });
        return adapter;
    }

    @Override
    protected HistoryClassViewModel createViewModel() {
        return new ViewModelProvider(this).get(HistoryClassViewModel.class);
    }
}
