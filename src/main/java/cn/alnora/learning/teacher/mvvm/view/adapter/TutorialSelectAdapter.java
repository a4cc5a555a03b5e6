/*
 * Shows each BookUnit with one numbered circle per node and a select-all control, and lets the
 * user toggle nodes unless the adapter is read-only or selectMode is 0. Selection state lives on
 * the shared UnitNodeSelectData: each node's isSelected, each unit's singleSelectTaskNum and the
 * overall totalSelectTaskNum. Both toggle paths update the two counters together, redraw the whole
 * list and then call the SelectTaskChangeListener. Layout params are computed once in the
 * constructor so that seven circles fit per row.
 */
package cn.alnora.learning.teacher.mvvm.view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.learning.teacher.R;
import cn.alnora.learning.teacher.mvvm.model.entity.UnitNodeSelectData;

import com.bytedance.applog.q.a_2;
import com.google.android.flexbox.FlexboxLayout;

public class TutorialSelectAdapter extends CommonAdapter<BookUnit> {

    private Context context;
    private boolean isReadOnly = false;
    /**
     * Shared with the caller, whose counters and node flags are changed in place.
     */
    private UnitNodeSelectData selectData;
    /**
     * Must be set before any toggle in editable mode, because both click handlers call it without
     * a null check.
     */
    private SelectTaskChangeListener selectListener;
    /**
     * 0 turns selection off; any other value turns it on when the adapter is not read-only.
     */
    private int selectMode = 1;
    /**
     * One params object is shared by every node cell.
     */
    private LinearLayout.LayoutParams itemLayoutParams;

    public TutorialSelectAdapter(Context context, UnitNodeSelectData selectData, boolean isReadOnly, int selectMode) {
        super(context, R.layout.leat_item_tutorial_select, selectData.bookUnitList);
        this.context = context;
        this.selectData = selectData;
        this.isReadOnly = isReadOnly;
        this.selectMode = selectMode;

        initLayoutParams();
    }

    public void setOnSelectTaskChangeListener(SelectTaskChangeListener listener) {
        this.selectListener = listener;
    }

    private void initLayoutParams() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Example: a 1080 px screen with 80 dp at 3x density gives 240 px margin, so (1080 - 240)
        // / 7 = 120 px per cell; integer division drops any remainder.
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int margin = UiUtils.dpToPx(80);
        int itemWidth = (screenWidth - margin) / 7;//一行七个
        itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.topMargin = UiUtils.dpToPx(5);
        itemLayoutParams.bottomMargin = UiUtils.dpToPx(5);
    }

    @Override
    protected void convert(ViewHolder holder, BookUnit bookUnit, int position) {
        // If sort is numeric, the addition happens before string concatenation, so sort 0 shows
        // "1." followed by the name.
        holder.setText(R.id.tv_tutorial_name, bookUnit.sort + 1 + "." + bookUnit.name);

        AppCompatCheckBox selectAllBox = holder.getView(R.id.cb_select_all);
        FlexboxLayout taskGroup = holder.getView(R.id.fbl_task_select);
        // Recycled holders keep their old cells, so they are cleared before this unit's nodes are
        // added.
        taskGroup.removeAllViews();
        // The select-all row is shown only when toggling is allowed.
        if (selectMode != 0
                && !isReadOnly) {
            holder.setVisible(R.id.ll_select_all, true);
        } else {
            holder.setVisible(R.id.ll_select_all, false);
        }

        for (int i = 0, len = bookUnit.nodes.size(); i < len; i++) {
            BookSection.Node section = bookUnit.nodes.get(i);
            LinearLayout linItem = new LinearLayout(context);
            linItem.setLayoutParams(itemLayoutParams);
            linItem.setGravity(Gravity.CENTER);

            TextView tv = new TextView(context);
            // The label is the node's one-based index in this unit.
            tv.setText(i + 1 + "");
            tv.setTextSize(17);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(context.getResources().getColor(R.color.base_white));
            tv.setBackgroundResource(section.isSelected ? R.drawable.leat_bg_circle_blue : R.drawable.leat_bg_circle_gray);
            linItem.addView(tv);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    a_2.a(v);
                    // In read-only mode or with selectMode 0 a tap changes nothing.
                    if (selectMode != 0
                            && !isReadOnly) {
                        // Both counters move by one in the same direction, so singleSelectTaskNum
                        // keeps matching the number of selected nodes in the unit.
                        section.isSelected = !section.isSelected;
                        if (section.isSelected) {
                            selectData.totalSelectTaskNum++;
                            bookUnit.singleSelectTaskNum++;
                        } else {
                            selectData.totalSelectTaskNum--;
                            bookUnit.singleSelectTaskNum--;
                        }
                        // A full redraw rebuilds the circles and re-checks the select-all box from
                        // the new count.
                        notifyDataSetChanged();
                        selectListener.onSelectTaskChanged();
                    }
                }
            });

            taskGroup.addView(linItem);
        }

        // Checked only when the unit has nodes and all of them are selected; an empty unit gives 0
        // > 0, which stays unchecked.
        selectAllBox.setChecked(bookUnit.singleSelectTaskNum > 0 && bookUnit.singleSelectTaskNum == bookUnit.nodes.size());
        holder.setOnClickListener(R.id.ll_select_all, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a_2.a(v);
                // The new state is the opposite of the box; for example, with 3 nodes and 1
                // selected the box is unchecked, so the total rises by 2 and the unit count
                // becomes 3.
                boolean isSelectAll = !selectAllBox.isChecked();
                bookUnit.singleSelectTaskNum = isSelectAll ? bookUnit.nodes.size() : 0;
                for (int i = 0; i < bookUnit.nodes.size(); i++) {
                    BookSection.Node node = bookUnit.nodes.get(i);
                    // Only nodes whose state actually changes adjust the total, so it stays equal
                    // to the sum of the unit counts.
                    if (isSelectAll && !node.isSelected) {
                        selectData.totalSelectTaskNum++;
                    }

                    if (node.isSelected && !isSelectAll) {
                        selectData.totalSelectTaskNum--;
                    }
                    node.isSelected = isSelectAll;
                }
                notifyDataSetChanged();
                selectListener.onSelectTaskChanged();
            }
        });
    }

    /**
     * Called after any selection change so the owner can read the updated counters.
     */
    public interface SelectTaskChangeListener {
        void onSelectTaskChanged();
    }
}
