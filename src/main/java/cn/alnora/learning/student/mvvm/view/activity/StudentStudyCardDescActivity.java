/*
 * Introduces the study card with the same dark title bar as the activation screen. The heading has
 * its first six characters bolded and a gold gradient, and tv_title gets the same gradient. Four
 * fixed question and answer pairs from string resources are listed in a RecyclerView. The go
 * button routes to host "leas", path "student_study_card_activate", which is the path declared on
 * the activation activity.
 */
package cn.alnora.learning.student.mvvm.view.activity;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.learning.student.R;
import cn.alnora.learning.student.mvvm.view.adapter.StudentStudyCardDescAdapter;
import cn.alnora.learning.student.mvvm.viewmodel.StudentStudyCardViewModel;

import com.xiaojinzi.component.anno.RouterAnno;
import com.xiaojinzi.component.impl.Router;

import java.util.ArrayList;
import java.util.List;

@RouterAnno(path = "student_study_card_desc")

public class StudentStudyCardDescActivity extends BaseActivity<StudentStudyCardViewModel> {

    TextView tvUTalk;

    private void applyGradient(TextView textView) {
        // Width is text size times character count at call time, so it must run after the text is
        // set, as it does below.
        LinearGradient mLinearGradient = new LinearGradient(0, 0, textView.getPaint().getTextSize() * textView.getText().length(), 0,
                Color.parseColor("#ECD8C4"), Color.parseColor("#F6CFA3"), Shader.TileMode.CLAMP);
        textView.getPaint().setShader(mLinearGradient);
        textView.invalidate();
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitle(getString(R.string.comm_u_talk_study_card_title));
        getTitleBar().applyDarkStyle();
        setCenterTitleColor(R.color.base_white);
        setBackIconColor(R.color.base_white);
        setTitleBarLineVisible(false);
        setTitleBarBackgroundColor(R.color.comm_color_study_card_bg_start);
        getRootContainer().setBackgroundColor(getResources().getColor(R.color.base_transparent));
        return super.checkInitBundle(bundle);
    }

    @Override
    protected View createContentView2() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.leas_activity_study_card_desc, null);

        SpannableString spannableString = new SpannableString(getString(R.string.comm_u_talk_study_card));
        // The same rule applies here: the string must have at least six characters for the bold
        // span.
        spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        tvUTalk = rootView.findViewById(R.id.tv_u_talk);

        tvUTalk.setText(spannableString);
        applyGradient(tvUTalk);
        // tv_title keeps the text from the layout, and the gradient width is taken from that text.
        applyGradient(rootView.findViewById(R.id.tv_title));

        TextView tvGo = rootView.findViewById(R.id.tv_go);

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list is built locally from resources, and the order q1 to q4 is the display order.
        List<StudyCardQuestion> questionList = new ArrayList<>();
        questionList.add(new StudyCardQuestion(getString(R.string.comm_study_card_q1), getString(R.string.comm_study_card_a1)));
        questionList.add(new StudyCardQuestion(getString(R.string.comm_study_card_q2), getString(R.string.comm_study_card_a2)));
        questionList.add(new StudyCardQuestion(getString(R.string.comm_study_card_q3), getString(R.string.comm_study_card_a3)));
        questionList.add(new StudyCardQuestion(getString(R.string.comm_study_card_q4), getString(R.string.comm_study_card_a4)));
        recyclerView.setAdapter(new StudentStudyCardDescAdapter(this, questionList));

        tvGo.setOnClickListener(v ->{
            Router.with(this).host("leas").path("student_study_card_activate").forward();
        });

        return rootView;
    }

    @Override
    protected StudentStudyCardViewModel createViewModel() {
        // This page uses no view model; the content is all static resources plus one navigation
        // call.
        return null;
    }

    /**
     * A holder for one question and answer pair given to the description adapter. Being static, it
     * keeps no reference to the activity.
     */
    public static class StudyCardQuestion {
        public String question, answer;

        public StudyCardQuestion(String question, String answer) {
            this.question = question;
            this.answer = answer;
        }
    }
}
