/*
 * Shows one student's subject report. checkInitBundle reads the class, course and student ids from
 * the intent extras, and loadData asks the view model for that student's report in that course.
 * Once the base load activity holds the result in data, createSuccessView inflates the layout and
 * initView fills it. The large score is the first scoreList entry, or "0" if the list is empty,
 * painted with a translucent white gradient. Teachers also see the student's name from the "name"
 * extra and a different tip line.
 */
package cn.alnora.learning.student.mvvm.view.activity;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.commonsdk.entity.ClassInfoDetail;
import cn.alnora.commonsdk.manager.UserSession;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.learning.student.R;
import cn.alnora.learning.student.entity.GetReportResult;
import cn.alnora.learning.student.mvvm.view.adapter.StudentReportAdapter;
import cn.alnora.learning.student.mvvm.viewmodel.StudentReportViewModel;

import com.xiaojinzi.component.anno.RouterAnno;

/**
 * 学科成绩
 */
@RouterAnno(path = "student_report")
public class StudentReportActivity extends BaseLoadActivity<GetReportResult, StudentReportViewModel> {
    View rootView;

    TextView scoreText;

    RecyclerView courseRecycler;

    private TextView nameText, tipText;

    String classId, courseId, studentId;
    ImageView backButton;

    private ClassInfoDetail.Member member;


    /**
     * The gradient runs diagonally from (0, 2×textSize) up to (2×textSize, 0), switching from
     * faint to strong white between 40% and 60% of that line, and CLAMP holds the end colours
     * outside it. For example, a 40px text size gives a line from (0,80) to (80,0). The size is
     * read when this method is called, which here is before the score's size is changed to 50.
     */
    private void applyGradient(TextView textView) {
        LinearGradient mLinearGradient = null;
        mLinearGradient = new LinearGradient(0, textView.getPaint().getTextSize() * 2, textView.getPaint().getTextSize() * 2, 0,
                new int[]{Color.parseColor("#33ffffff"),Color.parseColor("#eeffffff")}, new float[]{0.4f, 0.6f}, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(mLinearGradient);
        textView.invalidate();
    }

    @Override
    protected View createSuccessView() {
        setTitleBarFlags(false,false);
        getRootContainer().setBackgroundColor(getResources().getColor(R.color.base_transparent));
        rootView = LayoutInflater.from(this).inflate(R.layout.leas_activity_report, null);
        initView();
        return rootView;
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        // These extras must be read before the first load, since loadData sends studentId and
        // courseId. classId is used only by the course list adapter.
        classId = getIntent().getStringExtra("extra_data_1");
        courseId = getIntent().getStringExtra("extra_data_2");
        studentId = getIntent().getStringExtra("extra_data_3");
        return super.checkInitBundle(bundle);
    }

    @Override
    protected StudentReportViewModel createViewModel() {
        return new ViewModelProvider(this).get(StudentReportViewModel.class);
    }

    void initView() {
        backButton =rootView.findViewById(R.id.iv_back);
        scoreText = rootView.findViewById(R.id.tv_score);
        courseRecycler = rootView.findViewById(R.id.recycler_course);
        tipText = rootView.findViewById(R.id.tv_tip);
        nameText = rootView.findViewById(R.id.tv_name);
        if (UserSession.isTeacher()){
            nameText.setText(getIntent().getStringExtra("name")+getString(R.string.comm_student));//学生
            tipText.setText(getString(R.string.comm_your_comprehensive_results_are));//你的综合成绩为:
        }
        courseRecycler.setLayoutManager(new LinearLayoutManager(this));
        // data is already filled when the success view is built. The adapter is attached only when
        // scoreList has entries, although the rows it shows come from data.datas.
        if (data.scoreList.size() > 0) {
            courseRecycler.setAdapter(new StudentReportAdapter(this, data.datas, classId, courseId, data.termEndStatus));
        }
        // An empty scoreList shows "0". Otherwise the first entry's studentScore is formatted, so
        // only index 0 is ever displayed.
        scoreText.setText(data.scoreList.size() == 0?"0":StringUtils.formatDecimalValue(data.scoreList.get(0).studentScore));
        applyGradient(scoreText);
        scoreText.setTextSize(50);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void loadData(int page) {
        // The base class supplies the page number, and it is passed straight through with the ids
        // read from the extras.
        viewModel.loadReport(studentId, courseId, page);
    }
}
