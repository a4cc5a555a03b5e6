/*
 * Shows one student's result for an assignment or test: the name and submit-time header, an
 * objective summary, and a subjective summary with one index row per question group.
 * createSuccessView inflates the layouts, binds the views and fills them from the loaded `data`
 * via initData, which setData runs again on each reload. computeScores and showRatingIfNeeded
 * store totals and flags in fields that initData then reads. Tapping a question row routes to a
 * question preview with request code 1001, and an OK result reloads the detail and posts an update
 * event.
 */
package cn.alnora.test.teacher.mvvm.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.event.EventBus2;
import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.test.teacher.R;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestDetailInfo;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestExamDetailInfo;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestInfo;
import cn.alnora.test.teacher.mvvm.model.entity.event.AssignmentDetailUpdateEvent;
import cn.alnora.test.teacher.mvvm.view.weight.AssignmentTestExamDetailIndexView;
import cn.alnora.test.teacher.mvvm.viewmodel.AssignmentTestExamDetailViewModel;

import com.xiaojinzi.component.impl.Router;

import java.util.Date;
import java.util.List;

public class AssignmentTestExamDetailActivity extends BaseLoadActivity<AssignmentTestExamDetailInfo, AssignmentTestExamDetailViewModel>
    implements AssignmentTestExamDetailIndexView.ExamIndexClickListener{

    private static final String TAG = AssignmentTestExamDetailActivity.class.getSimpleName();

    private LinearLayout linearContainer;

    private TextView examNameView;

    private TextView submitTimeView;

    private TextView readTeacherView;

    private RelativeLayout subjectiveLayout;

    private TextView subTotalPointView;

    private TextView subGetPointView;

    private TextView evaluationView;

    private RelativeLayout objectiveLayout;

    private TextView objectiveTotalPointView;

    private LinearLayout itemContainer;

    private View lineTopView;

    private TextView objectiveGetPointView;

    private TextView ratingView;

    /**
     * Read from intent extra "extra_data_1"; its title becomes the page title and its
     * peer-evaluation flags control the evaluation label.
     */
    private AssignmentTestInfo.Exercises exercises;

    /**
     * Read from intent extra "extra_data_2"; supplies the student's name and number and the ids
     * used to build the question preview path.
     */
    private AssignmentTestDetailInfo.StuExam studentExam;

    /**
     * Sum of `score` over every subjective question, rebuilt by each computeScores call.
     */
    private Float totalScore;

    /**
     * Sum of `userScore` over subjective questions whose isRate is 2.
     */
    private Float userTotalScore;

    private int questionCount = 0;

    /**
     * Set by computeScores once any question has isRate 2; the student's subjective score is shown
     * only when this is true.
     */
    private boolean hasUserScore;

    private View rootView;

    /**
     * Once true, showRatingIfNeeded stops scanning, so the rating label is turned on at most once.
     */
    private boolean hasRatingQuestion;

    @Override
    protected View createSuccessView() {
        // Inflated without a parent; the base class receives it as the return value.
        rootView = LayoutInflater.from(this).inflate(R.layout.tst_activity_assignment_test_exam_detail,null);
        setTitleColors(R.color.base_white,R.color.base_text_h1_black);
        // The order matters: initView writes into the header views that initHeaderView finds, and
        // initData needs every view that initView binds.
        initHeaderView();
        initView();
        initData();
        return rootView;
    }

    private void initHeaderView(){
        View headerView = LayoutInflater.from(this).inflate(R.layout.tst_activity_assignment_test_exam_detail_header,null);
        examNameView = headerView.findViewById(R.id.tv_exam_name);
        submitTimeView = headerView.findViewById(R.id.tv_exam_submit_time);
        readTeacherView = headerView.findViewById(R.id.tv_read_teacher);
        addTitleBarCommHeader(headerView);
    }

    @Override
    protected boolean checkInitBundle(Bundle savedInstanceState) {
        // Both extras are required; if either is missing, this returns false before any title is
        // set.
        exercises = (AssignmentTestInfo.Exercises) getIntent().getSerializableExtra("extra_data_1");
        studentExam = (AssignmentTestDetailInfo.StuExam) getIntent().getSerializableExtra("extra_data_2");
        if (exercises == null || studentExam == null){
            return false;
        }
        setCenterTitle(exercises.title);
        setTitleBarLineVisible(false);
        setTitleAlphaLocked(true);
        return super.checkInitBundle(savedInstanceState);
    }

    private void initView(){
        // When num is empty only realName appears; otherwise the two are joined by two spaces, for
        // example "Ann  12".
        examNameView.setText(TextUtils.isEmpty(studentExam.num)?studentExam.realName:studentExam.realName+"  "+studentExam.num);
        // The teacher label stays empty when no teacher name was loaded, so no bare label prefix
        // is shown.
        readTeacherView.setText(TextUtils.isEmpty(data.tchName)?"":getString(R.string.tst_assignment_test_exam_detail_mark_teacher)+data.tchName);
        evaluationView = rootView.findViewById(R.id.tv_evaluation);
        objectiveLayout = rootView.findViewById(R.id.rl_objective_question);
        objectiveTotalPointView = rootView.findViewById(R.id.tv_objective_total_point);
        objectiveGetPointView = rootView.findViewById(R.id.tv_objective_get_point);
        itemContainer = rootView.findViewById(R.id.ll_item_container);
        lineTopView = rootView.findViewById(R.id.line_top);
        subTotalPointView = rootView.findViewById(R.id.tv_sub_total_point);
        subGetPointView = rootView.findViewById(R.id.tv_sub_get_points);
        subjectiveLayout = rootView.findViewById(R.id.rl_sub_question);
        ratingView = rootView.findViewById(R.id.tv_rating);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 matches the request code set in onExamIndexClick, so only a result from the
        // question preview triggers the reload and the update event.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            loadData(102);
            EventBus2.getInstance().post(new AssignmentDetailUpdateEvent(true, true, false));
        }
    }

    @Override
    protected void loadData(int mode) {
        // This override turns a refresh into a reload of the exam detail, and mode is passed
        // on to the view model.
        viewModel.loadExamDetail(exercises,studentExam,mode);
    }


    @Override
    protected void setData(AssignmentTestExamDetailInfo data) {
        initData();
    }

    @Override
    protected AssignmentTestExamDetailViewModel createViewModel() {
        return new ViewModelProvider(this).get(AssignmentTestExamDetailViewModel.class);
    }

    @SuppressLint("SetTextI18n")
    private void initData(){
        // A state of 2 shows the not-answered text instead of a time; any other state shows the
        // time only when submitTime is present.
        if (data.state == 2){
            submitTimeView.setText(getString(R.string.tst_assignment_test_exam_detail_not_answer));
        }else {
            if (!TextUtils.isEmpty(data.submitTime)){
                // submitTime is parsed as a decimal count of milliseconds, which is what
                // java.util.Date expects.
                submitTimeView.setText(String.format(getString(R.string.tst_assignment_test_study_submit_time),DateUtils.formatDateTime(new Date(Long.valueOf(data.submitTime)))));
            }
        }

        // The objective block and its top divider are hidden when either the total or the question
        // count is zero, so an empty block never shows.
        if(data.kgTotalScore == 0 || data.kgQuesCount == 0){
            lineTopView.setVisibility(View.GONE);
            objectiveLayout.setVisibility(View.GONE);
        }else {
            lineTopView.setVisibility(View.VISIBLE);
            objectiveLayout.setVisibility(View.VISIBLE);
            // For example, 5 questions worth 20 give the first title, 5, the second title, the
            // formatted 20, then the point suffix.
            objectiveTotalPointView.setText(getString(R.string.tst_assignment_test_exam_detail_total_title)
                    +data.kgQuesCount+getString(R.string.tst_assignment_test_exam_detail_total_title2)
                    + StringUtils.formatFloat((float) data.kgTotalScore)
                    +getString(R.string.tst_assignment_test_exam_detail_point));
            // The score text is set only when formatting gives a non-empty string.
            if (!TextUtils.isEmpty(StringUtils.formatFloat((float) data.kgGetScore))){
                objectiveGetPointView.setText(StringUtils.formatFloat((float) data.kgGetScore) + getString(R.string.tst_assignment_test_exam_detail_point));
            }
        }
        if (data.subjectiveArr != null && data.subjectiveArr.size() > 0){
            subjectiveLayout.setVisibility(View.VISIBLE);
            // Must run before the text below, since questionCount, totalScore and userTotalScore
            // are refreshed here.
            computeScores(data.subjectiveArr);
            subTotalPointView.setText(getString(R.string.tst_assignment_test_exam_detail_total_title)
                    +questionCount+getString(R.string.tst_assignment_test_exam_detail_total_title2)
                    +StringUtils.formatFloat(totalScore) + getString(R.string.tst_assignment_test_exam_detail_point));
            if (userTotalScore != null && hasUserScore){
                subGetPointView.setText(StringUtils.formatFloat(userTotalScore) + getString(R.string.tst_assignment_test_exam_detail_point));
            }
            // Shown only when both peer-evaluation flags on the exercise equal 1.
            evaluationView.setVisibility(exercises.peerEvaluationFlag == 1 && exercises.peerEvaluationEnable == 1?View.VISIBLE:View.GONE);
            evaluationView.setText(TextUtils.isEmpty(data.commentName)?""
                    :String.format(getString(R.string.tst_assignment_test_exam_detail_evaluation_by_group_name),data.commentName));
            // initData also runs after each reload, so the old rows are cleared first to avoid
            // duplicates.
            itemContainer.removeAllViews();
            for (int i = 0; i < data.subjectiveArr.size(); i++) {
                // A group's quesList may be null here; the rating scan skips such groups, and no
                // index view is built for them, since it counts and lists the questions.
                showRatingIfNeeded(data.subjectiveArr.get(i).quesList);
                if (data.subjectiveArr.get(i).quesList == null) {
                    continue;
                }
                // The loop index i is passed as the row's position.
                AssignmentTestExamDetailIndexView indexView = new AssignmentTestExamDetailIndexView(this,data.subjectiveArr.get(i),i);
                itemContainer.addView(indexView);
                indexView.setClickExamIndexListener(this);
            }
        }else {
            subjectiveLayout.setVisibility(View.GONE);
        }
    }

    private void showRatingIfNeeded(List<AssignmentTestExamDetailInfo.Ques> quesList){
        // A null list is skipped. The scan stops at the first question whose isRate is 4.
        if (!hasRatingQuestion && quesList != null){
            for (int i = 0; i < quesList.size(); i++) {
                if (quesList.get(i).isRate == 4){
                    hasRatingQuestion = true;
                    ratingView.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Counts every question in non-null groups. For example, groups [score 10 with isRate 2 and
     * userScore 8, score 5 with isRate 1] and null give questionCount 2, totalScore 15,
     * userTotalScore 8, and hasUserScore true.
     */
    private void computeScores(List<AssignmentTestExamDetailInfo.Subjective> quesLists){
        questionCount = 0;
        // The counters are reset on each call, so a reload does not add to the previous totals.
        userTotalScore = totalScore = 0f;
        for (int i = 0; i < quesLists.size(); i++) {
            List<AssignmentTestExamDetailInfo.Ques> quesList = quesLists.get(i).quesList;
            if (quesList != null && quesList.size() != 0){
                for (int j = 0; j < quesList.size(); j++) {
                    AssignmentTestExamDetailInfo.Ques ques = quesList.get(j);
                    questionCount++;
                    totalScore += ques.score;
                    if (ques.isRate == 2){
                        hasUserScore = true;
                        userTotalScore += ques.userScore;
                    }
                }
            }
        }
    }

    @Override
    public void onExamIndexClick(AssignmentTestExamDetailInfo.Ques ques, int position) {
        // Builds a preview path from the student exam fields. It ends with "/courseware/u0/"
        // followed by the question's url and name joined by "/", then a fixed query string.
        String questionDetail = "/uex/_exerciseType_"+studentExam.type
                +"/_curriculaId_"+studentExam.curriculaId
                +"/_for_"+"default"
                +"/_teacherDelegate_"+studentExam.uid
                +"/preview.html#/"
                +studentExam.homeworkId
                +"/courseware/u0/"+ques.url.concat("/").concat(ques.name)+"?questIndex=0&sequence=first";

        // The route carries the path as "extra_data_2" and the class id as "extra_data_4". Request
        // code 1001 makes onActivityResult reload this page when the preview returns OK.
        Router.with(this)
                .host("cors")
                .path("study_task")
                .putInt("extra_data_1",10)
                .putString("extra_data_2",questionDetail)
                .putLong("extra_data_4",studentExam.classId)
                .requestCode(1001)
                .forward();
    }
}
