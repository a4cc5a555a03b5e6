/*
 * Lets the teacher tick which of the passed classes should receive a score statistic rule, then
 * asks the view model to sync the rule to them. The class list, the current termId and the rule
 * come from intent extras, and loadData hands them to the view model to produce the rows shown
 * through a CommonAdapter over data. selectedCount moves by one on each row toggle and is reset by
 * select-all. setupAdapter derives the header title and the confirm button state from it.
 */
package cn.alnora.learning.teacher.mvvm.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.ui.BaseRecyclerLoadActivity;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassTermOfStatisticRule;
import cn.alnora.learning.teacher.mvvm.model.entity.ScoreStatisticRule;
import cn.alnora.learning.teacher.mvvm.viewmodel.ChooseSyncClassViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 选择同步的班级列表
 */

public class ChooseSyncClassActivity extends
        BaseRecyclerLoadActivity<List<ClassTermOfStatisticRule>, ChooseSyncClassViewModel> {
    private static final String TAG = ChooseSyncClassActivity.class.getSimpleName();
    /**
     * Number of checked rows. It starts at zero and must stay in step with the isSelected flags,
     * since setupAdapter compares it with data.size().
     */
    private int selectedCount;
    private boolean allSelected;
    private List<ClassTermOfStatisticRule> classList;
    private String termId;
    private ScoreStatisticRule statisticRule;
    private CommonAdapter classAdapter;
    private Button confirmButton;

    /**
     * With 5 rows and selectedCount 5, allSelected becomes true and the header offers cancel-all.
     * Confirm is enabled for any count above zero.
     */
    private void setupAdapter() {
        allSelected = selectedCount == data.size();
        setRightOneTitle(getString(allSelected ? R.string.leat_cancel_choose_all : R.string.leat_choose_all));
        confirmButton.setEnabled(selectedCount > 0);
    }

    @Override
    protected void loadData(int mode) {
        // Passes the current term and the class list from the intent to the view model, which
        // produces the displayed rows.
        viewModel.removeTermAndShow(mode, termId, classList);
    }

    @Override
    protected MultiItemTypeAdapter createAdapter(RecyclerView recyclerView) {
        classAdapter = new CommonAdapter<ClassTermOfStatisticRule>(this, R.layout.leat_item_choose_class,
                (List) data) {
            @Override
            protected void convert(ViewHolder holder, ClassTermOfStatisticRule item, int position) {
                holder.setText(R.id.tv_class_name, item.className);
                holder.setChecked(R.id.cb_sync_class, item.isSelected);
                holder.setVisible(R.id.view_line1, position == 0);
                // Dividers and backgrounds depend on row position. With 3 rows, row 0 gets the top
                // shape, row 1 white and row 2 the bottom shape; a single row gets the top shape
                // because the first check wins.
                holder.setVisible(R.id.view_line2, position != mDatas.size() - 1);
                holder.setBackgroundRes(R.id.rl_sync_class, position == 0 ? R.drawable.leat_bg_total_classes_top :
                        (position == mDatas.size() - 1 ? R.drawable.leat_bg_total_classes_bottom : R.color.base_white));
                holder.setOnClickListener(R.id.ll_checkbox, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.bytedance.applog.q.a_2.a(v);
                        // Flips the flag on the list item itself, so select-all and confirm read
                        // the same flag.
                        item.isSelected = !item.isSelected;
                        holder.setChecked(R.id.cb_sync_class, item.isSelected);
                        if (item.isSelected) {
                            selectedCount++;
                        } else {
                            selectedCount--;
                        }
                        setupAdapter();
                    }
                });
            }
        };
        return classAdapter;
    }

    @Override
    protected boolean checkInitBundle(Bundle bundle) {
        setCenterTitle(getString(R.string.leat_choose_synchronism_class));
        setRightOneTitle(getString(R.string.leat_choose_all));
        setRightOneTitleColor(R.color.base_text_h1_black);
        termId = getIntent().getStringExtra("termId");
        statisticRule = (ScoreStatisticRule) getIntent().getSerializableExtra("extra_data_2");
        classList = (List<ClassTermOfStatisticRule>) getIntent().getSerializableExtra("extra_data_1");
        // The screen opens only when more than one class was passed; a null list or a single class
        // fails the check.
        return classList != null && classList.size() > 1;
    }

    @Override
    protected void onRightOneClick(View view) {
        allSelected = !allSelected;
        for (ClassTermOfStatisticRule rule : (List<ClassTermOfStatisticRule>) (List) data) {
            rule.isSelected = allSelected;
        }
        // Sets the counter outright so it matches the flags just written. Confirm is enabled only
        // after selecting all.
        selectedCount = allSelected ? data.size() : 0;
        setRightOneTitle(getString(allSelected ? R.string.leat_cancel_choose_all : R.string.leat_choose_all));
        confirmButton.setEnabled(allSelected);
        // Redraws through the load-more wrapper so each visible checkbox reflects the new flags.
        getLoadMoreWrapper().notifyDataSetChanged();
    }

    @Override
    protected ChooseSyncClassViewModel createViewModel() {
        return new ViewModelProvider(this).get(ChooseSyncClassViewModel.class);
    }

    @Override
    protected void bindBottomContainer(FrameLayout container, Button button) {
        confirmButton = button;
        container.setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);
        // Starts disabled until setupAdapter sees at least one checked row.
        button.setEnabled(false);
        button.setText(getString(R.string.comm_confirm));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.q.a_2.a(v);
                // Collects the termIds of checked rows in display order; the rule and the origin
                // termId go along to syncRules.
                List<String> termIdS = new ArrayList<>();
                for (ClassTermOfStatisticRule rule : (List<ClassTermOfStatisticRule>) (List) data) {
                    if (rule.isSelected) {
                        termIdS.add(rule.termId);
                    }
                }
                viewModel.syncRules(termId, termIdS, statisticRule);
            }
        });
    }
}
