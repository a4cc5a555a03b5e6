/*
 * Renders each section node of a book unit as a card with a cover image, a foldable description, a
 * tag strip, a nested task list, a progress bar and a rank link. The constructor copies course,
 * assignment and unit data into fields that every bind reads. convert builds a
 * CourseCardTaskAdapter for the node's groups, routes task clicks to the study page and records
 * analytics for students. While binding it also aggregates the groups into a CardRankResult, which
 * the rank link passes on, and writes the computed percent back onto the node.
 */
package cn.alnora.course.mvvm.view.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.basicres.view.CommonOverScrollRecyclerView;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.entity.event.AddCardToSelfStudyEvent;
import cn.alnora.commonsdk.manager.AnalyticsTracker;
import cn.alnora.commonsdk.manager.CourseCoverManager;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.mvvm.view.CommCardTagAdapter;
import cn.alnora.commonsdk.utils.BookUnitBuilder;
import cn.alnora.commonsdk.utils.transform.RoundedCornersTransform;
import cn.alnora.commonsdk.weight.CommonFoldableTextView;
import cn.alnora.commonsdk.weight.CommonHorizontalRecyclerView;
import cn.alnora.commonsdk.weight.CommonProgressBar;
import cn.alnora.course.R;
import cn.alnora.course.entity.CardRankResult;
import cn.alnora.update.widget.BaseDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.xiaojinzi.component.impl.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 卡片详情多级适配器
 **/
public class CourseCardDetailAdapter extends CommonAdapter<BookSection.Node> {

    /**
     * courseId and assignmentId are only copied into the CardRankResult built for each card;
     * courseId is also sent with lesson task analytics.
     */
    String courseId;
    String assignmentId;
    boolean canAddToSelfStudy;
    boolean isStudyMode;
    boolean isRankHidden;
    String unitName;
    String instanceId;
    String unitUrl;
    String imageUrl;
    /**
     * cardType picks both the route's extra_data_1 value and which analytics event fires; in study
     * mode types 2 and 3 are remapped at click time.
     */
    int cardType;
    String bookId;
    String unitId;

    public CourseCardDetailAdapter(Context context, BookUnit bookUnit, String courseId, String assignmentId, boolean canAddToSelfStudy, boolean isStudyMode, boolean isRankHidden, int cardType, String bookId, String unitId) {
        super(context, R.layout.cor_item_card_detail, bookUnit.nodes);
        this.courseId = courseId;
        this.assignmentId = assignmentId;
        // bookUnit.enrollData must be non-null here; its instanceId is later combined with each
        // group's joinUrl to build the courseware path.
        this.instanceId = bookUnit.enrollData.instanceId;
        this.unitUrl = bookUnit.url;
        this.imageUrl = bookUnit.image;
        this.canAddToSelfStudy = canAddToSelfStudy;
        this.isStudyMode = isStudyMode;
        this.isRankHidden = isRankHidden;
        this.cardType = cardType;
        this.bookId = bookId;
        this.unitId = unitId;
        this.unitName = bookUnit.name;
    }

    @Override
    protected void convert(ViewHolder holder, BookSection.Node node, int pos) {

        CommonFoldableTextView textView = holder.getView(R.id.tv_desc);

        // A description longer than two lines is folded, and tapping the tip opens a bottom sheet
        // showing the node's full name and description.
        textView.setFoldLines(2, new CommonFoldableTextView.OnTipClickListener() {

            @Override
            public boolean onTipClick(CommonFoldableTextView foldableTextView, boolean isFold) {

                Dialog dialog = new BaseDialog(mContext, cn.alnora.commonsdk.R.style.comm_bottom_no_title_dialog, R.layout.cor_dialog_card_desc) {

                    @Override
                    protected void initData() {

                    }

                    @Override
                    protected void initView() {

                        TextView tvTitle = findViewById(R.id.tv_title);
                        TextView tvDesc = findViewById(R.id.tv_content);

                        tvTitle.setText(node.name);
                        tvDesc.setText(node.desc);
                    }
                };

                // The sheet spans the full width (-1 is MATCH_PARENT) and wraps its content height
                // (-2 is WRAP_CONTENT), with a half dim behind it; zeroing the decor padding lets
                // the layout reach the screen edges.
                Window window = dialog.getWindow();
                window.setWindowAnimations(cn.alnora.commonsdk.R.style.comm_bottom_dialog_animation);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = -1;
                attributes.height = -2;
                attributes.dimAmount = 0.5f;
                window.setAttributes(attributes);
                window.setGravity(Gravity.BOTTOM);
                dialog.show();

                return false;
            }
        });

        textView.setTip("......", UiUtils.getStringById(R.string.comm_more), true);
        textView.setFoldTextColor(mContext.getResources().getColor(R.color.base_white));

        ImageView imageView = holder.getView(R.id.iv_card);

        // The node's own image wins, then the unit image; only when both are empty does the cover
        // come from a local resource chosen by the node's tags. Any load failure shows the default
        // course cover with the same rounded corners.
        if (TextUtils.isEmpty(node.image) && TextUtils.isEmpty(imageUrl)) {

            Glide.with(mContext).load(CourseCoverManager.getInstance().getCoverRes(node.tagList))
                    .error(Glide.with(mContext).load(R.drawable.comm_course_cover).apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(11)))).apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(11))).into(imageView);

        } else {

            Glide.with(mContext).load(TextUtils.isEmpty(node.image) ? imageUrl : node.image)
                    .error(Glide.with(mContext).load(R.drawable.comm_course_cover).apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(11)))).apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(11))).into(imageView);
        }

        CommonOverScrollRecyclerView recyclerView = holder.getView(R.id.recycler);
        recyclerView.setOverScrollType(0);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // A null list is replaced because the task adapter, the click handler and the score loop
        // below all iterate or index node.groups.
        if (node.groups == null) node.groups = new ArrayList<>();

        // Task scores are shown to students, and to teachers only in study mode.
        MultiItemTypeAdapter<BookSection.Group> adapter = new CourseCardTaskAdapter(mContext, node.groups, isStudyMode || !UserSession.isTeacher());

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                // Students cannot open a locked task; teachers open any task whatever its lock
                // state.
                if (!UserSession.isTeacher() && node.groups.get(position).lock)
                    return;

                // When self study is allowed, opening a task in a non-semester card also posts an
                // event that adds the card to self study.
                if (!node.isSemester && canAddToSelfStudy) EventBus2.getInstance().post(new AddCardToSelfStudyEvent(node.cardId));

                // The remap works on a local copy, so the field keeps its value for the analytics
                // branch below; cardType 2 in study mode routes with 5 but is still logged as a
                // lesson click.
                int finalCardType = cardType;

                if (isStudyMode) {
                    if (cardType == 2) {
                        finalCardType = 5;
                    } else if (cardType == 3) {
                        finalCardType = 6;
                    }
                }

                Router.with(mContext)
                        .host("cors")
                        .path("study_task")
                        .putString("webview_url", BookUnitBuilder.buildCoursewarePath(instanceId, node.groups.get(position).joinUrl))
                        .putInt("extra_data_1", finalCardType)
                        .forward();


                // Only student clicks are tracked. The label joins unit, node and task names with
                // hyphens, as in "Unit 1-Greetings-Warm up", and drops the unit part when the unit
                // name is empty.
                if (!UserSession.isTeacher()) {
                    StringBuilder sb = new StringBuilder();

                    String unitName = CourseCardDetailAdapter.this.unitName;
                    if (!TextUtils.isEmpty(unitName)) {
                        sb.append(unitName);
                        sb.append("-");
                    }

                    sb.append(node.name);
                    sb.append("-");
                    sb.append(node.groups.get(position).name);

                    String traceId = "";
                    // Types 2 and 5 count as lessons and send courseId; every other type counts as
                    // training and sends the node's cardId instead.
                    if (cardType == 2 || cardType == 5) {
                        AnalyticsTracker.trackLessonTaskClick(
                                bookId,
                                unitId,
                                courseId,
                                sb.toString(),
                                canAddToSelfStudy ? traceId : ""
                        );
                    } else {
                        AnalyticsTracker.trackTrainingTaskClick(
                                bookId,
                                unitId,
                                node.cardId,
                                sb.toString(),
                                canAddToSelfStudy ? traceId : ""
                        );
                    }
                }
             }
        });

        recyclerView.setAdapter(adapter);


        CommonHorizontalRecyclerView recyclerView1 = holder.getView(R.id.recycler_tag);
        List<String> tags = CourseCoverManager.getInstance().getTagNames(node.tagList);
        if (tags.size() == 0) {
            recyclerView1.setVisibility(View.GONE);
        } else {
            recyclerView1.setVisibility(View.VISIBLE);
            recyclerView1.setAdapter(new CommCardTagAdapter(mContext, tags));
        }

        String desc = node.desc;
        if (TextUtils.isEmpty(desc)) holder.setVisible(R.id.tv_desc, false);
        else holder.setVisible(R.id.tv_desc, true).setText(R.id.tv_desc, desc);


        // sort is zero-based, and the shown index is padded to two digits: sort 0 shows "01" and
        // sort 9 shows "10".
        int index = node.sort + 1;
        String rankStr;

        // Teachers see the check-ranks prompt unless ranks are hidden. Students see their school
        // rank when it is positive and the check-ranks prompt otherwise.
        if (UserSession.isTeacher()) {
            rankStr = !isRankHidden ? UiUtils.getStringById(R.string.comm_check_ranks) : "";
        } else {
            rankStr = node.rank <= 0 ?
                    UiUtils.getStringById(R.string.comm_check_ranks) :
                    UiUtils.getStringById(R.string.comm_your_school_rank_is) + node.rank + UiUtils.getStringById(R.string.comm_rank_unit);
        }


        CardRankResult cardRankResult = new CardRankResult();
        cardRankResult.assignmentId = assignmentId;
        cardRankResult.courseId = courseId;
        // The rank page identifies the card by the unit URL and the node URL joined with a slash.
        cardRankResult.cardId = unitUrl + "/" + node.url;

        double totalScore = 0;
        int totalCount = 0;
        boolean showScore = false;
        boolean isFinish;
        for (BookSection.Group group : node.groups) {

            // Since && binds tighter than ||, a group counts when it is complete or has a positive
            // score, and in both cases has a positive scoreSum. Complete groups scored 80 and 60
            // plus an incomplete unscored group give totalCount 2 and an average of 70; a complete
            // group with a null score still counts but adds 0.
            boolean hasScore = (group.isComplate || group.score != null && group.score > 0) && group.scoreSum != null && group.scoreSum > 0;
            isFinish = group.isComplate;

            if (isFinish) cardRankResult.finishNum += 1;
            if (hasScore) {
                totalCount++;
                if (group.score != null) totalScore += group.score;
            }

            if (!showScore && group.scoreSum != null && group.scoreSum > 0) showScore = true;
        }
        if (totalCount > 0) cardRankResult.averageScore = totalScore / totalCount;
        // The rank text is kept only when at least one group has a positive scoreSum.
        if (!showScore) rankStr = "";

        // With no groups, finishNum 0 equals size 0, so an empty card counts as finished.
        cardRankResult.isFinish = cardRankResult.finishNum == node.groups.size();

        holder.setText(R.id.tv_name, node.name)

                .setText(R.id.tv_index, index > 9 ? String.valueOf(index) : "0" + index)

                .setText(R.id.tv_time, UiUtils.getStringById(R.string.comm_expect) + node.suggestedDuration + UiUtils.getStringById(R.string.comm_minutes_to_complete))
                .setVisible(R.id.tv_time, node.suggestedDuration != 0)

                .setText(R.id.tv_number, node.studyNum + UiUtils.getStringById(R.string.comm_study_num))

                .setVisible(R.id.tv_task_flag, node.isSemester && canAddToSelfStudy)

                .setText(R.id.tv_rank, rankStr)
                .setVisible(R.id.tv_rank, !TextUtils.isEmpty(rankStr))

                .setOnClickListener(R.id.tv_rank, v -> {

                    Router.with(mContext)
                            .host("cor")
                            .path("rank_detail")
                            .putSerializable("extra_data_1", cardRankResult)
                            .forward();
                });

        // The percent is stored on the node itself, so it outlives this bind. With 3 of 4 groups
        // finished, 300f / 4 gives 75; with no groups, 0f / 0 is NaN and Math.round returns 0.
        node.percent = Math.round(cardRankResult.finishNum * 100f / node.groups.size());

        CommonProgressBar progressBar = holder.getView(R.id.progress_bar);
        progressBar.setPercent(node.percent);
        // Like the task scores, the progress bar is shown to students, and to teachers only in
        // study mode.
        holder.setVisible(R.id.progress_bar, !UserSession.isTeacher() || isStudyMode);
    }
}
