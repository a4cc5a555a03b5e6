/*
 * Lists the students who have or have not completed one class task, choosing which by the
 * "task_status" argument and loading through the view model with the task id and class id from the
 * "task_info" argument. When data loads, the host TaskDetailActivity receives the uncompleted and
 * completed counts for its tabs. Completed rows show the finish date and score and open the
 * student's course on tap. Uncompleted rows show a rounded progress ring, and a bottom button
 * reminds those students unless "extra_data_2" hides it.
 */
package cn.alnora.learning.teacher.mvvm.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.ui.BaseRecyclerLoadFragment;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.ClassTaskInfo;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.commonsdk.weight.CommonCircleProgressbar;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassTaskCompleteDetail;
import cn.alnora.learning.teacher.mvvm.view.activity.TaskDetailActivity;
import cn.alnora.learning.teacher.mvvm.viewmodel.StuTaskCompleteViewModel;

/**
 * 学生完成情况页面
 */
public class TaskCompleteDetailFragment extends BaseRecyclerLoadFragment<ClassTaskCompleteDetail, StuTaskCompleteViewModel> {
	private static final String TAG = TaskCompleteDetailFragment.class.getSimpleName();
	public static final int STATUS_UNCOMPLETE = 0;
	public static final int STATUS_COMPLETE = 1;
	private ClassTaskInfo taskInfo;
	private int taskStatus;
	private boolean hideRemindButton;

	@Override
	protected StuTaskCompleteViewModel createViewModel() {
		return new ViewModelProvider(this).get(StuTaskCompleteViewModel.class);
	}

	@Override
	protected void initView(Bundle savedInstanceState, View view) {
		setBarsEnabled(false, false);
		// Arguments are required; a missing "task_status" reads as 0, which is STATUS_UNCOMPLETE.
		taskStatus = getArguments().getInt("task_status");
		hideRemindButton = getArguments().getBoolean("extra_data_2", false);
		// loadData dereferences taskInfo, so "task_info" must hold a ClassTaskInfo.
		taskInfo = (ClassTaskInfo) getArguments().getSerializable("task_info");
	}

	@Override
	protected String getDefaultEmptyTip(ViewGroup emptyView) {
		//更新任务完成和未完成的人数
		TaskDetailActivity activity = (TaskDetailActivity) getActivity();
		// Uncompleted count is total minus finished; for example, 40 total and 25 finished gives
		// tabs of 15 and 25. The host must be TaskDetailActivity, or this cast throws. A success
		// with no data keeps the counts the tabs show.
		if (data != null) {
			activity.updateTabCounts(data.courseInfoVo.totalNum - data.courseInfoVo.finishedNum, data.courseInfoVo.finishedNum);
		}
		return getString(taskStatus == STATUS_COMPLETE ? R.string.leat_task_complete_status_empty_tip2 : R.string.leat_task_complete_status_empty_tip1);
	}

	@Override
	protected boolean canPullToRefresh() {
		return true;
	}

	@Override
	protected void loadData(int mode) {
		viewModel.loadTaskComplete(mode, taskStatus, taskInfo.id, taskInfo.classId);
	}

	@Override
	protected void bindBottomContainer(FrameLayout container, Button button) {
		// There is no remind button on the completed list, or when the caller asked to hide it.
		if (taskStatus == STATUS_COMPLETE || hideRemindButton) {
			return;
		}
		container.setVisibility(View.VISIBLE);
		button.setVisibility(View.VISIBLE);
		button.setEnabled(true);
		button.setText(getString(R.string.leat_remind_complete_task));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.bytedance.applog.q.a_2.a(v);
				// The reminder is sent for data.dataList as it stands at the moment of the tap.
				viewModel.remindStudents(taskInfo.id, taskInfo.type, data.dataList);
			}
		});
	}

	@Override
	protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
		//更新任务完成和未完成的人数
		TaskDetailActivity activity = (TaskDetailActivity) getActivity();
		// Uses the same count formula as getDefaultEmptyTip and runs when the list is built, so
		// both tabs show the counts from this load.
		activity.updateTabCounts(data.courseInfoVo.totalNum - data.courseInfoVo.finishedNum, data.courseInfoVo.finishedNum);


		//自定义头部
		View headView = LayoutInflater.from(getContext()).inflate(R.layout.leat_item_stu_task_head, recyclerView, false);
		setHeaderView(headView);
		setRecyclerOverScrollType(2);

		//列表底部留空一些
		getRecyclerView().setPadding(0, 0, 0, UiUtils.dpToPx(15));
		getRecyclerView().setClipToPadding(false);
		// The header row is shown only on the completed list.
		headView.findViewById(R.id.rl_stu_task_head).setVisibility(taskStatus == STATUS_COMPLETE ? View.VISIBLE : View.GONE);
		CommonAdapter<ClassTaskCompleteDetail.StudentAssignmentOverviewVo> adapter = new CommonAdapter<ClassTaskCompleteDetail.StudentAssignmentOverviewVo>(getContext(), R.layout.leat_item_stu_task_complete, data.dataList) {
			@Override
			protected void convert(ViewHolder holder, ClassTaskCompleteDetail.StudentAssignmentOverviewVo stuItem, final int position) {
				holder.setText(R.id.tv_stu_name, stuItem.name);
				holder.setText(R.id.tv_stu_number, stuItem.code);
				if (taskStatus == STATUS_COMPLETE) {
					//已完成：显示完成时间和得分
					holder.setVisible(R.id.cpb_complete_progress, false).setVisible(R.id.tv_complete_time, true).setVisible(R.id.tv_task_score, true);
					holder.setText(R.id.tv_complete_time, DateUtils.formatDate(stuItem.finishTime, "yyyy.MM.dd"));
					holder.setText(R.id.tv_task_score, StringUtils.formatDecimal(stuItem.score) + TaskCompleteDetailFragment.this.getString(R.string.leat_score));
				} else {
					//如果是未完成，使用圆环图标，设置百分比，以及文本
					CommonCircleProgressbar progressView = (CommonCircleProgressbar) holder.getView(R.id.cpb_complete_progress);
					// Rounded to the nearest whole percent, so 66.5 becomes 67 for both the ring
					// and its label.
					int percentP = (int) Math.round(stuItem.finishedPercent);
					progressView.setProgress(percentP);
					progressView.setText(percentP + "%");
					progressView.setVisibility(View.VISIBLE);
					holder.setVisible(R.id.tv_complete_time, false).setVisible(R.id.tv_task_score, false).setVisible(R.id.cpb_complete_progress, true);
				}
				// mDatas is the adapter's list; its last row drops the divider and uses the bottom
				// background, while every other row gets a white background.
				holder.setVisible(R.id.view_line2, position != mDatas.size() - 1);
				holder.setBackgroundRes(R.id.rl_stu_task_complete, position == mDatas.size() - 1 ? R.drawable.leat_bg_total_classes_bottom : R.color.base_white);
			}
		};
		adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				//减去头部占用的位置
				position--;
				// Position 1 is the first student, which becomes index 0 after the decrement; taps
				// on rows of the uncompleted list do nothing.
				if (taskStatus == STATUS_COMPLETE) {
					viewModel.loadCourse(taskInfo.courseId, taskInfo.id, taskInfo.type, data.dataList.get(position).studentId, data.dataList.get(position).studentSsoId, data.dataList.get(position).name);
				}
			}
		});
		return adapter;
	}
}
