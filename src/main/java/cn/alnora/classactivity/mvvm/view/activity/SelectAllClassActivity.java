/*
 * Lets the user pick target classes from a loaded list and returns them in a PublishDraft.
 * checkInitBundle reads the previous draft and the current class from the intent, loadData asks
 * SelectClassViewModel for classes, and createAdapter marks rows already in the draft before
 * binding them. Row and checkbox taps change isSelected only for rows whose customOrder is 0;
 * updateSelectionSummary then refreshes the count, the publish button and the select-all title.
 * Publish copies every selected row into the draft and finishes with RESULT_OK.
 */
package cn.alnora.classactivity.mvvm.view.activity;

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
import cn.alnora.classactivity.R;
import cn.alnora.classactivity.data.model.task.PublishDraft;
import cn.alnora.classactivity.mvvm.viewmodel.SelectClassViewModel;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassItemBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.commonsdk.weight.CommonRadiusCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：选择班级
 */
public class SelectAllClassActivity extends BaseRecyclerLoadActivity<List<PublishTargetClassItemBean>, SelectClassViewModel> {
    private static final String TAG = SelectAllClassActivity.class.getSimpleName();

    private TextView selectNumText;
    private TextView publishButton;

    /**
     * The draft passed in as "extra_data_1". It marks rows in createAdapter, and publish fills and
     * returns it, creating one if none was passed.
     */
    private PublishDraft selectedClassData;
    /**
     * The class passed in as "extra_data_2"; it is sent to loadClasses and matched by classId to
     * show the current-class label.
     */
    private TeacherHomeItemBean currentClass;

    private CommonAdapter<PublishTargetClassItemBean> adapter2;
    /**
     * True when no selectable row is left unselected; it chooses between the select-all and
     * cancel-all titles.
     */
    private boolean allSelected;

    /**
     * 更新已选班级
     */
    private void updateSelectionSummary(List<PublishTargetClassItemBean> list) {
        if (list == null) return;

        // Counts selected rows with customOrder 0, plus one if the first row has customOrder -1.
        // For example, two selected selectable rows under a -1 first row give 3. It needs the
        // views from bindBottomContainer.
        int selectedCount = 0;
        for (PublishTargetClassItemBean bean : list) {
            if (bean.customOrder == 0 && bean.isSelected) {
                selectedCount++;
            }
        }
        if (list.size() > 0 && list.get(0).customOrder == -1) {
            selectedCount++;
        }

        selectNumText.setText(String.format(UiUtils.getStringById(R.string.class_activity_task_select_class_number), selectedCount));
        // Publish is enabled only when the count above is positive.
        publishButton.setEnabled(selectedCount > 0);

        // With an ongoing count of 0 the right title is blanked, and onRightOneClick then ignores
        // taps. A list with no customOrder 0 rows counts as all selected.
        if (viewModel.getOngoingCount() != 0) {
            allSelected = true;
            for (PublishTargetClassItemBean bean : list) {
                if (bean.customOrder == 0 && !bean.isSelected) {
                    allSelected = false;
                    break;
                }
            }
            setRightOneTitle(UiUtils.getStringById(allSelected ?
                    R.string.comm_all_cancel
                    : R.string.comm_all));
        } else {
            setRightOneTitle("");
        }

    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        // Both extras may be absent; a null draft is created at publish time and a null current
        // class only hides the label.
        selectedClassData = (PublishDraft) getIntent().getSerializableExtra("extra_data_1");
        currentClass = (TeacherHomeItemBean) getIntent().getSerializableExtra("extra_data_2");
        setCenterTitle(UiUtils.getStringById(R.string.class_activity_task_select_class));
        return true;
    }

    @Override
    protected void onRightOneClick(View v) {
        super.onRightOneClick(v);

        // Matches the blank title set in updateSelectionSummary when the ongoing count is 0.
        if (viewModel.getOngoingCount() == 0) return;

        allSelected = true;
        for (PublishTargetClassItemBean bean : data) {
            if (bean.customOrder == 0 && !bean.isSelected) {
                allSelected = false;
                break;
            }
        }

        // Toggles as a group: if every selectable row was selected all are cleared, otherwise all
        // are selected. Rows with other customOrder values keep their state.
        for (PublishTargetClassItemBean bean : data) {
            if (bean.customOrder == 0) {
                bean.isSelected = !allSelected;
            }
        }
        updateSelectionSummary(data);
        // The wrapper is notified so every checkbox is rebound from isSelected.
        getLoadMoreWrapper().notifyDataSetChanged();
    }

    @Override
    protected void loadData(int mode) {
        viewModel.loadClasses(currentClass, mode);
    }

    @Override
    protected SelectClassViewModel createViewModel() {
        return new ViewModelProvider(this).get(SelectClassViewModel.class);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        setRecyclerOverScrollType(0);
        // Runs before the adapter is built, so the first bind already shows the draft's earlier
        // choices.
        viewModel.markSelected(selectedClassData == null ? null : selectedClassData.selectedClass, data);
        adapter2 = new CommonAdapter<PublishTargetClassItemBean>(this, R.layout.activities_item_select_class_list, data) {
            @Override
            protected void convert(ViewHolder holder, PublishTargetClassItemBean bean, int position) {
                CommonRadiusCardView radiusCardView = (CommonRadiusCardView) holder.getView(R.id.crc_item_container);
                RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) radiusCardView.getLayoutParams();
                // The first row gets a 15dp top margin and 11dp top corners, and the last row the
                // same at the bottom; a one-row list gets both.
                cardParams.topMargin = position == 0 ? UiUtils.dpToPx(15) : 0;
                cardParams.bottomMargin = position == mDatas.size() - 1 ? UiUtils.dpToPx(15) : 0;
                radiusCardView.setLayoutParams(cardParams);

                int topMargin = position == 0 ? UiUtils.dpToPx(11) : 0;
                int bottomMargin = position == mDatas.size() - 1 ? UiUtils.dpToPx(11) : 0;
                radiusCardView.setRadii(topMargin, topMargin, bottomMargin, bottomMargin);

                holder.setText(R.id.tv_class_name, bean.className);
                holder.setVisible(R.id.view_bottom_line, position != mDatas.size() - 1)
                        .setVisible(R.id.tv_tip, position == 0)
                        .setVisible(R.id.tv_current_class, currentClass != null && currentClass.classId.equals(bean.classId));

                AppCompatCheckBox selectCheckBox = (AppCompatCheckBox) holder.getView(R.id.cb_select_class);
                selectCheckBox.setVisibility(View.VISIBLE);

                // A CompoundButton has already flipped its checked state when onClick runs, so the
                // new state is copied straight into the bean.
                selectCheckBox.setOnClickListener(v -> {
                    if (bean.customOrder != 0) return;
                    bean.isSelected = selectCheckBox.isChecked();
                    updateSelectionSummary(mDatas);
                });

                // A row tap toggles the checkbox by hand and then copies the result, matching a
                // direct checkbox tap.
                holder.setOnClickListener(R.id.crc_item_container, v -> {
                    if (bean.customOrder != 0) return;
                    selectCheckBox.setChecked(!selectCheckBox.isChecked());
                    bean.isSelected = selectCheckBox.isChecked();
                    updateSelectionSummary(mDatas);
                });

                // The checked state is set after the click listeners; setChecked does not fire
                // onClick, so rebinding a recycled row leaves the beans unchanged.
                selectCheckBox.setChecked(bean.isSelected);
                selectCheckBox.setEnabled(bean.customOrder == 0);
                selectCheckBox.setBackgroundResource(R.drawable.comm_bg_train_task_checkbox_selector);

                // Only customOrder 1 gets the disabled text colour; every row other than
                // customOrder 0 is already blocked by the disabled checkbox and the listener
                // guards.
                holder.setTextColor(R.id.tv_class_name, bean.customOrder == 1 ? getResources().getColor(R.color.base_bg_color_disabled) : getResources().getColor(R.color.base_text_h1_black));
            }
        };
        return adapter2;
    }

    @Override
    protected void bindBottomContainer(FrameLayout frameLayout, Button stubsBt) {
        frameLayout.setVisibility(View.VISIBLE);
        frameLayout.removeAllViews();
        View bootomContainer = LayoutInflater.from(this).inflate(R.layout.activities_item_edit_bottom, frameLayout, false);
        publishButton = bootomContainer.findViewById(R.id.tv_publish);
        selectNumText = bootomContainer.findViewById(R.id.tv_select_num);

        publishButton.setEnabled(false);
        publishButton.setOnClickListener(view -> {
            if (selectedClassData == null) {
                selectedClassData = new PublishDraft();
            }
            if (selectedClassData.selectedClass == null) {
                selectedClassData.selectedClass = new ArrayList<>();
            }
            selectedClassData.selectedClass.clear();

            // Takes every row with isSelected, including rows whose customOrder isn't 0, so the
            // returned list can differ from the shown count.
            for (int i = 0; i < data.size(); i++) {
                PublishTargetClassItemBean classItem = data.get(i);
                if (classItem.isSelected) {
                    selectedClassData.selectedClass.add(classItem);
                }
            }
            Intent intent = new Intent();
            intent.putExtra("extra_data_1", selectedClassData);
            setResult(RESULT_OK, intent);
            finish();
        });
        frameLayout.addView(bootomContainer);

        // Shows the starting count and button state once the bottom views exist, since
        // updateSelectionSummary needs them.
        updateSelectionSummary(data);
    }

}
