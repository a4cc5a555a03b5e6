/*
 * Presents a bottom-anchored dialog for picking tutorial tasks grouped by unit and node, working
 * on the result of nodeData.clone(). The adapter changes that copy's selection flags and counts,
 * then calls updateSelectionState, which refreshes the count text, the select-all checkbox and the
 * ready button. The select-all row rewrites every node flag and every count in one pass. Tapping
 * ready passes the copy to SelectConfirmListener and closes the dialog. The bottom bar is hidden
 * when mode is 0 or readOnly is true.
 */
package cn.alnora.learning.teacher.mvvm.view.weight;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.alnora.basicres.view.CommonOverScrollRecyclerView;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.UnitNodeSelectData;
import cn.alnora.learning.teacher.mvvm.view.adapter.TutorialSelectAdapter;

import com.bytedance.applog.q.a_2;

import java.util.List;

public class TutorialSelectDialog extends Dialog {
    private CommonOverScrollRecyclerView recyclerView;
    private SelectConfirmListener confirmListener;
    private TutorialSelectAdapter adapter;
    private LinearLayout selectAllLayout;
    private AppCompatCheckBox selectAllCheckBox;
    private TextView taskCountText;
    private TextView readyButton;
    private Activity activity;
    /**
     * A value of 0 hides the bottom bar; it is also passed on to the adapter.
     */
    private int mode = 1;
    private boolean readOnly = false;
    private UnitNodeSelectData selectData;
    private RelativeLayout bottomBar;
    private RelativeLayout containerLayout;

    public TutorialSelectDialog(Activity activity, UnitNodeSelectData nodeData, boolean readOnly, int mode) {
        super(activity, R.style.comm_bottom_select_dialog);
        this.activity = activity;
        this.readOnly = readOnly;
        this.mode = mode;

        try {
            selectData = nodeData.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        initView();
    }

    /**
     * Must be called before the ready button can be tapped, because its click handler calls the
     * listener without a null check.
     */
    public void setOnSelectConfirmListener(SelectConfirmListener listener) {
        this.confirmListener = listener;
    }

    private void initView() {
        View popupView = LayoutInflater.from(activity).inflate(R.layout.leat_view_tutorial_select_popwindow, null);
        containerLayout = popupView.findViewById(R.id.rl_pop_container);
        recyclerView = popupView.findViewById(R.id.rv_select_tutorial);
        recyclerView.setOverScrollType(0);

        selectAllLayout = popupView.findViewById(R.id.ll_select_all);
        bottomBar = popupView.findViewById(R.id.rl_bt);
        selectAllCheckBox = popupView.findViewById(R.id.cb_select_all);
        taskCountText = popupView.findViewById(R.id.tv_select_task_count);
        readyButton = popupView.findViewById(R.id.tv_select_ready);

        if (mode == 0 || readOnly) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }

        // Runs before the adapter is created; it reads only selectData, so the initial text,
        // checkbox and button reflect the data as passed in.
        updateSelectionState();

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new TutorialSelectAdapter(activity, selectData, readOnly, mode);
        recyclerView.setAdapter(adapter);
        // Keeps the bottom bar in step whenever the adapter toggles a single item.
        adapter.setOnSelectTaskChangeListener(this::updateSelectionState);

        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a_2.a(v);
                // The new state is the inverse of the checkbox, so a full selection clears
                // everything, while a partial or empty one selects everything.
                boolean selected = !selectAllCheckBox.isChecked();
                selectData.totalSelectTaskNum = selected ? selectData.totalTaskNum : 0;

                List<BookUnit> units = selectData.bookUnitList;
                for (int i = 0; i < units.size(); i++) {
                    List<BookSection.Node> nodes = units.get(i).nodes;
                    // Each unit's count follows its node list. For example, units with 3 and 2
                    // nodes get 3 and 2 when selecting, or 0 and 0 when clearing, while the total
                    // becomes totalTaskNum or 0.
                    units.get(i).singleSelectTaskNum = selected ? nodes.size() : 0;
                    for (int j = 0; j < nodes.size(); j++) {
                        nodes.get(j).isSelected = selected;
                    }
                }

                // Every row may have changed, so the whole list is redrawn; updateSelectionState
                // then sets the checkbox from the new totals.
                adapter.notifyDataSetChanged();
                updateSelectionState();
            }
        });

        readyButton.setOnClickListener(v -> {
            confirmListener.onConfirm(selectData);
            dismiss();
        });

        setContentView(popupView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(params);
        // Touching outside the dialog closes it without calling the confirm listener.
        setCanceledOnTouchOutside(true);
    }

    private void updateSelectionState() {
        taskCountText.setText(String.format(activity.getString(R.string.leat_have_selected_tutorial_task),
                selectData.totalSelectTaskNum));
        // The checkbox is checked only when at least one task exists and all are selected, so an
        // empty set, where 0 equals 0, stays unchecked. Ready is enabled only with a positive
        // selection.
        selectAllCheckBox.setChecked(selectData.totalTaskNum > 0 &&
                selectData.totalTaskNum == selectData.totalSelectTaskNum);
        readyButton.setEnabled(selectData.totalSelectTaskNum > 0);
    }

    public interface SelectConfirmListener {
        void onConfirm(UnitNodeSelectData selectData);
    }
}
