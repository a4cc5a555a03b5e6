/*
 * Binds a two-level course catalog: each BookUnit in the list is a group row using the parent
 * layout, and its nodes list supplies the child rows using the child layout. Both levels show a
 * one-based index built from the zero-based sort field and a lock icon driven by the item's lock
 * flag.
 */
package cn.alnora.course.mvvm.view.adapter;

import android.content.Context;

import cn.alnora.basicres.adapter.ExpandableBaseAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.course.R;

import java.util.List;

/**
 * 课程目录的Adapter
 */
public class CourseCatalogAdapter2 extends ExpandableBaseAdapter<BookUnit> {


    public CourseCatalogAdapter2(Context context, List<BookUnit> treeBeans) {
        super(context, treeBeans, R.layout.cor_item_course_catalog_parent, R.layout.cor_item_course_catalog_child);
    }

    @Override
    public void convertGroup(ViewHolder holder, int groupPosition, boolean isExpanded) {
        // The sort value is shifted by one, so a unit with sort 0 and name "Intro" reads
        // "1.Intro", and a null name leaves just "1.".
        holder.setText(R.id.tv_title, (data.get(groupPosition).sort + 1) + "." + (data.get(groupPosition).name == null ? "" : data.get(groupPosition).name));
        holder.setVisible(R.id.iv_lock, data.get(groupPosition).lock);
        // The arrow is flipped 180 degrees while the group is expanded and reset to 0 when
        // collapsed, so a recycled row never keeps a stale rotation.
        holder.getView(R.id.iv_arrow).setRotation(isExpanded ? 180f : 0f);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // No null check here, unlike getChildrenCount, which reports 0 for a null nodes list; the
        // two must stay consistent.
        return data.get(groupPosition).nodes.get(childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return data.get(groupPosition).nodes==null?0:data.get(groupPosition).nodes.size();
    }

    @Override
    public void convertChild(ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
        // The cast is needed because getChild returns Object; the unit's nodes entries are
        // BookSection.Node.
        BookSection.Node child = (BookSection.Node) getChild(groupPosition, childPosition);
        holder.setText(R.id.tv_title, child.name);
        holder.setVisible(R.id.iv_lock, child.lock);
        holder.setText(R.id.tv_index, String.valueOf(child.sort + 1));
    }
}
