/*
 * Shows a class's study results for one school year and term: whether a score report exists, the
 * term's date range, and links to the statistic rule, score spread, school report and term
 * creation screens. The loaded TermResultStatus in data holds the year and term lists plus the
 * current year and term indexes. initViews, the two popup pickers, the click handler and the
 * live-data observer all read and change these. Each setData rebuilds the views through initViews.
 * Picking a term asks the view model to switch, and the observer in initView copies the returned
 * term fields into data and refreshes the header.
 */
package cn.alnora.learning.teacher.mvvm.view.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.ui.BaseLoadFragment;
import cn.alnora.basicres.utils.DensityUtils;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.weight.TextListPopupWindow;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassYearTerm;
import cn.alnora.learning.teacher.mvvm.model.entity.CurrentTermInfo;
import cn.alnora.learning.teacher.mvvm.model.entity.TermResultStatus;
import cn.alnora.learning.teacher.mvvm.model.entity.event.ArchiveTermEvent;
import cn.alnora.learning.teacher.mvvm.model.entity.event.CreateTermEvent;
import cn.alnora.learning.teacher.mvvm.view.activity.SchoolReportActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.ScoreSpreadActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.ScoreStatisticRuleActivity;
import cn.alnora.learning.teacher.mvvm.view.activity.TermSettingActivity;
import cn.alnora.learning.teacher.mvvm.viewmodel.ClassStudyResultViewModel;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The type arguments make data a TermResultStatus and viewModel a ClassStudyResultViewModel, and
 * the fragment is the click listener for all six clickable views.
 */
public class ClassStudyResultFragment extends BaseLoadFragment<TermResultStatus, ClassStudyResultViewModel> implements View.OnClickListener {
    private static final String TAG = ClassStudyResultFragment.class.getSimpleName();
    private View rootView;
    private RelativeLayout yearSelector;
    private RelativeLayout termSelector;
    private RelativeLayout statisticRule;
    private ImageView resultSpreadIcon;
    private ImageView schoolReportIcon;
    private TextView yearText;
    private TextView termText;
    private TextView checkTaskText;
    private TextView termNameText;
    private TextListPopupWindow yearPicker;
    private TextListPopupWindow termPicker;
    private LinearLayout createTermLayout;
    private LinearLayout haveTermLayout;
    private LinearLayout haveReportLayout;
    private LinearLayout noReportLayout;
    /**
     * The year and term labels are set in initViews and in the observer, and they also form the
     * school report name, so a year picked in the popup reaches them only after a term is
     * switched.
     */
    private String yearString;
    private String termString;
    private String className;

    private String classId;

    @Override
    protected void loadData(int mode) {

        // This override starts the data load: it asks the view model for this class's term result,
        // passing the mode through. The event handlers below reuse it to reload.
        viewModel.loadTermResult(mode, classId);

    }

    @Override
    protected View createSuccessView() {
        // The root view is kept in a field because setData runs initViews on it again after each
        // new result.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.leat_fragment_study_result, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {

        createTermLayout = (LinearLayout) rootView.findViewById(R.id.ll_create_new_term);
        haveTermLayout = (LinearLayout) rootView.findViewById(R.id.ll_have_term);
        yearSelector = (RelativeLayout) rootView.findViewById(R.id.rl_year_selector);
        termSelector = (RelativeLayout) rootView.findViewById(R.id.rl_term_selector);
        yearText = (TextView) rootView.findViewById(R.id.tv_year_selector);
        termText = (TextView) rootView.findViewById(R.id.tv_term_selector);
        checkTaskText = (TextView) rootView.findViewById(R.id.tv_check_task);
        haveReportLayout = (LinearLayout) rootView.findViewById(R.id.ll_have_report);
        noReportLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_report);
        statisticRule = (RelativeLayout) rootView.findViewById(R.id.rl_statistic_rule);
        termNameText = (TextView) rootView.findViewById(R.id.tv_term_name);
        resultSpreadIcon = (ImageView) rootView.findViewById(R.id.iv_result_spread);
        schoolReportIcon = (ImageView) rootView.findViewById(R.id.iv_school_report);

        SpannableString spannableString = new SpannableString(getString(R.string.leat_no_result_tip3));
        // The purple style covers characters 16 to 19 of the tip text, since the end index is
        // exclusive; changing the string resource can move the styled words.
        spannableString.setSpan(new TextAppearanceSpan(getContext(), R.style.leat_style_purple_text), 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        checkTaskText.setText(spannableString, TextView.BufferType.SPANNABLE);

        // Listeners are set again on every initViews call; each call replaces the previous
        // listener, so repeated setData calls do not stack them.
        yearSelector.setOnClickListener(this);
        termSelector.setOnClickListener(this);
        statisticRule.setOnClickListener(this);
        resultSpreadIcon.setOnClickListener(this);
        schoolReportIcon.setOnClickListener(this);
        createTermLayout.setOnClickListener(this);

        // The term views appear only when the class has at least one year entry; a null result or
        // an empty list shows the create-term entry instead.
        if (data != null && data.classYearTermList != null && data.classYearTermList.size() != 0) {
            createTermLayout.setVisibility(View.GONE);
            haveTermLayout.setVisibility(View.VISIBLE);
            // currentYearIndex and currentTermIndex must be valid for their lists here, or get
            // throws. The term label is the leat_term_no format applied to the term's termNo.
            yearString = String.valueOf(data.classYearTermList.get(data.currentYearIndex).year);
            termString = String.format(getString(R.string.leat_term_no), data.classYearTermList.get(data.currentYearIndex).termList.get(data.currentTermIndex).termNo);
            // The pickers are rebuilt on each initViews call and replace any earlier instances
            // held in the fields.
            setupYearPicker();
            setupTermPicker();
            updateTermInfo();
        } else {
            createTermLayout.setVisibility(View.VISIBLE);
            haveTermLayout.setVisibility(View.GONE);
        }

    }

    private void updateTermInfo() {

        // status alone chooses which of the two report layouts is visible; the other one is hidden
        // so only one shows.
        if (data.status) {
            // 有成绩报表
            haveReportLayout.setVisibility(View.VISIBLE);
            noReportLayout.setVisibility(View.GONE);
        } else {
            // 没有成绩报表
            haveReportLayout.setVisibility(View.GONE);
            noReportLayout.setVisibility(View.VISIBLE);
        }

        yearText.setText(yearString);
        termText.setText(termString);

        // With year text Y and term text T, the header reads Y, then the leat_year text, then T,
        // two spaces, and the start and end times as yyyy-MM-dd joined by a dash in parentheses.
        termNameText.setText(yearText.getText().toString() + getString(R.string.leat_year) + termText.getText().toString() + "  (" + DateUtils.formatTime(data.startTime, "yyyy-MM-dd") + "-" + DateUtils.formatTime(data.endTime, "yyyy-MM-dd") + ")");

    }

    private void setupYearPicker() {

        yearPicker = new TextListPopupWindow<ClassYearTerm>(yearText, data.classYearTermList) {
            @Override
            public String getItemText(List<ClassYearTerm> classYearTermList, int i) {
                return classYearTermList.get(i).year + "";
            }

            @Override
            public void onItemSelected(String selectString, int selectIndex) {
                // Picking the current year again does nothing. A new year clears the term choice
                // to -1 and shows the choose-term prompt, but nothing is reloaded until a term is
                // picked.
                if (data.currentYearIndex != selectIndex) {
                    yearText.setText(selectString);
                    data.currentYearIndex = selectIndex;
                    data.currentTermIndex = -1;

                    termText.setText(getString(R.string.leat_choose_term));
                }
            }

            @Override
            public void onVisibilityChanged(boolean showing) {
                Drawable drawable = getResources().getDrawable(showing ? R.drawable.comm_icon_arrow_up : R.drawable.comm_icon_arrow_down);
                // setCompoundDrawables draws with the drawable's own bounds, so the arrow needs
                // bounds from its minimum size or it would be drawn with no size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                yearText.setCompoundDrawables(null, null, drawable, null);
            }
        };

    }

    private void setupTermPicker() {

        // The list given here is the term list of the year selected at setup; onClick replaces it
        // with setItems before each show.
        termPicker = new TextListPopupWindow<CurrentTermInfo.Term>(termText, data.classYearTermList.get(data.currentYearIndex).termList) {

            @Override
            public String getItemText(List<CurrentTermInfo.Term> termList, int i) {
                return String.format(getString(R.string.leat_term_no), termList.get(i).termNo);
            }

            @Override
            public void onItemSelected(String selectString, int selectIndex) {
                // Picking the same term again sends no request.
                if (data.currentTermIndex != selectIndex) {
                    // The new term index and dates come back through the live data observer in
                    // initView, not from here.
                    viewModel.switchTerm(selectIndex, data.classYearTermList.get(data.currentYearIndex).termList.get(selectIndex).id);
                }
            }

            @Override
            public void onVisibilityChanged(boolean showing) {
                Drawable drawable = getResources().getDrawable(showing ? R.drawable.comm_icon_arrow_up : R.drawable.comm_icon_arrow_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                termText.setCompoundDrawables(null, null, drawable, null);
            }
        };

    }

    /**
     * Creating a term elsewhere reloads this screen on the main thread, passing mode 102 through
     * to the view model.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void createTermAndUpdate(CreateTermEvent eventBean) {
        loadData(102);
    }

    /**
     * Archiving a term triggers the same mode 102 reload as term creation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void archiveTermAndUpdate(ArchiveTermEvent eventBean) {
        loadData(102);
    }

    @Override
    public void onClick(View v) {
        com.bytedance.applog.q.a_2.a(v);

        int id = v.getId();
        if (id == R.id.rl_year_selector) {
            // The popup opens with the current year index as its selection.
            yearPicker.show(data.currentYearIndex);
        } else if (id == R.id.rl_term_selector) {
            // 按当前学年刷新学期列表后再弹出
            termPicker.setItems(data.classYearTermList.get(data.currentYearIndex).termList);
            // After a year change this passes -1, the cleared term index.
            termPicker.show(data.currentTermIndex);
        } else if (id == R.id.rl_statistic_rule) {
            Intent intentToRule = new Intent(getActivity(), ScoreStatisticRuleActivity.class);
            // The statistic rule, score spread and school report screens each receive the current
            // term's id as termId.
            intentToRule.putExtra("termId", data.id);
            DensityUtils.startActivity(intentToRule);
        } else if (id == R.id.iv_result_spread) {
            Intent intentToSpread = new Intent(getActivity(), ScoreSpreadActivity.class);
            intentToSpread.putExtra("termId", data.id);
            DensityUtils.startActivity(intentToSpread);
        } else if (id == R.id.iv_school_report) {
            Intent intentToReport = new Intent(getActivity(), SchoolReportActivity.class);
            // With class name A, year label Y and term label T, the name is A_Y_T_ with a trailing
            // underscore.
            intentToReport.putExtra("termName", className + "_" + yearString + "_" + termString + "_");
            intentToReport.putExtra("termId", data.id);
            DensityUtils.startActivity(intentToReport);
        } else if (id == R.id.ll_create_new_term) {
            Intent intentToTermSetting = new Intent();
            intentToTermSetting.setClass(getActivity(), TermSettingActivity.class);
            intentToTermSetting.putExtra("classId", classId);
            intentToTermSetting.putExtra("task_setting_type", "create");
            DensityUtils.startActivity(intentToTermSetting);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pickers exist only if initViews found terms, so each is checked, released, and
        // dropped.
        if (yearPicker != null) {
            yearPicker.release();
            yearPicker = null;
        }

        if (termPicker != null) {
            termPicker.release();
            termPicker = null;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState, View contentView) {
        viewModel.getTermResultLiveData().observe(this, termResultStatusLoadEvent -> {
            // 类型 2 为加载成功，否则 data 为错误信息
            if (termResultStatusLoadEvent.type == 2) {
                TermResultStatus result = (TermResultStatus) termResultStatusLoadEvent.data;
                // Only term-level fields are copied; classYearTermList and currentYearIndex stay
                // as they are, so a year chosen in the popup is kept.
                data.currentTermIndex = result.currentTermIndex;
                data.id = result.id;
                data.startTime = result.startTime;
                data.endTime = result.endTime;
                data.status = result.status;

                // The labels are rebuilt from the current year index and the returned term index,
                // which must be valid for that year's term list.
                yearString = String.valueOf(data.classYearTermList.get(data.currentYearIndex).year);
                termString = String.format(getString(R.string.leat_term_no), data.classYearTermList.get(data.currentYearIndex).termList.get(data.currentTermIndex).termNo);

                updateTermInfo();
            } else {
                showToast((String) termResultStatusLoadEvent.data);
            }
        });

        setBarsEnabled(true, true);
        // getArguments must be non-null and carry class_name and classId; the class id is then
        // used by every loadData call.
        className = getArguments().getString("class_name");
        classId = getArguments().getString("classId");

        setTitle(className);
    }

    @Override
    protected ClassStudyResultViewModel createViewModel() {
        // The view model is scoped to this fragment, so it is shared by calls within the fragment
        // and cleared with it.
        return new ViewModelProvider(this).get(ClassStudyResultViewModel.class);
    }

    @Override
    public boolean isEventBusEnabled() {
        // The two @Subscribe handlers above rely on this returning true.
        return true;
    }

    @Override
    protected void setData(TermResultStatus termResultStatus) {
        // The base class stores the result first, so initViews sees the new data when it rebuilds
        // the views.
        super.setData(termResultStatus);
        initViews(rootView);
    }
}
