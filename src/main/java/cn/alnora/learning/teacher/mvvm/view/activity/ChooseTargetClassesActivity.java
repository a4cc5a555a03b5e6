/*
 * Shows classes as checkable rows and, when finish is tapped, returns the whole list to the caller
 * with each row's isSelected flag. Rows come from a target_list extra when one was passed.
 * Otherwise the view model loads them: all classes, or the classes of a course, depending on
 * target_type. A customOrder of -1 marks the current class, which shows a label and cannot be
 * toggled, and select-all only touches rows whose customOrder is 0. setupAdapter recounts checked
 * rows on every change and updates the header title, the finish button and the count text.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.ui.BaseRecyclerLoadActivity;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.jgy.PublishTargetClassItemBean;
import cn.alnora.commonsdk.entity.jgy.TeacherHomeItemBean;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.viewmodel.ChooseTargetClassesViewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 选择目标班级列表
 */

public class ChooseTargetClassesActivity extends
        BaseRecyclerLoadActivity<List<PublishTargetClassItemBean>, ChooseTargetClassesViewModel> {
    private static final String TAG = ChooseTargetClassesActivity.class.getSimpleName();
    /**
     * Value of the target_type extra. It is 0 when absent, which matches neither constant, so
     * loadData then loads nothing unless target_list was passed.
     */
    private int targetType;
    private TeacherHomeItemBean currentClass;
    private String courseId;
    private boolean allSelected;
    private CommonAdapter classAdapter;
    private TextView selectedCountText;
    private TextView confirmText;

    public static final int TARGET_TYPE_ALL_CLASSES = 1; //全部班级的情况
    public static final int TARGET_TYPE_COURSE = 2; //需传CourseId的情况

    /**
     * Recounts instead of keeping a counter, so rows changed by select-all, by a click or by a
     * returned target_list are all counted. It needs the bottom views set by bindBottomContainer.
     * An empty list gives 0 == 0, so allSelected is true.
     */
    private void setupAdapter() {
        int selectedCount = 0;
        for (PublishTargetClassItemBean classBean : (List<PublishTargetClassItemBean>) (List) data) {
            if (classBean.isSelected) {
                selectedCount++;
            }
        }
        allSelected = selectedCount == data.size();
        setRightOneTitle(getString(allSelected ? R.string.leat_cancel_choose_all : R.string.leat_choose_all));
        confirmText.setEnabled(selectedCount > 0);
        //显示已选择班级的数量
        selectedCountText.setText(String.format(getString(R.string.leat_have_selected_class), selectedCount));
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitle(getString(R.string.leat_choose_class));
        setRightOneTitleColor(R.color.base_text_h1_black);
        targetType = getIntent().getIntExtra("target_type", 0);
        currentClass = (TeacherHomeItemBean) getIntent().getSerializableExtra("current_class");
        // The result of the base check decides whether the screen proceeds.
        return super.checkInitBundle(bundle);
    }

    @Override
    protected void onRightOneClick(View view) {
        allSelected = !allSelected;
        // Rows with any customOrder other than 0 keep their flag, so the current class is never
        // ticked here.
        for (PublishTargetClassItemBean classBean : (List<PublishTargetClassItemBean>) (List) data) {
            //非当前班级才可勾选
            if (classBean.customOrder == 0) {
                classBean.isSelected = allSelected;
            }
        }
        setupAdapter();
        // Refreshes all rows through the wrapper so their checkboxes match the new flags.
        getLoadMoreWrapper().notifyDataSetChanged();
    }

    @Override
    protected void loadData(int mode) {
        //获取传过来的班级列表
        if (getIntent().getSerializableExtra("target_list") != null) {
            // A returned list replaces data, so choices from an earlier visit reappear; targetType
            // is not consulted in this case.
            data = (ArrayList) getIntent().getSerializableExtra("target_list");
            onSuccess((List) data, mode);
        } else {
            if (targetType == TARGET_TYPE_ALL_CLASSES) {
                viewModel.loadAllClasses(mode);
            } else if (targetType == TARGET_TYPE_COURSE) {
                // courseId is read from the intent on each course load and passed with the current
                // class.
                courseId = getIntent().getStringExtra("courseId");
                viewModel.loadCourseClasses(mode, courseId, currentClass);
            }
        }
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        // Bottom padding of 15 dp with clipping off lets the list draw into the padding, so the
        // last row can scroll clear of the bottom edge.
        getRecyclerView().setPadding(0, 0, 0, UiUtils.dpToPx(15));
        getRecyclerView().setClipToPadding(false);
        setRecyclerOverScrollType(0);
        classAdapter = new CommonAdapter<PublishTargetClassItemBean>(this, R.layout.leat_item_choose_class,
                (List) data) {
            @Override
            protected void convert(ViewHolder holder, PublishTargetClassItemBean item, int position) {
                holder.setText(R.id.tv_class_name, item.className);
                holder.setTextColor(R.id.tv_class_name, getResources().getColor(R.color.base_text_h1_black));
                holder.setChecked(R.id.cb_sync_class, item.isSelected);
                //修改checkbox图标
                holder.setBackgroundRes(R.id.cb_sync_class, R.drawable.comm_bg_checkbox_selector);
                holder.setVisible(R.id.view_line1, position == 0);
                holder.setVisible(R.id.view_line2, position != mDatas.size() - 1);
                // Only the current class, with customOrder -1, shows the current-class label.
                holder.setVisible(R.id.tv_current_class, item.customOrder == -1);
                holder.setBackgroundRes(R.id.rl_sync_class, position == 0 ? R.drawable.leat_bg_total_classes_top
                        : (position == mDatas.size() - 1) ? R.drawable.leat_bg_total_classes_bottom : R.color.base_white);

                //只有一个班级的时候圆角全显示
                if (mDatas.size() == 1) {
                    // A single row is both first and last, so this all-corner shape replaces the
                    // top shape set above.
                    holder.setBackgroundRes(R.id.rl_sync_class, R.drawable.comm_shape_white_corner_11);
                }

                // The whole row is the click target. A toggle updates its checkbox in place and
                // recounts without redrawing the list.
                holder.setOnClickListener(R.id.rl_sync_class, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.bytedance.applog.q.a_2.a(v);
                        //当前班级不可勾选
                        if (item.customOrder == -1) {
                            return;
                        }
                        item.isSelected = !item.isSelected;
                        holder.setChecked(R.id.cb_sync_class, item.isSelected);
                        setupAdapter();
                    }
                });
            }
        };
        return classAdapter;
    }

    @Override
    protected ChooseTargetClassesViewModel createViewModel() {
        return new ViewModelProvider(this).get(ChooseTargetClassesViewModel.class);
    }

    @Override
    protected void bindBottomContainer(FrameLayout container, Button button) {
        // The stock button is hidden, and a custom bottom layout with a count label and a finish
        // text is added instead.
        container.setVisibility(View.VISIBLE);
        button.setVisibility(View.GONE);
        //自定义底部布局
        container.addView(LayoutInflater.from(this).inflate(R.layout.leat_choose_class_bottom, null));

        //初始化自定义底部控件
        selectedCountText = container.findViewById(R.id.tv_select_class_count);
        confirmText = container.findViewById(R.id.tv_select_ready);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.q.a_2.a(v);
                //点击完成后返回选择结果
                Intent intent = new Intent();
                // Returns the full list, unchecked rows included, each row carrying its isSelected
                // flag. Passing it back as target_list restores these choices.
                intent.putExtra("target_list", (Serializable) data);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Runs once here so the count text and finish state are set before any row is tapped.
        setupAdapter();

    }
}
