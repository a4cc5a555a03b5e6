/*
 * Hosts the report web-view fragment inside a screen whose standard title bar is configured
 * through setTitleBarFlags. createContentView2 inflates a layout that holds the fl_content
 * container. It then queues a transaction that adds a CommonReportWebViewFragment built from a
 * ReportIntent. There is no view model; createViewModel returns null.
 */
package cn.alnora.learning.student.mvvm.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.alnora.basicres.mvvm.ViewModelContract;
import cn.alnora.basicres.ui.BaseActivity;
import cn.alnora.commonsdk.entity.intent.ReportIntent;
import cn.alnora.commonsdk.mvvm.view.fragment.CommonReportWebViewFragment;
import cn.alnora.learning.student.R;

import com.xiaojinzi.component.anno.RouterAnno;

@RouterAnno(path = "study_report")
public class StudentStudyReportActivity extends BaseActivity {
    @Override
    protected boolean checkInitBundle(Bundle savedInstanceState) {
        setTitleBarFlags(false, false);
        return super.checkInitBundle(savedInstanceState);
    }
    
    @Override
    protected View createContentView2() {
        View view = LayoutInflater.from(this).inflate(R.layout.leas_activity_study_report, null);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The intent a caller put under "extra_data_1" is handed on. Without one (the home screen's
        // entry) a fresh ReportIntent is used, so the fragment gets only the object's default values.
        ReportIntent intent = getIntent().hasExtra("extra_data_1")
                ? (ReportIntent) getIntent().getSerializableExtra("extra_data_1") : new ReportIntent();
        CommonReportWebViewFragment webViewFragment2 = CommonReportWebViewFragment.newInstance(intent);
        // The transaction only runs after commit, which is asynchronous, so fl_content will
        // already be in the returned view when the fragment is attached.
        fragmentTransaction.add(R.id.fl_content, webViewFragment2);
        // commitAllowingStateLoss does not throw if the activity state has already been saved, but
        // the add may then be lost when the state is restored.
        fragmentTransaction.commitAllowingStateLoss();
        return view;
    }
    
    @Override
    protected ViewModelContract createViewModel() {
        return null;
    }
}
