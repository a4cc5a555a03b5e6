/*
 * Binds one book unit in a report. It shows the unit name, hidden when empty, and fills a nested
 * vertical list with the unit's nodes, each bound by a section-node binder. That binder passes the
 * teacher and student flags down to the group rows, so units, nodes and groups nest three adapter
 * levels deep.
 */
package cn.alnora.learning.student.study.adapter;

import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.learning.student.R;
import cn.alnora.learning.student.mvvm.view.adapter.StudentCommonAdapter;

public class UnitItem extends BaseItemBinder<BookUnit> {
    boolean isTeacherView;
    boolean isStudentView;

    public UnitItem(boolean isTeacherView, boolean isStudentView) {
        this.isTeacherView = isTeacherView;
        this.isStudentView = isStudentView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.leas_item_report_unit;
    }

    @Override
    public void bindView(ViewHolder holder, BookUnit data, int position, int dataCount) {
        RecyclerView unitScoreRyc = (RecyclerView) holder.setText(R.id.tv_unit, data.name).setVisible(R.id.tv_unit, !TextUtils.isEmpty(data.name)).getView(R.id.recycler);
        // Only the first unit's name gets 12dp of top padding. Others are reset to zero because
        // the view may be recycled.
        holder.getView(R.id.tv_unit).setPadding(0,position==0? UiUtils.dpToPx(12):0,0,0);
        unitScoreRyc.setLayoutManager(new LinearLayoutManager(AppContextHolder.getContext()));
        StudentCommonAdapter sectionAdapter = new StudentCommonAdapter(AppContextHolder.getContext(), data.nodes);
        sectionAdapter.addItemDelegate(new SectionNodeItem(isTeacherView, isStudentView));
        unitScoreRyc.setAdapter(sectionAdapter);
    }
}
