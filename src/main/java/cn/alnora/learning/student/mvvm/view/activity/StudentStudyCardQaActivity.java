/*
 * Shows a fixed FAQ list of four question and answer pairs taken from string resources, with no
 * loading step. checkInitBundle gives the title bar the same white-on-card-colour theme as the
 * study card detail screen and makes the root container transparent. createContentView2 inflates
 * the layout and builds the list in order. It binds the list to StudentStudyCardDescAdapter inside
 * an over-scroll recycler view. createViewModel returns null, and nothing on this screen reads a
 * view model.
 */
package cn.alnora.learning.student.mvvm.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.basicres.view.CommonOverScrollRecyclerView;
import cn.alnora.learning.student.R;
import cn.alnora.learning.student.mvvm.view.adapter.StudentStudyCardDescAdapter;
import cn.alnora.learning.student.mvvm.viewmodel.StudentStudyCardViewModel;

import com.xiaojinzi.component.anno.RouterAnno;

import java.util.ArrayList;
import java.util.List;

@RouterAnno(path = "student_study_card_qa")
public class StudentStudyCardQaActivity extends BaseActivity<StudentStudyCardViewModel> {
    @Override
    protected boolean checkInitBundle(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.comm_faq));
        getTitleBar().applyTheme();
        setCenterTitleColor(R.color.base_white);
        setBackIconColor(R.color.base_white);
        setTitleBarLineVisible(false);
        setTitleBarBackgroundColor(R.color.comm_color_study_card_bg_start);
        // Unlike the detail screen, the transparent background is set during the bundle check, not
        // when the content view is built.
        getRootContainer().setBackgroundColor(getResources().getColor(R.color.base_transparent));
        return super.checkInitBundle(savedInstanceState);
    }
    
    @Override
    protected View createContentView2() {
    
        View view = LayoutInflater.from(this).inflate(R.layout.leas_activity_study_card_qa, null);
    
        CommonOverScrollRecyclerView overScrollRecyclerView = view.findViewById(R.id.recycler);
        StudentStudyCardDescAdapter adapter;
        overScrollRecyclerView.setOverScrollType(0);
        overScrollRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // StudyCardQuestion is nested in StudentStudyCardDescActivity, so it is named in full
        // here. The list order is the display order, and each qN string is paired with the aN
        // string of the same number.
        List<cn.alnora.learning.student.mvvm.view.activity.StudentStudyCardDescActivity.StudyCardQuestion> dataList = new ArrayList<>();
        dataList.add(new cn.alnora.learning.student.mvvm.view.activity.StudentStudyCardDescActivity.StudyCardQuestion(getString(R.string.comm_study_card_q1), getString(R.string.comm_study_card_a1)));
        dataList.add(new cn.alnora.learning.student.mvvm.view.activity.StudentStudyCardDescActivity.StudyCardQuestion(getString(R.string.comm_study_card_q2), getString(R.string.comm_study_card_a2)));
        dataList.add(new cn.alnora.learning.student.mvvm.view.activity.StudentStudyCardDescActivity.StudyCardQuestion(getString(R.string.comm_study_card_q3), getString(R.string.comm_study_card_a3)));
        dataList.add(new cn.alnora.learning.student.mvvm.view.activity.StudentStudyCardDescActivity.StudyCardQuestion(getString(R.string.comm_study_card_q4), getString(R.string.comm_study_card_a4)));
        // The adapter receives a finished list; nothing is added after this point.
        adapter = new StudentStudyCardDescAdapter(this, dataList);
        overScrollRecyclerView.setAdapter(adapter);
    
        return view;
    }
    
    @Override
    protected StudentStudyCardViewModel createViewModel() {
        // No view model is created, because the content is built entirely from resources.
        return null;
    }
}
