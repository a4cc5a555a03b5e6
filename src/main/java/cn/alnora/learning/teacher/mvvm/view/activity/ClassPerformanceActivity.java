/*
 * Lists a class course's students by score under a header that shows the scoring cycle, the score
 * template's top-level parts and the student count. Two view models feed it: SchoolReportViewModel
 * loads the list that the base class hands to createAdapter, while ClassTermSettingViewModel loads
 * the template, which may arrive before or after the header exists. The setting field and
 * showCycle bridge that order. When not read-only, tapping a date opens a picker and saves the new
 * cycle; the shown dates then change only through a loaded setting or a ChangeTermTimeEvent for
 * this course.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.mvvm.event.LoadEvent;
import cn.alnora.basicres.ui.BaseRecyclerLoadActivity;
import cn.alnora.commonsdk.entity.event.ChangeTermTimeEvent;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassPerformanceItemBean;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassTermSettingBean;
import cn.alnora.learning.teacher.mvvm.viewmodel.ClassTermSettingViewModel;
import cn.alnora.learning.teacher.mvvm.viewmodel.SchoolReportViewModel;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.xiaojinzi.component.impl.Router;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课堂表现：班级课程的成绩统计周期、成绩构成和学生成绩（从高到低）。老师可修改统计周期，只读时不可修改。
 * extras: extra_data_1 班级课程id，extra_data_2 班级名，extra_data_3 只读，extra_data_4/5 统计周期起止。
 */
public class ClassPerformanceActivity extends BaseRecyclerLoadActivity<List<ClassPerformanceItemBean>, SchoolReportViewModel> {
    private static final String DATE_PATTERN = "yyyy.MM.dd";
    /**
     * Picker columns for year, month and day only, with no time of day.
     */
    private final boolean[] pickerType = {true, true, true, false, false, false};

    private String classCourseId;
    private boolean readOnly;
    /**
     * Cycle bounds in epoch milliseconds; 0 means not set and is shown with the leat_not_set text.
     */
    private long cycleStart, cycleEnd;
    private ClassTermSettingViewModel termViewModel;
    /**
     * Header views stay null until createAdapter inflates the header, so every method that touches
     * them checks first.
     */
    private TextView cycleStartView, cycleEndView, ruleView, countView;
    /** The score template, kept for the header when it arrives before the list is built. */
    private ClassTermSettingBean setting;

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        // Returning false on an empty class course id stops loading; the title falls back to the
        // bare label when no class name was passed.
        classCourseId = getIntent().getStringExtra("extra_data_1");
        readOnly = getIntent().getBooleanExtra("extra_data_3", false);
        cycleStart = getIntent().getLongExtra("extra_data_4", 0);
        cycleEnd = getIntent().getLongExtra("extra_data_5", 0);
        String className = getIntent().getStringExtra("extra_data_2");
        setCenterTitle(TextUtils.isEmpty(className) ? getString(R.string.leat_class_performance)
                : className + " " + getString(R.string.leat_class_performance));
        termViewModel = new ViewModelProvider(this).get(ClassTermSettingViewModel.class);
        termViewModel.getViewEvents().observe(this, new BaseObserver());
        // Template data may arrive before the header exists; showSetting stores it so
        // createAdapter can apply it later.
        termViewModel.getLoadEvents().observe(this, event -> {
            if (event.type == LoadEvent.TYPE_DATA) {
                showSetting((ClassTermSettingBean) event.data);
            }
        });
        return !TextUtils.isEmpty(classCourseId);
    }

    @Override
    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected SchoolReportViewModel createViewModel() {
        return new ViewModelProvider(this).get(SchoolReportViewModel.class);
    }

    @Override
    protected void loadData(int mode) {
        // Both loads run for every mode, so a refresh also reloads the template.
        viewModel.loadSchoolReport(mode, classCourseId);
        termViewModel.loadTermSetting(classCourseId, mode);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        View head = LayoutInflater.from(this).inflate(R.layout.leat_item_class_performance_head, recyclerView, false);
        cycleStartView = head.findViewById(R.id.tv_cycle_start);
        cycleEndView = head.findViewById(R.id.tv_cycle_end);
        ruleView = head.findViewById(R.id.tv_score_rule);
        countView = head.findViewById(R.id.tv_member_count);
        // The count is taken from the loaded list, including students without a score.
        countView.setText(String.format(getString(R.string.leat_report_member_counts), data.size()));
        // Reapplies cycle and template that may have arrived before the header was built.
        showCycle();
        showSetting(setting);
        // In read-only mode the dates get no click listeners.
        if (!readOnly) {
            cycleStartView.setOnClickListener(v -> pickDate(true));
            cycleEndView.setOnClickListener(v -> pickDate(false));
        }
        setHeaderView(head);
        // Sorts in place, highest first, with a null score counted as -1: scores 80, null, 0
        // become 80, 0, null.
        Collections.sort(data, (a, b) -> Double.compare(b.score == null ? -1 : b.score, a.score == null ? -1 : a.score));
        return new CommonAdapter<ClassPerformanceItemBean>(this, R.layout.leat_item_school_report, data) {
            @Override
            protected void convert(ViewHolder holder, ClassPerformanceItemBean item, int position) {
                holder.setText(R.id.tv_member_name, item.studentInfo == null ? "" : item.studentInfo.name);
                holder.setText(R.id.tv_member_no, item.studentInfo == null ? "" : item.studentInfo.code);
                // A missing score is shown as "0", though it still sorts below a real 0.
                holder.setText(R.id.tv_member_score, item.score == null ? "0" : StringUtils.formatDecimalValue(item.score));
                holder.setVisible(R.id.view_line2, position != mDatas.size() - 1);
                // The first row gets top rounding and the last gets bottom rounding; a single row
                // takes the top drawable because position 0 is checked first.
                holder.setBackgroundRes(R.id.rl_class_member, position == 0 ? R.drawable.leat_bg_total_classes_top
                        : position == mDatas.size() - 1 ? R.drawable.leat_bg_total_classes_bottom : R.color.base_white);
                holder.setOnClickListener(R.id.rl_class_member, v -> {
                    // Rows without student info are shown but cannot be opened.
                    if (item.studentInfo == null) {
                        return;
                    }
                    Router.with(ClassPerformanceActivity.this)
                            .host("leas")
                            .path("student_report")
                            .putString("extra_data_1", item.studentInfo.ssoId)
                            .putString("extra_data_2", item.studentInfo.id)
                            .putString("extra_data_3", classCourseId)
                            .putString("name", item.studentInfo.name)
                            .forward();
                });
            }
        };
    }

    private void showCycle() {
        // Called before the header exists, it does nothing; createAdapter calls it again.
        if (cycleStartView == null) {
            return;
        }
        cycleStartView.setText(cycleStart > 0 ? DateUtils.format(cycleStart, DATE_PATTERN) : getString(R.string.leat_not_set));
        cycleEndView.setText(cycleEnd > 0 ? DateUtils.format(cycleEnd, DATE_PATTERN) : getString(R.string.leat_not_set));
    }

    /**
     * 成绩构成：模板第一层各项及其占比。
     */
    private void showSetting(ClassTermSettingBean setting) {
        // A null setting neither clears nor replaces the stored one.
        if (setting == null) {
            return;
        }
        this.setting = setting;
        // The template's cycle overrides the intent's cycle only when both of its bounds are set.
        if (setting.cycleStart > 0 && setting.cycleEnd > 0) {
            cycleStart = setting.cycleStart;
            cycleEnd = setting.cycleEnd;
            showCycle();
        }
        // The setting is kept even when it cannot be shown yet, so a later createAdapter can
        // render it.
        if (ruleView == null || setting.templateTree == null || setting.templateTree.children == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (ClassTermSettingBean.ChildrenBean child : setting.templateTree.children) {
            if (sb.length() > 0) {
                sb.append("  ");
            }
            // Each part reads name, space, percent and a percent sign, with parts separated by two
            // spaces, e.g. "Homework 40%  Exam 60%".
            sb.append(child.name).append(' ').append(child.percent).append('%');
        }
        ruleView.setText(sb.toString());
    }

    private void pickDate(boolean start) {
        Calendar selected = Calendar.getInstance();
        // The picker opens on the current bound, or on today when that bound is not set.
        long current = start ? cycleStart : cycleEnd;
        if (current > 0) {
            selected.setTimeInMillis(current);
        }
        new TimePickerBuilder(this, (date, v) -> {
            // Formatting to a day and parsing back drops the time of day, giving midnight of the
            // picked date.
            long day = DateUtils.parse(DateUtils.formatDate(date, DATE_PATTERN), DATE_PATTERN);
            long newStart = start ? day : cycleStart;
            // An end date covers the whole day: midnight + 86,400,000 ms − 1,000 ms is 23:59:59 on
            // that date.
            long newEnd = start ? cycleEnd : day + 24 * 3600 * 1000L - 1000;
            // The check applies only when both bounds are set; an unset bound skips it.
            if (newStart > 0 && newEnd > 0 && newStart > newEnd) {
                showToast(getString(R.string.leat_cycle_start_after_end));
                return;
            }
            // cycleStart and cycleEnd are not changed here; they change when a setting loads or an
            // event arrives.
            termViewModel.saveTermTime(classCourseId, newStart, newEnd);
        }).setDate(selected).setType(pickerType).a().l();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeTermTimeEvent(ChangeTermTimeEvent event) {
        // Events for other class courses are ignored.
        if (classCourseId.equals(event.classCourseId)) {
            cycleStart = event.startTime;
            cycleEnd = event.endTime;
            showCycle();
        }
    }
}
