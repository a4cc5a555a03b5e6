/*
 * Shows one assignment's summary (name, time range, teacher, class and status) and a list of what
 * it asks the student to study. checkInitBundle reads the source id and type from the intent and
 * picks the title. The base class then calls loadData, which asks the view model for a
 * GetAssignmentInfoResult. Once loaded, createSuccessView binds the views and hands the result to
 * setData. setData builds one of three adapters, depending on sourceType and isCardGroup; each
 * adapter's item clicks route to another course screen.
 */
package cn.alnora.course.mvvm.view.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.entity.book.BookUnitPackBean;
import cn.alnora.course.R;
import cn.alnora.course.entity.GetAssignmentInfoResult;
import cn.alnora.course.mvvm.view.adapter.CourseTaskCardAdapter;
import cn.alnora.course.mvvm.view.adapter.CourseTaskCardGroupAdapter;
import cn.alnora.course.mvvm.view.adapter.CourseTaskCourseAdapter;
import cn.alnora.course.mvvm.viewmodel.CourseTaskDescViewModel;

import com.xiaojinzi.component.anno.RouterAnno;
import com.xiaojinzi.component.impl.Router;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RouterAnno(path = "task_desc")
public class CourseTaskDescActivity extends BaseLoadActivity<GetAssignmentInfoResult, CourseTaskDescViewModel> {
    /**
     * Taken from extra_data_1 and replaced by an empty string when absent, so loadData never
     * passes null.
     */
    private String sourceId;
    /**
     * Taken from extra_data_2 and defaults to -1. Any value but 2 gets the default title and takes
     * the card-task branch of setData.
     */
    private int sourceType;

    @Override
    @SuppressLint("SetTextI18n")
    protected View createSuccessView() {
        // Views must be bound before setData(data) runs below, because setData writes into every
        // one of these fields.
        View rootView = LayoutInflater.from(CourseTaskDescActivity.this).inflate(R.layout.cor_activity_task_desc,
                null, false);
        tvTaskName = rootView.findViewById(R.id.tv_task_name);
        tvTime = rootView.findViewById(R.id.tv_time);
        tvTeacherName = rootView.findViewById(R.id.tv_teacher_name);
        tvClassName = rootView.findViewById(R.id.tv_class_name);
        tvTaskStatus = rootView.findViewById(R.id.tv_task_status);
        tvTaskDetail = rootView.findViewById(R.id.tv_task_detail);
        tvTipContent = rootView.findViewById(R.id.tv_tip_content);
        recyclerView = rootView.findViewById(R.id.recycler);
        setData(data);
        return rootView;
    }

    @Override
    protected boolean checkInitBundle(Bundle initBundle) {
        // Title bar styling is applied here, before the base class continues with its own checks
        // through super.checkInitBundle.
        getTitleBar().hideDivider();
        setTitleBarLineVisible(false);
        setStatusBarColor(R.color.base_white);
        setTitleBarBackgroundColor(R.color.base_white);
        getRootContainer().setBackgroundResource(R.drawable.comm_bg_gradient);
        sourceId = getIntent().getStringExtra("extra_data_1");
        sourceType = getIntent().getIntExtra("extra_data_2", -1);
        if (sourceId == null) {
            sourceId = "";
        }
        // source type 2 is a course task, 3 a training task
        switch (sourceType) {
            case 3:
                setCenterTitle("训练任务");
                break;
            case 2:
                setCenterTitle(getString(R.string.comm_course_task));
                break;
            default:
                setCenterTitle(getString(R.string.comm_training_task));
                break;
        }
        return super.checkInitBundle(initBundle);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the user comes back from a screen opened here, onPagerClick from the base class is
        // called. This happens only if a result was already shown, so a screen that never loaded
        // does not trigger it.
        if (data != null) {
            onPagerClick();
        }
    }

    @Override
    protected void loadData(int mode) {
        // The base class's load mode is passed through unchanged, together with the id and type
        // read from the intent.
        viewModel.loadTaskDesc(sourceId, sourceType, mode);

    }

    @Override
    protected CourseTaskDescViewModel createViewModel() {
        return new ViewModelProvider(this).get(CourseTaskDescViewModel.class);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void setData(GetAssignmentInfoResult result) {
        // All fields are read from the loaded data field rather than the result parameter;
        // createSuccessView passes that same field in.
        tvTaskName.setText(this.data.assignmentDetail.name);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
        // Both timestamps are epoch milliseconds formatted with the same pattern and joined by a
        // dash.
        tvTime.setText(sdf.format(new Date(this.data.assignmentDetail.startTime)) + "-" + sdf.format(new Date(this.data.assignmentDetail.endTime)));
        tvTeacherName.setText(this.data.assignmentDetail.publisherName);
        tvClassName.setText(this.data.assignmentDetail.className);
        String content = getString(R.string.comm_task_detail);
        SpannableString spannableString = new SpannableString(content);
        // Underlines the first six characters of the task-detail label so it reads as the link
        // handled at the bottom of this method.
        spannableString.setSpan(new UnderlineSpan(), 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvTaskDetail.setText(spannableString);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        MultiItemTypeAdapter adapter = new CourseTaskCourseAdapter(this, new ArrayList<>());
        // Course task: the status line shows only when the task is finished or overdue, and the
        // list holds the single course resource.
        if (sourceType == 2) {
            // Finished takes priority over late. For example, with endTime 1000 and systemDate
            // 2000, the late tip shows only if finishedPercent is not 100.
            if (this.data.finishedPercent == 100) {
                tvTaskStatus.setText(getString(R.string.comm_task_finished_tip));
                tvTaskStatus.setVisibility(View.VISIBLE);
            } else if (this.data.assignmentDetail.endTime < this.data.systemDate) {
                tvTaskStatus.setText(getString(R.string.comm_task_late_tip));
                tvTaskStatus.setVisibility(View.VISIBLE);
            } else {
                tvTaskStatus.setText("");
                tvTaskStatus.setVisibility(View.GONE);
            }
            List<CommonCourseBean> courseBeans = new ArrayList<>();
            courseBeans.add(this.data.resource);
            // Copies the task's progress onto the resource bean that the course adapter receives.
            this.data.resource.finishedPercent = this.data.finishedPercent;
            adapter = new CourseTaskCourseAdapter(this, courseBeans);
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // A student who has joined the study opens card detail at the first book unit
                    // with index -1 plus the full unit list. Otherwise the course home page opens
                    // with the resource id, task id and type.
                    if (data.joinStudy) {
                        Router.with(CourseTaskDescActivity.this)
                                .host("cor")
                                .path("card_detail")
                                .putSerializable("extra_data_1", new BookUnitPackBean(data.resource.bookUnitList.get(0), -1, data.resource.bookUnitList, data.resource.id, sourceId, sourceType))
                                .putString("extra_data_2", "课程任务")
                                .putString("extra_data_3", data.resource.name)
                                .forward();
                    } else {
                        Router.with(CourseTaskDescActivity.this)
                                .host("cor")
                                .path("home_desc")
                                .putString("extra_data_1", data.resource.id)
                                .putString("extra_data_2", sourceId)
                                .putInt("extra_data_3", sourceType)
                                .putSerializable("extra_data_4", new BookUnitPackBean(data.resource.bookUnitList))
                                .putString("extra_data_5", "任务")
                                .forward();
                    }
                }
            });
        } else {
            // Card task: the status line always has text. While the task is neither finished nor
            // overdue, it states how much must be studied.
            tvTipContent.setText(getString(R.string.comm_task_desc_tip2));
            if (data.finishedPercent == 100) {
                tvTaskStatus.setText(getString(R.string.comm_task_finished_tip));
            } else if (data.assignmentDetail.endTime < data.systemDate) {
                tvTaskStatus.setText(getString(R.string.comm_task_late_tip));
            } else {
                if (!data.isCardGroup) {
                    // Plain task counts assignmentDetail.cardList, whereas a card-group task
                    // counts excisePlan.bookUnits, one per group.
                    tvTaskStatus.setText(getString(R.string.comm_this_task_need_to_study) + this.data.assignmentDetail.cardList.size() + getString(R.string.comm_piece_of_card));
                } else {
                    tvTaskStatus.setText(getString(R.string.comm_this_task_need_to_study) + this.data.excisePlan.bookUnits.size() + getString(R.string.comm_kind_of_card_group));
                }
            }
            if (!data.isCardGroup) {
                // Plain card task lists the nodes of the first book unit only. A tap passes that
                // unit with the tapped node's position and no unit list.
                adapter = new CourseTaskCardAdapter(this, this.data.excisePlan.bookUnits.get(0).nodes);
                adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        Router.with(CourseTaskDescActivity.this)
                                .host("cor")
                                .path("card_detail")
                                .putSerializable("extra_data_1", new BookUnitPackBean(data.excisePlan.bookUnits.get(0), position, null, data.excisePlan.id, sourceId, sourceType))
                                .putString("extra_data_2", "任务")
                                .putString("extra_data_3", data.excisePlan.bookUnits.get(0).nodes.get(position).name)
                                .forward();
                    }
                });
            } else {
                // Card-group task lists every book unit. A tap passes the tapped unit with index
                // -1 and the whole list, so the next screen can move between groups.
                adapter = new CourseTaskCardGroupAdapter(this, data.excisePlan.bookUnits);
                adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        Router.with(CourseTaskDescActivity.this)
                                .host("cor")
                                .path("card_detail")
                                .putSerializable("extra_data_1", new BookUnitPackBean(data.excisePlan.bookUnits.get(position), -1, data.excisePlan.bookUnits, data.excisePlan.id, sourceId, sourceType))
                                .putString("extra_data_2", "任务")
                                .putString("extra_data_3", data.excisePlan.bookUnits.get(position).name)
                                .forward();
                    }
                });
            }
        }
        recyclerView.setAdapter(adapter);
        // The detail screen is keyed only by the source id, not by the type.
        tvTaskDetail.setOnClickListener(v -> Router.with(CourseTaskDescActivity.this).host("cor").path("task_detail").putString("extra_data_1", sourceId).forward());
    }

    private TextView tvTipContent;
    private TextView tvTaskName;
    private TextView tvTime;
    private TextView tvTeacherName;
    private TextView tvClassName;
    private TextView tvTaskStatus;
    private TextView tvTaskDetail;
    private RecyclerView recyclerView;
}
