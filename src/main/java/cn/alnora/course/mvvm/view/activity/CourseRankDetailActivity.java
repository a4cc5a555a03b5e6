/*
 * Shows the ranking for one card of a course, and for students also their own totals and rank row.
 * checkInitBundle takes the CardRankResult from the intent, loadData requests the details by its
 * card, course and assignment ids, and createSuccessView inflates the page and calls bindViews.
 * The intent result decides which parts show, while the loaded data supplies the study time, the
 * ranking list and the student's own score. Tapping the like count on the own row changes it
 * locally and posts a LikeGradeEvent, whose handler asks the view model to toggle the like.
 */
package cn.alnora.course.mvvm.view.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.basicres.view.CommonOverScrollRecyclerView;
import cn.alnora.commonsdk.entity.event.LikeGradeEvent;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.course.R;
import cn.alnora.course.entity.CardRankResult;
import cn.alnora.course.mvvm.view.adapter.CourseRankDetailAdapter;
import cn.alnora.course.mvvm.viewmodel.CourseRankDetailViewModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.xiaojinzi.component.anno.RouterAnno;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RouterAnno(path = "rank_detail")
public class CourseRankDetailActivity extends BaseLoadActivity<CardRankResult, CourseRankDetailViewModel> {
    /**
     * Set from extra_data_1 in checkInitBundle; its isFinish and finishNum pick the layout, and
     * its ids key both the load request and like toggles.
     */
    CardRankResult rankResult;

    LinearLayout topLayout;
    TextView topTextView;
    TextView studyTimeView;
    TextView finishedTaskView;
    TextView highestScoreView;
    RelativeLayout bottomLayout;
    ImageView emptyImage;
    TextView tipView;
    RelativeLayout emptyLayout;
    RelativeLayout myRankLayout;
    ImageView medalView;
    ImageView headView;
    TextView rankView;
    TextView nameView;
    TextView scoreView;
    TextView likeCountView;
    CommonOverScrollRecyclerView rankRecyclerView;

    @Override
    protected View createSuccessView() {
        // bindViews reads data, so this relies on running after the load has finished.
        View mainView = LayoutInflater.from(this).inflate(R.layout.cor_activity_rank_detail, null, false);
        bindViews(mainView);
        return mainView;
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setTitleBarLineVisible(false);
        setCenterTitle(getString(R.string.comm_detail));
        setLeftIconRes(R.drawable.base_icon_back_delete);
        setTitleBarLineVisible(true);

        // Required: likeGrade, loadData and bindViews use rankResult without a null
        // check.
        rankResult = (CardRankResult) getIntent().getSerializableExtra("extra_data_1");

        return super.checkInitBundle(bundle);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void likeGrade(LikeGradeEvent event) {
        // The third argument joins course id and card id with a slash; for example, courseId c1
        // and cardId k2 give c1/k2.
        viewModel.toggleLike(event.userId, event.like, new StringBuilder(rankResult.courseId).append("/").append(rankResult.cardId).toString());
    }

    @Override
    protected void loadData(int mode) {
        viewModel.loadRankDetail(rankResult.cardId, rankResult.courseId, rankResult.assignmentId, mode);
    }

    @Override
    protected CourseRankDetailViewModel createViewModel() {
        return new ViewModelProvider(this).get(CourseRankDetailViewModel.class);
    }

    /**
     * Runs from createSuccessView and reads data, so data must be loaded.
     */
    private void bindViews(View rootView) {
        topLayout = rootView.findViewById(R.id.ll_top);
        topTextView = rootView.findViewById(R.id.tv_top);
        studyTimeView = rootView.findViewById(R.id.tv_study_time);
        finishedTaskView = rootView.findViewById(R.id.tv_finished_task);
        highestScoreView = rootView.findViewById(R.id.tv_highest_score);
        rankRecyclerView = rootView.findViewById(R.id.recycler_rank);
        bottomLayout = rootView.findViewById(R.id.rl_bottom);
        emptyLayout = rootView.findViewById(R.id.v_empty);
        emptyImage = rootView.findViewById(R.id.iv);
        tipView = rootView.findViewById(R.id.tv_tip);
        myRankLayout = rootView.findViewById(R.id.layout);
        medalView = rootView.findViewById(R.id.iv_medal);
        headView = rootView.findViewById(R.id.iv_head);
        rankView = rootView.findViewById(R.id.tv_rank);
        nameView = rootView.findViewById(R.id.tv_name);
        scoreView = rootView.findViewById(R.id.tv_score);
        likeCountView = rootView.findViewById(R.id.tv_like_number);

        // Teachers see only the list; students who finished or have at least one finished task see
        // the stats block, and other students see the plain top text.
        if (UserSession.isTeacher()) {
            topLayout.setVisibility(View.GONE);
            topTextView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            if (rankResult.isFinish || rankResult.finishNum > 0) {
                topLayout.setVisibility(View.VISIBLE);
                topTextView.setVisibility(View.GONE);
                // The bottom bar shows only while the card is unfinished, and the list's bottom
                // margin follows it: 63dp while unfinished, 0 when finished, which updateMyRank
                // may raise to 60.
                bottomLayout.setVisibility(rankResult.isFinish ? View.GONE : View.VISIBLE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rankRecyclerView.getLayoutParams();
                layoutParams.bottomMargin = UiUtils.dpToPx(rankResult.isFinish ? 0 : 63);
                rankRecyclerView.setLayoutParams(layoutParams);

                // 设置数据
                String stringTime;
                if (data.studentDuration > 0) {
                    // Adding 59 seconds before integer division rounds any partial minute up:
                    // 90,000 ms becomes 149,000 and shows 2 minutes, and 3,700,000 ms becomes
                    // 3,759,000, which shows 1 hour and 2 minutes. The sum is written back into
                    // data.
                    data.studentDuration += 59 * 1000;
                    if (data.studentDuration >= 60 * 60 * 1000) {
                        stringTime =
                                ((int) (data.studentDuration / (60 * 60 * 1000))) + getString(R.string.comm_hour_en) +
                                (int) (data.studentDuration % (60 * 60 * 1000) / (60 * 1000)) + getString(R.string.comm_minute_en);
                    } else {
                        stringTime = (int) (data.studentDuration / (60 * 1000)) + getString(R.string.comm_minute_en);
                    }

                } else {
                    stringTime = "0" + getString(R.string.comm_minute_en);
                }
                studyTimeView.setText(stringTime);
                // A null average score shows an empty text rather than a formatted number.
                finishedTaskView.setText(rankResult.finishNum + getString(R.string.comm_task_num_tip_en));
                highestScoreView.setText(rankResult.averageScore == null ? "" : StringUtils.formatDecimalValue(rankResult.averageScore) + getString(R.string.comm_score));

                // Called only on this student branch and after the margin above, so its own margin
                // can override it.
                updateMyRank();
            } else {
                topLayout.setVisibility(View.GONE);
                topTextView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
            }
        }

        rankRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is told whether the bottom bar is visible, so the visibility must be settled
        // above before this line.
        CourseRankDetailAdapter adapter = new CourseRankDetailAdapter(this, data.scoreRank, bottomLayout.getVisibility() == View.VISIBLE);
        rankRecyclerView.setAdapter(adapter);
        // The adapter is set even when the list is empty; emptyLayout is then made visible below.
        rankRecyclerView.setOverScrollType(2);

        // 判断列表数据的长度，如果为空，则显示缺省视图
        if (data.scoreRank == null || data.scoreRank.size() == 0) {
            // Only teachers get a different empty image; students keep the layout's own image.
            emptyLayout.setVisibility(View.VISIBLE);
            if (UserSession.isTeacher()) {
                emptyImage.setImageResource(R.drawable.comm_icon_empty_teacher);
            }
            tipView.setText(getString(R.string.base_empty_data_tip));
        }
    }

    /**
     * Fills the student's own row and is called again after each like tap, so it rebinds every
     * view, the click listener and the avatar each time.
     */
    void updateMyRank() {
        // 未完成或没有自己的排名时不显示当前排名
        if (!rankResult.isFinish || data.studentScoreVo == null) return;
        CardRankResult.ScoreRankBean scoreRankBean = data.studentScoreVo;
        myRankLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rankRecyclerView.getLayoutParams();
        layoutParams.bottomMargin = UiUtils.dpToPx(60);
        rankRecyclerView.setLayoutParams(layoutParams);

        // Ranks 1 to 3 show a medal and hide the number; rank 4 and above show the number. The
        // medal is image 1 or 2 by rank and the third image for any other rank.
        medalView.setVisibility(scoreRankBean.rank <= 3 ? View.VISIBLE : View.GONE);
        rankView.setVisibility(scoreRankBean.rank > 3 ? View.VISIBLE : View.GONE);
        medalView.setImageResource(
                scoreRankBean.rank == 1 ? R.drawable.cor_icon_medal_1 :
                        scoreRankBean.rank == 2 ? R.drawable.cor_icon_medal_2 : R.drawable.cor_icon_medal_3
        );
        rankView.setText(String.valueOf(scoreRankBean.rank));
        nameView.setText(scoreRankBean.studentInfo.name);
        scoreView.setText(StringUtils.formatDecimalValue(scoreRankBean.score) + UiUtils.getStringById(R.string.comm_score));
        likeCountView.setText(String.valueOf(scoreRankBean.likeNum));
        // The tap flips isLike and moves likeNum by one, clamping at 0 so an unlike from 0 stays
        // at 0, then posts the event with the student's ssoId and redraws this row.
        likeCountView.setOnClickListener((view) -> {
            if (scoreRankBean.isLike) {
                scoreRankBean.isLike = false;
                scoreRankBean.likeNum--;
            } else {
                scoreRankBean.isLike = true;
                scoreRankBean.likeNum++;
            }
            if (scoreRankBean.likeNum < 0) {
                scoreRankBean.likeNum = 0;
            }
            EventBus2.getDefault().post(new LikeGradeEvent(scoreRankBean.studentInfo.ssoId, scoreRankBean.isLike));
            updateMyRank();
        });
        // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
        // drawable's minimum size first.
        Drawable res = getResources().getDrawable(scoreRankBean.isLike ? R.drawable.cor_icon_like : R.drawable.cor_icon_unlike);
        res.setBounds(0, 0, res.getMinimumWidth(), res.getMinimumHeight());
        likeCountView.setCompoundDrawables(res, null, null, null);
        myRankLayout.setBackgroundColor(-1);
        // The avatar is circle-cropped, and a failed load falls back to the default head image
        // with the same crop.
        Glide.with(CourseRankDetailActivity.this)
                .load(scoreRankBean.studentInfo.imageUrl)
                .error(Glide.with(CourseRankDetailActivity.this).load(cn.alnora.commonsdk.R.drawable.comm_icon_default_user_head)
                        .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())))
                .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                .into(headView);
    }

}
