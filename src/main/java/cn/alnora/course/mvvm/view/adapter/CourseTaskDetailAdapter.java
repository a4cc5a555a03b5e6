/*
 * Shows an assignment's status as an expandable list whose groups are lists of RankBean rows.
 * Group 0 reports study time on a coordinate bar of min, average and max minutes with the user's
 * avatar placed at their own time. Group 1 shows card completion on a progress bar. Group 2 shows
 * scores on a grade coordinate bar, placing the user's avatar only once all cards are done.
 * Children are ranking rows with the same like toggle as the ranking list, and both compute
 * helpers map a value onto a 0 to 100 position between a minimum and a maximum.
 */
package cn.alnora.course.mvvm.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alnora.basicres.adapter.ExpandableBaseAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.event.LikeGradeEvent;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.commonsdk.weight.CommonCoordinateView;
import cn.alnora.commonsdk.weight.CommonProgressBar;
import cn.alnora.course.R;
import cn.alnora.course.entity.GetAssignmentStatusResult;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 作业详情列表
 */
public class CourseTaskDetailAdapter extends ExpandableBaseAdapter<List<GetAssignmentStatusResult.RankBean>> {


    /**
     * The summary shared by every group row; it is assigned only in the constructor.
     */
    GetAssignmentStatusResult assignmentStatus;

    public CourseTaskDetailAdapter(Context context, List<List<GetAssignmentStatusResult.RankBean>> datas, GetAssignmentStatusResult assignmentStatus) {
        super(context, datas, R.layout.cor_item_task_detail_parent, R.layout.cor_item_task_detail_child);
        this.assignmentStatus = assignmentStatus;
    }

    @Override
    public void convertGroup(ViewHolder holder, int groupPosition, boolean isExpanded) {
        holder.getView(R.id.iv_arrow).setRotation(isExpanded ? 180f : 0f);
        // The background strip appears only for an expanded group that actually has children.
        holder.setVisible(R.id.v_bg, isExpanded && getChildrenCount(groupPosition) > 0);
        // Group 1 hides both the open-rank label and the arrow; the other groups show them.
        holder.setVisible(R.id.tv_open_rank, groupPosition != 1);
        holder.setVisible(R.id.iv_arrow, groupPosition != 1);
        CommonCoordinateView coordinateView = holder.getView(R.id.v_coordinate);
        CommonProgressBar progressBar = holder.getView(R.id.progress_bar);
        if (groupPosition == 0) {
            // My duration is rounded up to whole minutes by adding 59 seconds first, so 90000 ms
            // reads as 2 minutes.
            holder.setText(R.id.tv_title, UiUtils.getStringById(R.string.comm_have_studied) +
                    (assignmentStatus.myDuration + 59 * 1000) / (60 * 1000) + UiUtils.getStringById(R.string.comm_minute_en));
            holder.setText(R.id.tv_sub_title, UiUtils.getStringById(R.string.comm_durations_of_other_students));
            coordinateView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            List<CommonCoordinateView.CoordinateItem> bottomItems = new ArrayList<>();
            // The bottom axis always has three labels: the minimum at 0, the average at its
            // computed position, and the maximum at 100.
            bottomItems.add(new CommonCoordinateView.CoordinateItem(0, (assignmentStatus.minDuration + 59 * 1000) / (60 * 1000) + UiUtils.getStringById(R.string.comm_minute_en)));
            // For example, min 1000, average 4000 and max 5000 place the average at 3000 * 100 /
            // 4000 = 75. Inputs outside the handled cases fall back to 50.
            int percentOfAverage = computeBarPercent(assignmentStatus.averageDuration, assignmentStatus.minDuration, assignmentStatus.maxDuration, 50, false);
            bottomItems.add(new CommonCoordinateView.CoordinateItem(percentOfAverage, UiUtils.getStringById(R.string.comm_average) + (assignmentStatus.averageDuration + 59 * 1000) / (60 * 1000) + UiUtils.getStringById(R.string.comm_minute_en)));
            bottomItems.add(new CommonCoordinateView.CoordinateItem(100, (assignmentStatus.maxDuration + 59 * 1000) / (60 * 1000) + UiUtils.getStringById(R.string.comm_minute_en)));
            List<CommonCoordinateView.CoordinateItem> topItems = new ArrayList<>();
            // Passing true means that when min, max and my time are all equal and positive, the
            // avatar sits at 100 while the average label sits at 50.
            int percentOfUser = computeBarPercent(assignmentStatus.myDuration, assignmentStatus.minDuration, assignmentStatus.maxDuration, 50, true);
            // The marker uses the logged-in user's avatar from the session.
            topItems.add(new CommonCoordinateView.CoordinateItem(percentOfUser, UserSession.getUserInfo().img));
            coordinateView.setCoordinateTexts(bottomItems);
            coordinateView.setTipHeads(topItems);
        } else if (groupPosition == 1) {
            holder.setText(R.id.tv_title, UiUtils.getStringById(R.string.comm_have_completed) + assignmentStatus.cardFinishedNum + UiUtils.getStringById(R.string.comm_piece_of_course_card));
            // Completion requires no unfinished cards and at least one finished card, which fills
            // the bar to 100.
            if (assignmentStatus.cardUnFinishedNum == 0 && assignmentStatus.cardFinishedNum > 0) {
                holder.setText(R.id.tv_sub_title, UiUtils.getStringById(R.string.comm_you_have_finished_all_course_card));
                progressBar.setPercent(100);
            } else if (assignmentStatus.cardUnFinishedNum > 0) {
                holder.setText(R.id.tv_sub_title, UiUtils.getStringById(R.string.comm_just_surplus)
                        + assignmentStatus.cardUnFinishedNum + UiUtils.getStringById(R.string.comm_fighting_for_last_course_cards));
                // Finished cards are placed between 0 and the total: 3 finished and 1 unfinished
                // gives 3 * 100 / 4 = 75.
                int property2 = computeBarPercent(assignmentStatus.cardFinishedNum, 0, assignmentStatus.cardFinishedNum + assignmentStatus.cardUnFinishedNum, 0, true);
                progressBar.setPercent(property2);
            } else {
                // Reached when both counts are zero (or negative), giving an empty subtitle and an
                // empty bar.
                holder.setText(R.id.tv_sub_title, "");
                progressBar.setPercent(0);
            }
            coordinateView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (groupPosition == 2) {
            // The average score is shown only under the same completion rule as group 1; a null
            // average is printed as "0".
            if (assignmentStatus.cardUnFinishedNum == 0 && assignmentStatus.cardFinishedNum > 0) {
                holder.setText(R.id.tv_title, UiUtils.getStringById(R.string.comm_average_score)
                        + (assignmentStatus.averageGrade == null ? "0" : StringUtils.formatDecimalValue(assignmentStatus.averageGrade)) + UiUtils.getStringById(R.string.comm_score));
            } else {
                holder.setText(R.id.tv_title, UiUtils.getStringById(R.string.comm_not_completed));
            }
            holder.setText(R.id.tv_sub_title, UiUtils.getStringById(R.string.comm_grades_of_other_students));
            coordinateView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            List<CommonCoordinateView.CoordinateItem> bottomItems = new ArrayList<>();
            bottomItems.add(new CommonCoordinateView.CoordinateItem(0, StringUtils.formatDecimalValue(assignmentStatus.minGrade)));
            // Grade positions use the Double helper, which treats null grades as 0.
            int percentOfAverage = computeBarPercentFromDouble(assignmentStatus.averageGrade, assignmentStatus.minGrade, assignmentStatus.maxGrade, 50, false);
            bottomItems.add(new CommonCoordinateView.CoordinateItem(percentOfAverage, UiUtils.getStringById(R.string.comm_average) + StringUtils.formatDecimalValue(assignmentStatus.averageGrade)));
            bottomItems.add(new CommonCoordinateView.CoordinateItem(100,StringUtils.formatDecimalValue(assignmentStatus.maxGrade)));
            List<CommonCoordinateView.CoordinateItem> topItems = new ArrayList<>();
            // The user's marker is added only when all cards are finished. Otherwise an empty list
            // is passed, which leaves no avatar on the bar.
            if (assignmentStatus.cardUnFinishedNum == 0 && assignmentStatus.cardFinishedNum > 0) {
                int computeBarPercent = computeBarPercentFromDouble(assignmentStatus.myGrade, assignmentStatus.minGrade, assignmentStatus.maxGrade, 50, true);
                topItems.add(new CommonCoordinateView.CoordinateItem(computeBarPercent, UserSession.getUserInfo().img));
            }
            coordinateView.setCoordinateTexts(bottomItems);
            coordinateView.setTipHeads(topItems);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group list must be non-null; an empty list gives the group no children.
        return data.get(groupPosition).size();
    }

    @Override
    public GetAssignmentStatusResult.RankBean getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).get(childPosition);
    }

    @Override
    public void convertChild(ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        GetAssignmentStatusResult.RankBean child = getChild(groupPosition, childPosition);
        // Group 0 rows show the second name field and the time; other groups show the name, score
        // and like count. Every flag is set on both paths because rows are recycled.
        if (groupPosition == 0) {
            holder.setVisible(R.id.tv_name, false)
                    .setVisible(R.id.tv_score, false)
                    .setVisible(R.id.tv_like_number, false)
                    .setVisible(R.id.tv_name_second, true)
                    .setVisible(R.id.tv_time, true);
        } else {
            holder.setVisible(R.id.tv_name, true)
                    .setVisible(R.id.tv_score, true)
                    .setVisible(R.id.tv_like_number, true)
                    .setVisible(R.id.tv_name_second, false)
                    .setVisible(R.id.tv_time, false);
        }
        holder.setVisible(R.id.iv_medal, child.rank <= 3)
                .setVisible(R.id.tv_rank, child.rank > 3)
                .setVisible(R.id.v_top_line, childPosition != 0)
                .setImageResource(R.id.iv_medal, child.rank == 1 ? R.drawable.cor_icon_medal_1 : (child.rank == 2 ? R.drawable.cor_icon_medal_2 : R.drawable.cor_icon_medal_3))
                .setText(R.id.tv_rank, String.valueOf(child.rank))
                .setText(R.id.tv_name, child.studentInfo.name)
                .setText(R.id.tv_name_second, child.studentInfo.name)
                .setText(R.id.tv_time, (int) (child.duration + 59 * 1000) / (60 * 1000) + UiUtils.getStringById(R.string.comm_minute_en))
                .setText(R.id.tv_score, StringUtils.formatDecimalValue(child.score) + UiUtils.getStringById(R.string.comm_score))
                .setText(R.id.tv_like_number, child.likeNum > 999 ? 
                		UiUtils.getStringById(R.string.comm_999_plus) : String.valueOf(child.likeNum))
                .setOnClickListener(R.id.tv_like_number, v -> {
                    // The toggle changes the bound RankBean in place: a liked row loses one like,
                    // an unliked row gains one.
                    if (child.isLike) {
                        child.isLike = false;
                        child.likeNum--;
                    } else {
                        child.isLike = true;
                        child.likeNum++;
                    }
                    // Clamps at zero so unliking a row already at 0 cannot go negative.
                    if (child.likeNum < 0) {
                        child.likeNum = 0;
                    }
                    EventBus2.getInstance().post(new LikeGradeEvent(child.studentInfo.ssoId, child.isLike));
                    // Redraws every group and child so the icon and count reflect the new state.
                    notifyDataSetChanged();
                });
        TextView tvLikeNum = holder.getView(R.id.tv_like_number);
        // The heart drawable needs explicit bounds because setCompoundDrawables does not size it.
        Drawable drawable = context.getDrawable(child.isLike ? R.drawable.cor_icon_like : R.drawable.cor_icon_unlike);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvLikeNum.setCompoundDrawables(drawable, null, null, null);
        RelativeLayout layout = holder.getView(R.id.layout);
        // Only the last child in its group gets the rounded bottom background; the other rows are
        // reset to plain white, which matters for recycled views.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            layout.setBackgroundResource(R.drawable.comm_shape_white_corner_bottom_11);
        } else {
            layout.setBackgroundColor(Color.WHITE);
        }
        ImageView ivHead = holder.getView(R.id.iv_head);
        Glide.with(context)
                .load(child.studentInfo.imageUrl)
                .error(Glide.with(context).load(R.drawable.comm_icon_default_user_head).apply(RequestOptions.bitmapTransform(new CircleCrop())))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(ivHead);
    }


    /**
     * Checks run in order. Equal min, max and value with a positive max gives 100 for my value or
     * 50 for the average. Otherwise, equal to max gives 100, and equal to min gives 0. A
     * non-negative value inside a proper min-to-max range is scaled linearly. Anything else,
     * including a max of 0 or below, returns defaultPercent.
     */
    private int computeBarPercent(int myValue, int minValue, int maxValue, int defaultPercent, boolean isComputePercentOfMyValue) {
        if (maxValue > 0 && myValue == maxValue && myValue == minValue)
            return isComputePercentOfMyValue ? 100 : 50;

        if (maxValue > 0 && myValue == maxValue) {
            return 100;
        } else if (maxValue > 0 && myValue == minValue) {
            return 0;
        } else if (minValue >= 0 && maxValue > 0 && myValue >= 0 && minValue < maxValue && myValue >= minValue && maxValue >= myValue) {
            // The float product avoids int overflow and is rounded: 2 of 0 to 3 gives 66.67, which
            // becomes 67.
            return Math.round((myValue - minValue) * 100.0f / (maxValue - minValue));
        }
        return defaultPercent;
    }

    /**
     * The same rules apply to nullable Doubles, with null inputs treated as 0, so a null max
     * always yields the default.
     */
    private int computeBarPercentFromDouble(Double myValue, Double minValue, Double maxValue, int defaultPercent, boolean isComputePercentOfMyValue) {
        if (myValue == null)
            myValue = 0.0;
        if (minValue == null)
            minValue = 0.0;
        if (maxValue == null)
            maxValue = 0.0;
        // Equality is tested by an exact zero difference.
        if (maxValue > 0 && (myValue - maxValue) == 0.0 && (myValue - minValue) == 0.0)
            return isComputePercentOfMyValue ? 100 : 50;

        if (maxValue > 0 && (myValue - maxValue) == 0.0) {
            return 100;
        } else if (maxValue > 0 && (myValue - minValue) == 0.0) {
            return 0;
        } else if (minValue >= 0.0 && maxValue > 0 && myValue >= 0.0 && minValue < maxValue && myValue >= minValue && maxValue >= myValue) {
            // The cast truncates instead of rounding, so 2 of 0 to 3 gives 66 here, where the int
            // version gives 67.
            return (int) ((myValue - minValue) * 100.0 / (maxValue - minValue));
        }
        return defaultPercent;
    }
}
