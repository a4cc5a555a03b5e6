/*
 * Lists a teacher's classes, lets the user tick the ones a task goes to, and returns that choice
 * to the caller. The edit data and the teacher item arrive as intent extras, and loading is handed
 * to SelectClassViewModel. Only customOrder 0 items can be toggled, by tapping the row, the
 * checkbox or the select-all action. Each change runs refreshSelection to update the count, the
 * publish button and the select-all title. Publishing copies the ticked items into the edit data
 * and returns it with RESULT_OK.
 */
package cn.alnora.training.mvvm.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.ui.BaseRecyclerLoadActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassItemBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.weight.CommonRadiusCardView;
import cn.alnora.training.R;
import cn.alnora.training.mvvm.model.entity.intentdata.TaskEditIntentData;
import cn.alnora.training.mvvm.viewmodel.SelectClassViewModel;

import java.util.ArrayList;
import java.util.List;

public class SelectClassActivity extends BaseRecyclerLoadActivity<List<PublishTargetClassItemBean>, SelectClassViewModel> {

    private static final String TAG = SelectClassActivity.class.getSimpleName();

    /**
     * Carries the earlier class choice in and the new choice out; it is null until publish creates
     * it if no extra was passed.
     */
    private TaskEditIntentData editIntentData;
    private TeacherHomeItemBean teacherHomeItem;
    private CommonAdapter<PublishTargetClassItemBean> classAdapter;

    private TextView publishText;
    private TextView selectNumText;

    /**
     * True when every customOrder 0 item is ticked; both refreshSelection and onRightOneClick
     * recompute it before use.
     */
    private boolean allSelected;

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        // A missing extra leaves its field null; bindItem and the publish handler both check for
        // that.
        editIntentData = (TaskEditIntentData) getIntent().getSerializableExtra("extra_data_1");
        teacherHomeItem = (TeacherHomeItemBean) getIntent().getSerializableExtra("extra_data_2");
        setCenterTitle(UiUtils.getStringById(R.string.tra_training_task_select_class));
        return true;
    }

    @Override
    protected void onRightOneClick(View rightOneView) {
        super.onRightOneClick(rightOneView);
        // When the in-progress count is zero the action does nothing, which matches the blank
        // title that refreshSelection sets in that case.
        if (viewModel.getInProgressCount() == 0) {
            return;
        }
        // If every selectable item is already ticked, all of them are unticked; otherwise all are
        // ticked. For example, three selectable items with two ticked give allSelected false, so
        // all three become ticked.
        allSelected = true;
        for (PublishTargetClassItemBean classItem : data) {
            if (classItem.customOrder == 0 && !classItem.isSelected) {
                allSelected = false;
                break;
            }
        }
        for (PublishTargetClassItemBean classItem : data) {
            if (classItem.customOrder == 0) {
                classItem.isSelected = !allSelected;
            }
        }
        refreshSelection(data);
        // The items were changed outside the adapter, so the wrapping adapter has to redraw every
        // row.
        getLoadMoreWrapper().notifyDataSetChanged();
    }

    @Override
    protected void loadData(int mode) {
        viewModel.loadClasses(teacherHomeItem, mode);
    }

    @Override
    protected SelectClassViewModel createViewModel() {
        return new ViewModelProvider(this).get(SelectClassViewModel.class);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView rvMain) {
        // Earlier choices are marked on data before the adapter is built, so they already show as
        // ticked on the first bind.
        setRecyclerOverScrollType(0);
        //标记先前选择过的班级
        viewModel.markPreselected(editIntentData == null ? null : editIntentData.selectedClass, data);
        //创建adapter并绑定数据
        classAdapter = new CommonAdapter<PublishTargetClassItemBean>(this, R.layout.tra_item_select_class_list, data) {
            // Rows are recycled, so each bind sets margins, radii, visibility, check state and
            // listeners for every position, not just the first or last row.
            @Override
            protected void bindItem(ViewHolder viewHolder, PublishTargetClassItemBean item, int position) {
                CommonRadiusCardView cvItemContainer = (CommonRadiusCardView) viewHolder.getView(R.id.crc_item_container);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cvItemContainer.getLayoutParams();
                // The first row gets 15dp above and the last row gets 15dp below; a single row
                // gets both.
                layoutParams.topMargin = position == 0 ? UiUtils.dpToPx(15) : 0;
                layoutParams.bottomMargin = position == mDatas.size() - 1 ? UiUtils.dpToPx(15) : 0;
                cvItemContainer.setLayoutParams(layoutParams);
                //首项圆角在上，末项圆角在下
                int topRatio = position == 0 ? UiUtils.dpToPx(11) : 0;
                int bottomRatio = position == mDatas.size() - 1 ? UiUtils.dpToPx(11) : 0;
                cvItemContainer.setRadii(topRatio, topRatio, bottomRatio, bottomRatio);
                viewHolder.setText(R.id.tv_class_name, item.className);
                // The divider is hidden on the last row and the tip shows only on the first. The
                // current-class label shows when the teacher's classId equals this item's.
                viewHolder.setVisible(R.id.view_bottom_line, position != mDatas.size() - 1).setVisible(R.id.tv_tip, position == 0)
                        .setVisible(R.id.tv_current_class, teacherHomeItem != null && teacherHomeItem.classId.equals(item.classId));
                final AppCompatCheckBox cbSelectClass = (AppCompatCheckBox) viewHolder.getView(R.id.cb_select_class);
                cbSelectClass.setVisibility(View.VISIBLE);
                // A tap toggles the checkbox itself, so its new state is copied into the item;
                // locked items ignore the tap.
                cbSelectClass.setOnClickListener(view -> {
                    if (item.customOrder != 0) {
                        return;
                    }
                    item.isSelected = cbSelectClass.isChecked();
                    refreshSelection(mDatas);
                });
                viewHolder.setOnClickListener(R.id.crc_item_container, view -> {
                    if (item.customOrder != 0) {
                        return;
                    }
                    // A tap on the row flips the checkbox by hand and then copies its state, which
                    // keeps the item and the checkbox in step.
                    cbSelectClass.setChecked(!cbSelectClass.isChecked());
                    item.isSelected = cbSelectClass.isChecked();
                    refreshSelection(mDatas);
                });
                // setChecked does not fire the click listeners above, so binding a row never
                // changes the selection or the count.
                cbSelectClass.setChecked(item.isSelected);
                // Only customOrder 0 rows can be toggled, and customOrder 1 rows also get the
                // disabled text color.
                cbSelectClass.setEnabled(item.customOrder == 0);
                cbSelectClass.setBackgroundResource(R.drawable.comm_bg_train_task_checkbox_selector);
                viewHolder.setTextColor(R.id.tv_class_name, item.customOrder == 1 ?
                        getResources().getColor(R.color.base_bg_color_disabled) : getResources().getColor(R.color.base_text_h1_black));
            }
        };
        return classAdapter;
    }

    @Override
    protected void bindBottomContainer(FrameLayout vBottomContainer, Button btnSave) {
        vBottomContainer.setVisibility(View.VISIBLE);
        vBottomContainer.removeAllViews();
        View view = LayoutInflater.from(this).inflate(R.layout.tra_item_training_edit_bottom, vBottomContainer, false);
        publishText = view.findViewById(R.id.tv_publish);
        selectNumText = view.findViewById(R.id.tv_select_num);
        publishText.setEnabled(false);
        publishText.setOnClickListener(view1 -> {
            // Missing edit data is created here, so the result always carries a non-null
            // selectedClass.
            if (editIntentData == null) {
                editIntentData = new TaskEditIntentData();
            }
            if (editIntentData.selectedClass == null) {
                editIntentData.selectedClass = new ArrayList<>();
            }
            editIntentData.selectedClass.clear();
            // Collects, in list order, every item whose isSelected is set, whatever its
            // customOrder.
            for (int i = 0; i < data.size(); i++) {
                PublishTargetClassItemBean item = data.get(i);
                if (item.isSelected) {
                    editIntentData.selectedClass.add(item);
                }
            }
            Intent intent = new Intent();
            intent.putExtra("extra_data_1", editIntentData);
            setResult(RESULT_OK, intent);
            finish();
        });
        vBottomContainer.addView(view);
        // This has to run after the two text views are assigned above, because refreshSelection
        // writes to them.
        refreshSelection(data);
    }

    /**
     * Returns at once on a null list; otherwise it recounts the selection and updates the count
     * text, the publish button and the select-all title.
     */
    private void refreshSelection(List<PublishTargetClassItemBean> data) {
        if (data == null) {
            return;
        }
        // Counts the ticked customOrder 0 items, then adds one if the first item has customOrder
        // -1. For example, customOrder values [-1, 0 ticked, 0 unticked, 1] give 1 + 1 = 2.
        int selectCount = 0;
        for (PublishTargetClassItemBean item : data) {
            if (item.customOrder == 0 && item.isSelected) {
                selectCount++;
            }
        }
        //首项 customOrder 为 -1 时也计入已选数量
        if (data.size() > 0) {
            PublishTargetClassItemBean firstItem = data.get(0);
            if (firstItem.customOrder == -1) {
                selectCount++;
            }
        }
        selectNumText.setText(String.format(UiUtils.getStringById(R.string.tra_training_task_select_class_number), selectCount));
        // Publishing needs a count above zero; an empty list gives 0 and keeps the button
        // disabled.
        publishText.setEnabled(selectCount > 0);
        // On an empty list the loop finds nothing unticked, so allSelected stays true and the
        // title uses comm_all_cancel.
        if (viewModel.getInProgressCount() != 0) {
            allSelected = true;
            for (PublishTargetClassItemBean item : data) {
                if (item.customOrder == 0 && !item.isSelected) {
                    allSelected = false;
                    break;
                }
            }
            setRightOneTitle(UiUtils.getStringById(allSelected ? R.string.comm_all_cancel : R.string.comm_all));
        } else {
            setRightOneTitle("");
        }
    }

}
