/*
 * Shows one catalog line per section node, with its name, a lock icon when the node is locked, and
 * a one-based index.
 */
package cn.alnora.course.mvvm.view.adapter;

import android.content.Context;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.course.R;

import java.util.List;

public class CourseCatalogChildAdapter extends CommonAdapter<BookSection.Node> {

    public CourseCatalogChildAdapter(Context context, List<BookSection.Node> nodes) {
        super(context, R.layout.cor_item_course_catalog_child, nodes);
    }


    @Override
    protected void convert(ViewHolder holder, BookSection.Node bookUnitChild, int position) {

        // sort is zero-based, so sort 0 is shown as "1"; unlike the card detail index, no zero
        // padding is added.
        holder.setText(R.id.tv_title, bookUnitChild.name)
                .setVisible(R.id.iv_lock, bookUnitChild.lock)
                .setText(R.id.tv_index, String.valueOf(bookUnitChild.sort + 1));
    }
}
