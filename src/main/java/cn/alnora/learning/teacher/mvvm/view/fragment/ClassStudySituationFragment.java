/*
 * Shows a class's study situation report by adding a report web-view fragment, built from the
 * class id, into a container, and offers a link that opens term setting in create mode. initView
 * reads the class from the arguments and sets the title. createContentView4 inflates the layout
 * and wires it through initViews2, which inserts the report at once.
 */
package cn.alnora.learning.teacher.mvvm.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alnora.basicres.mvvm.BaseViewModel;
import cn.alnora.basicres.ui.BaseFragment;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.commonsdk.entity.intent.ReportIntent;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.mvvm.view.fragment.CommonReportWebViewFragment;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.view.activity.TermSettingActivity;

public class ClassStudySituationFragment extends BaseFragment<BaseViewModel> {
    public static final String TAG = ClassStudySituationFragment.class.getSimpleName();
    private LinearLayout webViewContainer;
    private LinearLayout createTermLayout;
    private TextView createTermText;

    private String className;
    private String classId;

    /**
     * The report is shown and the create-term entry hidden. Each call adds another child fragment
     * to the container.
     */
    private void showReport() {
        webViewContainer.setVisibility(View.VISIBLE);
        createTermLayout.setVisibility(View.GONE);
        ReportIntent reportIntent = new ReportIntent();
        // The report is built from classId, so initView must already have filled it from the
        // arguments.
        reportIntent.classId = classId;
        CommonReportWebViewFragment fragment = CommonReportWebViewFragment.newInstance(reportIntent);
        // 插入报告 Fragment
        getChildFragmentManager().beginTransaction().add(R.id.ll_webView_container, fragment).commitAllowingStateLoss();
    }

    private void initViews2(View contentView) {

        createTermLayout = (LinearLayout) contentView.findViewById(R.id.ll_create_new_term);
        webViewContainer = (LinearLayout) contentView.findViewById(R.id.ll_webView_container);
        createTermText = (TextView) contentView.findViewById(R.id.tv_create_new_term);

        showReport();

        // The link opens TermSettingActivity in create mode for this class.
        createTermText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.q.a_2.a(v);
                Intent intentToTermSetting = new Intent();
                intentToTermSetting.setClass(getActivity(), TermSettingActivity.class);
                intentToTermSetting.putExtra("classId", classId);
                intentToTermSetting.putExtra("task_setting_type", "create");
                DensityUtils.startActivity(intentToTermSetting);
            }
        });

    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {

        setBarsEnabled(true, true);
        // The extra_data_1 argument must hold a TeacherHomeItemBean, or the cast fails; its
        // classId and name feed the report and the title.
        TeacherHomeItemBean bean = (TeacherHomeItemBean) getArguments().getSerializable("extra_data_1");
        classId = bean.classId;
        className = bean.name;

        setTitle(className);

    }

    @Override
    protected View createContentView4() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.leat_fragment_fragment_situation, null, false);

        initViews2(rootView);

        return rootView;
    }

    @Override
    protected BaseViewModel createViewModel() {
        // This fragment uses no view model, so it returns null.
        return null;
    }
}
