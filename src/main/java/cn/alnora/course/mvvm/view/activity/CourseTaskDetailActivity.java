/*
 * Shows the results of one task for the current student and the class. loadData asks the view
 * model for a GetAssignmentStatusResult by the task id from the intent. createSuccessView builds
 * the list from it: three groups (duration ranks, an empty middle group, grade ranks). When every
 * card is finished, a header replaces the bottom bar and sums up the student's grade and class
 * ranking. Like events from EventBus arrive on the main thread and go to the view model together
 * with the same task id.
 */
package cn.alnora.course.mvvm.view.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.basicres.view.SExpandableListView;
import cn.alnora.commonsdk.entity.UserInfo;
import cn.alnora.commonsdk.entity.event.LikeGradeEvent;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.course.R;
import cn.alnora.course.entity.GetAssignmentStatusResult;
import cn.alnora.course.mvvm.view.adapter.CourseTaskDetailAdapter;
import cn.alnora.course.mvvm.viewmodel.CourseTaskDetailViewModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.xiaojinzi.component.anno.RouterAnno;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RouterAnno(path = "task_detail")
public class CourseTaskDetailActivity extends BaseLoadActivity<GetAssignmentStatusResult, CourseTaskDetailViewModel> {
    private SExpandableListView expandListView;
    private RelativeLayout bottomLayout;

    private void initViews(View rootView) {
        expandListView = rootView.findViewById(R.id.expand_list_view);
        bottomLayout = rootView.findViewById(R.id.rl_bottom);
        // Group order is fixed: 0 duration ranks, 1 an empty placeholder, 2 grade ranks. Null rank
        // lists become empty lists so the adapter always receives three lists.
        List detailList = new ArrayList<>();
        detailList.add(data.durationRankList == null ? new ArrayList<>() : data.durationRankList);
        detailList.add(new ArrayList<>());
        detailList.add(data.gradeRankList == null ? new ArrayList<>() : data.gradeRankList);
        expandListView.setLoadingMoreEnabled(false);
        expandListView.setSelector(getResources().getDrawable(R.drawable.cor_home_desc_parent_selector));
        expandListView.setAdapter(new CourseTaskDetailAdapter(this, detailList, data));
        expandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // analytics click hook
                com.bytedance.applog.q.a_2.a(parent, v, groupPosition, id);
                // Returning true consumes the click on group 1, so only that group never expands
                // or collapses.
                return groupPosition == 1;
            }
        });
        // For example, 0 unfinished and 5 finished shows the header. 0 unfinished and 0 finished
        // keeps the bottom layout instead.
        if (data.cardUnFinishedNum == 0 && data.cardFinishedNum > 0) {//当学生完成所有卡片，没有未完成的卡片时
            bottomLayout.setVisibility(View.GONE);
            View view = LayoutInflater.from(this).inflate(R.layout.cor_header_task_detail, null);
            expandListView.addHeaderView(view);
            ImageView ivHead = view.findViewById(R.id.iv_head);
            TextView tvName = view.findViewById(R.id.tv_name);
            TextView tvDesc = view.findViewById(R.id.tv_desc);
            UserInfo userInfo = UserSession.getUserInfo();
            // An empty UserInfo keeps the img and name reads below from failing when no user is in
            // session. Glide's error branch then shows the default round head.
            if (userInfo == null) {
                userInfo = new UserInfo();
            }
            Glide.with(this).load(userInfo.img).error(Glide.with(this).load(Integer.valueOf(R.drawable.comm_icon_default_user_head)).apply(RequestOptions.bitmapTransform(new CircleCrop()))).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ivHead);
            tvName.setText(userInfo.name);
            // A missing grade counts as 0, which selects the lowest wording tiers below.
            double grade = data.myGrade == null ? 0 : data.myGrade;
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(getString(R.string.comm_this_task_you_have_got));
            String defeat = StringUtils.formatDecimalValue(grade) + getString(R.string.comm_score);
            // start and end bracket only the appended score text, so the colour and bold spans
            // cover just that number and its unit.
            int start = builder.length();
            int end = start + defeat.length();
            builder.append(defeat);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.base_colorPrimary)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // A score of 80 or more picks the good-grade wording. Anything lower picks the normal
            // wording.
            builder.append(grade >= 80 ? getString(R.string.comm_good_grade_and_defeat_class) : getString(R.string.comm_normal_grade_and_defeat_class));
            // The "defeated N%" clause is added only when the percentage is present and non-zero
            // and the duration ranking holds more than one student.
            if (data.defeatPercent != null && data.defeatPercent.doubleValue() != 0 && data.durationRankList != null && data.durationRankList.size() > 1) {
                builder.append(getString(R.string.comm_defeat_class));
                // Pattern "#" prints a whole number, so 66.6 becomes "67".
                DecimalFormat df = new DecimalFormat("#");
                defeat = df.format(data.defeatPercent) + getString(R.string.comm_percent);
                start = builder.length();
                end = start + defeat.length();
                builder.append(defeat);
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.base_colorPrimary)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(getString(R.string.comm_multi_students_tip));
            }
            // Closing remark by tier: below 60, from 60 up to 80, and 80 or above. For example, 75
            // gives comm_fighting.
            builder.append(grade < 60 ? getString(R.string.comm_just_so_so) : grade < 80 ? getString(R.string.comm_fighting) : getString(R.string.comm_severe));
            tvDesc.setText(builder);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        // Bottom padding is 70dp while the bottom layout shows, to leave room for it, and 15dp
        // otherwise.
        expandListView.setPadding(0, 0, 0, UiUtils.dpToPx(bottomLayout.getVisibility() == View.VISIBLE ? 70 : 15));
    }

    @Override
    protected View createSuccessView() {
        View rootView = LayoutInflater.from(CourseTaskDetailActivity.this).inflate(R.layout.cor_activity_task_detail, null, false);
        initViews(rootView);

        return rootView;
    }

    @Override
    protected boolean checkInitBundle(Bundle initBundle) {
        setCenterTitle(getString(R.string.comm_task_detail));
        setLeftIconRes(R.drawable.base_icon_back_delete);
        // The id from extra_data_1 is stored before super.checkInitBundle, so loadData and like
        // events always have a non-null id.
        taskId = getIntent().getStringExtra("extra_data_1");
        if (taskId == null) {
            taskId = "";
        }
        return super.checkInitBundle(initBundle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void likeGrade(LikeGradeEvent event) {
        // Forwards the liked user and the like state, scoped to this task.
        viewModel.toggleLike(event.userId, event.like, taskId);
    }

    String taskId;

    @Override
    protected void loadData(int mode) {
        viewModel.loadDetail(taskId, mode);
    }


    @Override
    public boolean isEventBusEnabled() {
        // Returning true lets the base class register this activity so likeGrade receives
        // LikeGradeEvent.
        return true;
    }

    @Override
    protected CourseTaskDetailViewModel createViewModel() {
        return new ViewModelProvider(this).get(CourseTaskDetailViewModel.class);
    }
}
