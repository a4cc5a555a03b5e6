/*
 * Lists a book's units as expandable rows, each holding a nested CourseCatalogChildAdapter of that
 * unit's section nodes. Tapping a row header shows or hides the nested list and flips its arrow.
 * Tapping a node writes the chosen unit and node position into the shared BookUnitPackBean and
 * opens the card detail page with it.
 */
package cn.alnora.course.mvvm.view.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.MultiItemTypeAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.basicres.utils.UiUtils;
import cn.alnora.commonsdk.entity.book.BookSection;
import cn.alnora.commonsdk.entity.book.BookUnit;
import cn.alnora.commonsdk.entity.book.BookUnitPackBean;
import cn.alnora.course.R;

import com.bytedance.applog.q.a_2;
import com.xiaojinzi.component.impl.Router;

public class CourseCatalogAdapter extends CommonAdapter<BookUnit> {

    BookUnitPackBean bookPack;
    boolean isContinueStudy;
    String sourcePage;

    public CourseCatalogAdapter(Context context, BookUnitPackBean bookPack, boolean isContinueStudy, String sourcePage) {
        super(context, R.layout.cor_item_home_catalog, bookPack.units);
        this.bookPack = bookPack;
        this.isContinueStudy = isContinueStudy;
        this.sourcePage = sourcePage;
    }

    @Override
    protected void convert(ViewHolder holder, BookUnit bookUnit, int position) {

        RecyclerView recyclerView = holder.getView(R.id.recycler);
        // Every bind starts collapsed, so a recycled row does not carry over another unit's
        // expansion.
        recyclerView.setVisibility(View.GONE);
        // Units are numbered from one: sort 0 and name "Basics" give "1.Basics", and a null name
        // leaves just "1.".
        holder.setText(R.id.tv_title, (bookUnit.sort + 1) + "." + (bookUnit.name == null ? "" : bookUnit.name));

        holder.setVisible(R.id.iv_lock, bookUnit.lock).getView(R.id.parent_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a_2.a(v);
                // The arrow is turned 180 degrees while the list is open and back to 0 when it is
                // closed.
                recyclerView.setVisibility(recyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                holder.getView(R.id.iv_arrow).setRotation(recyclerView.getVisibility() == View.VISIBLE ? 180 : 0);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        MultiItemTypeAdapter<BookSection.Node> adapter = new CourseCatalogChildAdapter(mContext, bookUnit.nodes);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                // All rows share one bookPack object, so each node click overwrites the unit and
                // index set by any earlier click before the pack is passed on.
                bookPack.bookUnit = bookUnit;
                bookPack.index = position;

                // The second extra is the button label for the detail page: continue study or join
                // study, depending on isContinueStudy.
                Router.with(mContext)
                        .host("cor")
                        .path("card_detail")
                        .putSerializable("extra_data_1", bookPack)
                        .putString("extra_data_2", UiUtils.getStringById(isContinueStudy ? R.string.comm_continue_study : R.string.comm_join_study))
                        .putString("extra_data_3", sourcePage)
                        .forward();
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
