/*
 * Binds a list of plain strings to a recycler list, writing each string into the tv_name view of
 * one comm_tag_card row.
 */
package cn.alnora.commonsdk.mvvm.view;

import android.content.Context;

import cn.alnora.basicres.adapter.baserecycler.CommonAdapter;
import cn.alnora.basicres.adapter.baserecycler.ViewHolder;
import cn.alnora.commonsdk.R;

import java.util.List;

/**
 * 标签adapter
 */

public class CommCardTagAdapter extends CommonAdapter<String> {

    public CommCardTagAdapter(Context context, List<String> datas) {
        super(context, R.layout.comm_tag_card, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, String item, int position) {
        viewHolder.setText(R.id.tv_name, item);
    }
}
