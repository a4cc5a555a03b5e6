/*
 * Builds a card for one subjective section of a student's exam: a title, a summary line with the
 * question count and summed score, and a flex grid holding one round index badge per question. The
 * constructor inflates the layout and renders at once, so the section's data must be complete when
 * the view is created. Each badge's look follows the question's isRate value, and the value 4 adds
 * a small orange hourglass marker. A tap on a badge passes that question and the section index
 * given at construction to the listener stored by setClickExamIndexListener.
 */
package cn.alnora.test.teacher.mvvm.view.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.test.teacher.R;
import cn.alnora.test.teacher.mvvm.model.entity.AssignmentTestExamDetailInfo;

import com.google.android.flexbox.FlexboxLayout;

public class AssignmentTestExamDetailIndexView extends LinearLayout {

    private Context mContext;
    private ExamIndexClickListener mClickListener;
    private TextView titleView;
    private TextView scoreView;
    private FlexboxLayout flexLayout;
    private AssignmentTestExamDetailInfo.Subjective subjective;
    /**
     * Passed back unchanged with every click; the view itself never uses it for layout.
     */
    private int sectionIndex;

    public AssignmentTestExamDetailIndexView(Context context, AssignmentTestExamDetailInfo.Subjective subjective, int sectionIndex) {
        super(context);
        this.mContext = context;
        this.subjective = subjective;
        this.sectionIndex = sectionIndex;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tst_item_assignment_test_exam_index, this);
        // Must run after inflate, because renderQuestions looks up child views that exist only
        // once the layout is attached to this view.
        renderQuestions();
    }

    @SuppressLint("SetTextI18n")
    private void renderQuestions() {
        titleView = findViewById(R.id.tv_subjective_title);
        scoreView = findViewById(R.id.tv_subjective_score);
        titleView.setText(subjective.name);
        // Adds up every question's score. For scores 2.5, 3 and 4.5 the total is 10.0. An empty
        // list leaves the total at 0 and the count at 0.
        Float totalScore = 0.f;
        for (int index = 0; index < subjective.quesList.size(); index++) {
            totalScore += subjective.quesList.get(index).score;
        }
        // The summary is four string resources joined around the question count and the total,
        // with the total formatted by StringUtils.formatFloat.
        scoreView.setText(mContext.getString(R.string.tst_assignment_test_exam_detail_total_title) +
                subjective.quesList.size() + mContext.getString(R.string.tst_assignment_test_exam_detail_total_title2)
                + StringUtils.formatFloat(totalScore) + mContext.getString(R.string.tst_assignment_test_exam_detail_point));
        flexLayout = findViewById(R.id.my_flex);

        // Each cell takes one fifth of the screen width. On a 1082 px screen, integer division
        // gives 216 px cells. Five cells fill a row only if the flex layout spans the whole
        // screen.
        int width = UiUtils.getScreenWidth();
        for (int index = 0; index < subjective.quesList.size(); index++) {
            // These are FrameLayout params because the badge's parent is the per-question
            // FrameLayout. They make the badge a centred 35dp square with 10dp above and below.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView indexView = new TextView(mContext);
            indexView.setTextSize(15);
            indexView.setGravity(Gravity.CENTER);
            layoutParams.width = UiUtils.dpToPx(35);
            layoutParams.height = UiUtils.dpToPx(35);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.topMargin = UiUtils.dpToPx(10);
            layoutParams.bottomMargin = UiUtils.dpToPx(10);
            indexView.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
            FrameLayout frameLayout = new FrameLayout(mContext);
            final AssignmentTestExamDetailInfo.Ques ques = subjective.quesList.get(index);
            frameLayout.setLayoutParams(params);
            indexView.setText(ques.qIndex);
            frameLayout.addView(indexView);
            // isRate 0 gives an outlined circle with primary-colour text. isRate 2 gives a filled
            // blue circle with white text. isRate 4 gives the same blue circle plus the hourglass
            // marker. Any other value keeps the TextView's default colour and no background.
            if (ques.isRate == 0) {
                indexView.setTextColor(mContext.getResources().getColor(R.color.base_colorPrimary));
                indexView.setBackgroundResource(R.drawable.tst_bg_circle_border);
            } else if (ques.isRate == 2) {
                indexView.setTextColor(mContext.getResources().getColor(R.color.base_white));
                indexView.setBackgroundResource(R.drawable.tst_bg_circle_blue);
            } else if (ques.isRate == 4) {
                indexView.setTextColor(mContext.getResources().getColor(R.color.base_white));
                indexView.setBackgroundResource(R.drawable.tst_bg_circle_blue);
                // The marker is a 20dp orange circle pinned to the top right, 10dp in from the
                // right and 5dp down, with a centred 10dp hourglass. It is added after the badge,
                // so it draws on top of it.
                FrameLayout.LayoutParams ques1Params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ques1Params.gravity = Gravity.RIGHT;
                ques1Params.width = UiUtils.dpToPx(20);
                ques1Params.height = UiUtils.dpToPx(20);
                ques1Params.rightMargin = UiUtils.dpToPx(10);
                ques1Params.topMargin = UiUtils.dpToPx(5);
                FrameLayout ques1Layout = new FrameLayout(mContext);
                ques1Layout.setBackgroundResource(R.drawable.tst_bg_circle_orange);
                ques1Layout.setLayoutParams(ques1Params);

                final FrameLayout.LayoutParams ques1Params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ques1Params1.gravity = Gravity.CENTER;
                ques1Params1.width = UiUtils.dpToPx(10);
                ques1Params1.height = UiUtils.dpToPx(10);
                ImageView ques1ImageView = new ImageView(mContext);
                ques1ImageView.setImageResource(R.drawable.tst_img_hourglass);
                ques1ImageView.setLayoutParams(ques1Params1);
                ques1Layout.addView(ques1ImageView);
                frameLayout.addView(ques1Layout);
            }

            // Only the badge text is clickable, not the cell or the marker. The lambda reads
            // mClickListener when the tap happens, so a listener set after construction still
            // receives every badge's clicks.
            indexView.setOnClickListener(v -> mClickListener.onExamIndexClick(ques, sectionIndex));
            flexLayout.addView(frameLayout);
        }
    }

    /**
     * Every badge reads this field at tap time, so replacing the listener redirects all existing
     * badges at once.
     */
    public void setClickExamIndexListener(ExamIndexClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Receives the tapped question and the section index this view was built with.
     */
    public interface ExamIndexClickListener {
        void onExamIndexClick(AssignmentTestExamDetailInfo.Ques ques, int sectionIndex);
    }

}
