/*
 * Shows a study card's details: a headline with its first six characters bold, the expiry date,
 * the whole days left, and a list of activation log entries, plus routes to the FAQ and activation
 * screens. The base load activity calls loadData, which asks the view model for the card history.
 * Once loading succeeds, createSuccessView inflates the layout, keeps references to its views and
 * fills them through setData. checkInitBundle themes the title bar before the base class runs its
 * own checks.
 */
package cn.alnora.learning.student.mvvm.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.ui.BaseLoadActivity;
import cn.alnora.learning.student.R;
import cn.alnora.learning.student.study.adapter.ActiveLogItem;
import cn.alnora.learning.student.entity.GetStudyCardHistoryResult;
import cn.alnora.learning.student.mvvm.view.adapter.StudentCommonAdapter;
import cn.alnora.learning.student.mvvm.viewmodel.StudentStudyCardViewModel;

import com.xiaojinzi.component.anno.RouterAnno;
import com.xiaojinzi.component.impl.Router;

import java.text.SimpleDateFormat;
import java.util.Date;

@RouterAnno(path = "student_study_card_detail")
public class StudentStudyCardDetailActivity extends BaseLoadActivity<GetStudyCardHistoryResult, StudentStudyCardViewModel> {
   /**
    * These views are assigned in createSuccessView and read by setData, so setData must not run
    * before createSuccessView has assigned them.
    */
   TextView talkView, expireTimeView, remainingDaysView, activateView;
   RecyclerView recyclerView;
    
    @Override
    protected View createSuccessView() {
        getRootContainer().setBackgroundColor(getResources().getColor(R.color.base_transparent));
        View view = LayoutInflater.from(this).inflate(R.layout.leas_activity_study_card_detail, null);
        talkView = view.findViewById(R.id.tv_u_talk);
        expireTimeView = view.findViewById(R.id.tv_time);
        remainingDaysView = view.findViewById(R.id.tv_day);
        activateView = view.findViewById(R.id.tv_go);
        recyclerView = view.findViewById(R.id.recycler);
        
        // Fills the freshly inflated views from the base class's loaded data before the view is
        // returned.
        setData(data);
        
        return view;
    }
    
    @Override
    protected boolean checkInitBundle(Bundle savedInstanceState) {
        // The title bar is themed here, before the base class's own check, so the styling is in
        // place when the screen is built.
        setCenterTitle(getString(R.string.comm_u_talk_study_card_title));
        getTitleBar().applyTheme();
        setCenterTitleColor(R.color.base_white);
        setBackIconColor(R.color.base_white);
        setTitleBarLineVisible(false);
        setTitleBarBackgroundColor(R.color.comm_color_study_card_bg_start);
        setRightOneTitle(getString(R.string.comm_faq));
        setRightOneTitleColor(R.color.base_white);
        setRightOneTitleSize(14);
        return super.checkInitBundle(savedInstanceState);
    }
    
    @Override
    protected void onRightOneClick(View view) {
        Router.with(this).host("leas").path("student_study_card_qa").forward();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When a new intent reaches this existing instance, it triggers onPagerClick instead of
        // creating a second screen.
        onPagerClick();
    }
    
    @Override
    protected void loadData(int refreshMode) {
        viewModel.loadStudyCardHistory(refreshMode);
    }
    
    @Override
    protected void setData(GetStudyCardHistoryResult data) {
        
        SpannableString s = new SpannableString(getString(R.string.comm_u_talk_study_card));
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        // The bold span covers indices 0 to 6 (end exclusive), so the headline string resource
        // must be at least six characters long, or setSpan throws.
        s.setSpan(styleSpan, 0, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        talkView.setText(s);
        // The gradient width is based on the current text length, so it has to be applied after
        // setText.
        applyGradientText(talkView);
        // expireTime is read as epoch milliseconds and formatted in the device's default time
        // zone.
        expireTimeView.setText(getString(R.string.comm_exp_is) + new SimpleDateFormat("yyyy-MM-dd").format(new Date(data.expireTime)));
        // 86400000 is the number of milliseconds in a day, and integer division drops the
        // remainder: 2.5 days (216000000 ms) shows as 2, and an expired card gives a negative
        // count, which the next line clamps to 0.
        int days = (int) ((data.expireTime - data.currentTime) / 86400000);
        remainingDaysView.setText(String.valueOf(days <= 0 ? 0 : days));
        applyGradientText(remainingDaysView);
    
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list comes from the field this.data rather than the parameter. A new layout manager
        // and adapter replace the old ones on every setData call.
        StudentCommonAdapter studentCommonAdapter = new StudentCommonAdapter(this, this.data.activeLogList);
        ActiveLogItem itemBinder = new ActiveLogItem();
        // ActiveLogItem is the only binder, so log entries are shown only if their class hash
        // matches it.
        studentCommonAdapter.addItemDelegate(itemBinder);
        recyclerView.setAdapter(studentCommonAdapter);
        activateView.setOnClickListener(v-> {
            Router.with(StudentStudyCardDetailActivity.this).host("leas").path("student_study_card_activate").forward();
        });
    }
    
    @Override
    protected StudentStudyCardViewModel createViewModel() {
        return new ViewModelProvider(this).get(StudentStudyCardViewModel.class);
    }
    
    private void applyGradientText(TextView tvNum) {
        // The gradient runs from x=0 to text size times character count, a rough estimate of the
        // text width. CLAMP repeats the end colour past that point.
        LinearGradient linearGradient = new LinearGradient(0, 0,
                tvNum.getPaint().getTextSize() * tvNum.getText().length(), 0, Color.parseColor("#ECD8C4"), Color.parseColor("#F6CFA3"), Shader.TileMode.CLAMP);
        tvNum.getPaint().setShader(linearGradient);
        tvNum.invalidate();
    }
}
