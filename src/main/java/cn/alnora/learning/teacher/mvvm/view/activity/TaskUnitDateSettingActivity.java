/*
 * Lets a teacher view and edit, for each task unit, the start and end dates within which students
 * must submit practice, then hands the edited pack back to the caller. checkInitBundle reads the
 * term bounds, the pack and a read-only flag from the intent, and reads the management mode from
 * app config. loadData shows the pack's own list. Each row's pickers bound its dates by the term
 * and by the row's other date, and write epoch millis into the bean, where 0 means no limit. A
 * back press returns the pack with RESULT_OK.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.ui.BaseRecyclerLoadActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.AppConfig;
import cn.alnora.commonsdk.entity.jgy.TaskUnitDateBean;
import cn.alnora.commonsdk.entity.jgy.TaskUnitDatePackBean;
import cn.alnora.commonsdk.manager.AppConfigManager;
import cn.alnora.commonsdk.utils.DateUtils;
import cn.alnora.commonsdk.weight.CommonSettingItemView;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.viewmodel.TaskUnitDateSettingViewModel;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Rows come straight from the pack carried in the intent, so loading never goes through the view
 * model.
 */
public class TaskUnitDateSettingActivity extends BaseRecyclerLoadActivity<List<TaskUnitDateBean>, TaskUnitDateSettingViewModel> {
    private TaskUnitDatePackBean taskUnitDatePack;

    /**
     * Only the first three flags are on, so in the picker library's year, month, day, hour,
     * minute, second order the pickers offer a date with no time of day.
     */
    private boolean[] pickerType = {true, true, true, false, false, false};
    /**
     * Stays 1 unless app config supplies a value; 0 makes every row read-only, just as readOnly
     * does.
     */
    private int schMgtMode = 1;
    private boolean readOnly = false;
    /**
     * Term bounds from the intent, 0 when the extra is missing; they clamp both pickers.
     */
    public long termStartMillis, termEndMillis;

    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK with the pack, whether or not anything changed; the pack's list
        // is the one loadData passed to showResult, and the pickers and reset edit those beans.
        Intent intentBack = new Intent();
        intentBack.putExtra("extra_data_1", taskUnitDatePack);
        setResult(RESULT_OK, intentBack);
        finish();
    }

    @Override
    protected void loadData(int mode) {
        // Every mode, first load or refresh, shows the same in-memory list, so a refresh never
        // discards edits.
        List<TaskUnitDateBean> data = taskUnitDatePack.list;
        showResult(data, data, mode);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView rvMain) {
        // The explanatory note is built in code and installed as the list header before the
        // adapter is created.
        TextView tvNote = new TextView(this);
        tvNote.setText("学生需要在此日期之内提交该单元的练习，否则系统不记录学生提交答案的正确率。（留空为不限定作业提交的日期）");
        int padding = UiUtils.dpToPx(15);
        tvNote.setPadding(padding, padding, padding, padding);
        tvNote.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvNote.setTextColor(getResources().getColor(R.color.color_333333));
        setHeaderView(tvNote);
        setRecyclerOverScrollType(0);
        return new CommonAdapter<TaskUnitDateBean>(this, R.layout.leat_item_task_unit_date_setting, data) {
            @Override
            protected void convert(ViewHolder holder, TaskUnitDateBean bean, int position) {
                holder.setText(R.id.tv_unit_name, bean.name);
                CommonSettingItemView civStartTime = holder.getView(R.id.rl_start_date);
                CommonSettingItemView civEndTime = holder.getView(R.id.rl_end_date);

                // A value of 0 means not set and renders as empty text.
                civStartTime.setRightText(bean.startTime == 0 ? "" : DateUtils.formatDate(new Date(bean.startTime), ""));
                civEndTime.setRightText(bean.endTime == 0 ? "" : DateUtils.formatDate(new Date(bean.endTime), ""));

                // Edit arrows appear only when editing is allowed; the click listeners repeat the
                // same check because the rows stay clickable.
                if (schMgtMode == 0 || readOnly) {
                    civStartTime.setShowRightImage(false);
                    civEndTime.setShowRightImage(false);
                } else {
                    civStartTime.setShowRightImage(true);
                    civEndTime.setShowRightImage(true);
                }

                civStartTime.setOnClickListener(v -> {
                    if (schMgtMode == 0 || readOnly) {
                        return;
                    }
                    Calendar minDate = Calendar.getInstance();
                    Calendar maxDate = Calendar.getInstance();
                    minDate.setTimeInMillis(termStartMillis);
                    // The start may not pass this row's end when one is set; otherwise it may not
                    // pass the term end. The lower bound is always the term start.
                    if (bean.endTime > 0) {
                        maxDate.setTimeInMillis(bean.endTime);
                    } else {
                        maxDate.setTimeInMillis(termEndMillis);
                    }
                    Calendar selectedDate = Calendar.getInstance();
                    // With no start yet, the picker opens at the server time rather than at a
                    // stored value.
                    selectedDate.setTimeInMillis(bean.startTime == 0 ? AppConfigManager.getInstance().getServerTime() : bean.startTime);
                    TimePickerView selector = new TimePickerBuilder(TaskUnitDateSettingActivity.this, (date, view) -> {
                        String dateText = DateUtils.formatDate(date, "");
                        civStartTime.setRightText(dateText);
                        // The picked Date is formatted and parsed back, so the stored start is
                        // whatever that round trip yields, not the raw picker value.
                        bean.startTime = DateUtils.parseMillis(dateText, "");
                    }).setDate(selectedDate).setRangDate(minDate, maxDate).i(15).setLineSpacingMultiplier(2f).c(getResources().getColor(R.color.color_333333)).j(getResources().getColor(R.color.base_colorPrimary)).setType(pickerType).a();

                    // Replaces the background of the picker's top bar before the picker is shown.
                    View topBar = selector.findViewById(R.id.rv_topbar);
                    Drawable topDrawable = getResources().getDrawable(R.drawable.comm_shape_white_corner_top_11);
                    topBar.setBackground(topDrawable);
                    selector.l();
                });

                civEndTime.setOnClickListener(v -> {
                    if (schMgtMode == 0 || readOnly) {
                        return;
                    }
                    Calendar minDate = Calendar.getInstance();
                    Calendar maxDate = Calendar.getInstance();
                    // Mirrors the start picker: the end may not precede this row's start when one
                    // is set, otherwise the term start, and it never exceeds the term end.
                    if (bean.startTime > 0) {
                        minDate.setTimeInMillis(bean.startTime);
                    } else {
                        minDate.setTimeInMillis(termStartMillis);
                    }
                    maxDate.setTimeInMillis(termEndMillis);
                    Calendar selectedDate = Calendar.getInstance();
                    selectedDate.setTimeInMillis(bean.endTime == 0 ? AppConfigManager.getInstance().getServerTime() : bean.endTime);
                    TimePickerView selector = new TimePickerBuilder(TaskUnitDateSettingActivity.this, (date, view) -> {
                        String dateText = DateUtils.formatDate(date, "");
                        // The stored end adds 24 * 3600 * 1000 - 1000 = 86,399,000 ms to the
                        // parsed date, so a value parsed at 00:00:00 becomes 23:59:59 of the same
                        // day, while the label still shows only the date.
                        civEndTime.setRightText(dateText);
                        // end of the selected day
                        bean.endTime = DateUtils.parseMillis(dateText, "") + 24 * 3600 * 1000 - 1000;
                    }).setDate(selectedDate).setRangDate(minDate, maxDate).i(15).setLineSpacingMultiplier(2f).c(getResources().getColor(R.color.color_333333)).j(getResources().getColor(R.color.base_colorPrimary)).setType(pickerType).a();

                    View topBar = selector.findViewById(R.id.rv_topbar);
                    Drawable topDrawable = getResources().getDrawable(R.drawable.comm_shape_white_corner_top_11);
                    topBar.setBackground(topDrawable);
                    selector.l();
                });

                // Reset is hidden under the same read-only rule, but its listener is attached in
                // every case.
                if (schMgtMode == 0 || readOnly) {
                    holder.setVisible(R.id.tv_reset, false);
                } else {
                    holder.setVisible(R.id.tv_reset, true);
                }
                holder.setOnClickListener(R.id.tv_reset, v -> {
                    civStartTime.setRightText("");
                    civEndTime.setRightText("");
                    // Zeroing both fields removes the limit for this unit; like every edit here,
                    // it reaches the caller only through the pack on back press.
                    bean.endTime = 0;
                    bean.startTime = 0;
                    showToast("");
                });
            }
        };
    }


    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitle("完成单元练习日期");
        // Extras 1 and 3 are the term bounds and extra 2 is the pack. The pack is required, since
        // loadData reads its list without a null check.
        termStartMillis = getIntent().getLongExtra("extra_data_1", 0);
        taskUnitDatePack = (TaskUnitDatePackBean) getIntent().getSerializableExtra("extra_data_2");
        termEndMillis = getIntent().getLongExtra("extra_data_3", 0);
        readOnly = getIntent().getBooleanExtra("extra_data_4", false);

        // Without a config the mode keeps its default of 1, which leaves editing allowed unless
        // readOnly is set.
        AppConfig config = AppConfigManager.getInstance().getConfig();
        if (config != null) {
            schMgtMode = config.schMgtMode;
        }
        return super.checkInitBundle(bundle);
    }

    @Override
    protected TaskUnitDateSettingViewModel createViewModel() {
        return new ViewModelProvider(this).get(TaskUnitDateSettingViewModel.class);
    }
}
