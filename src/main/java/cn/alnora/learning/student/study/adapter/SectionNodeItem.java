/*
 * Binds one section node of a report. It shows the node name and fills a nested vertical list with
 * the node's groups, each drawn by a group-score binder that gets the same teacher and student
 * flags.
 */
package cn.alnora.learning.student.study.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.config.AppContextHolder;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.learning.student.R;
import cn.alnora.learning.student.mvvm.view.adapter.StudentCommonAdapter;

/**
 * 节点apaterItem
 */
public class SectionNodeItem extends BaseItemBinder<BookSection.Node> {


    boolean isTeacherView;

    boolean isStudentView;


    public SectionNodeItem(boolean isTeacherView, boolean isStudentView) {
        this.isTeacherView = isTeacherView;
        this.isStudentView = isStudentView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.leas_item_report_lesson;
    }

    @Override
    public void bindView(ViewHolder holder, BookSection.Node data, int position, int dataCount) {
        RecyclerView lessonScoreRyc = (RecyclerView) holder.setText(R.id.tv_lesson, data.name).getView(R.id.recycler);
        lessonScoreRyc.setLayoutManager(new LinearLayoutManager(AppContextHolder.getContext()));
        // A new adapter and layout manager are made on every bind, so the nested list shows the
        // current node's groups even when the row is recycled.
        StudentCommonAdapter  groupAdapter = new StudentCommonAdapter(AppContextHolder.getContext(), data.groups);
        groupAdapter
                .addItemDelegate(new GroupScoreItem(isTeacherView, isStudentView));
        lessonScoreRyc.setAdapter(groupAdapter);
    }
}
